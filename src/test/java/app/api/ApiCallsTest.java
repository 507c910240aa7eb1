/*
 * Robolectric test that calls several Retrofit services built by ApiFactory directly against the
 * backend set up by signIn, then checks both the responses and what the backend stored. Helper g
 * builds a service with the factory's own converter, and j builds one with a Jackson converter
 * over the app's JsonMapper. The steps share one test and run in order, because later calls use
 * ids and records that earlier ones created.
 */
package app.api;

import static org.junit.Assert.*;
import static testing.Fixture.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.api.model.TvScreenBody;
import app.util.JsonMapper;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.TvContent;

/** The calls no screen makes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {

    private static <T> T ok(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        // The failure message carries the request url and the status code, so a failing assert
        // names its call.
        assertTrue(call.request().url() + " " + response.code(), response.isSuccessful());
        return response.body();
    }

    private static <T> T j(Class<T> service) {
        return ApiFactory.create(service, app, JacksonConverterFactory.create(JsonMapper.get()));
    }

    private static <T> T g(Class<T> service) {
        return ApiFactory.create(service, app);
    }

    private static TvContent content(int activity, String resume) throws IOException {
        // Builds a TvContent by parsing JSON through the app's mapper, so the date field is read
        // as the app reads it; only activity and resume vary.
        return JsonMapper.get().readValue("{\"activity\":" + activity + ",\"resume\":\"" + resume + "\",\"datetime\":\"2027-01-05T09:00:00.000+00:00\"}", TvContent.class);
    }

    @Test
    public void apiCallsAreAnsweredFromTheStore() throws IOException {
        signIn();
        // me is the signed-in user's id, and a is an activity added directly to the backend.
        int me = id(ana), a = id(backend.add("activities", json("{'body':'Hi'}")));

        ActivityReportService reports = g(ActivityReportService.class);
        ok(reports.reportActivity(a, json("{'reason':'spam'}")));
        ok(reports.patchActivityReport(a));
        // The stored report holds the posted reason together with the caller's id, although the
        // request body carried only the reason.
        assertEquals(json("{'reason':'spam','user':" + me + "}"), backend.get("activities/" + a + "/report"));
        ok(reports.deleteActivityReport(a));
        assertNull(backend.get("activities/" + a + "/report"));

        InterestService interests = g(InterestService.class);
        ok(interests.joinInterestGroup(40));
        ok(interests.recordActivity(a));
        // After join and record, both the group and the activity's interest record list the
        // caller.
        assertEquals(json("{'users':[" + me + "]}"), ok(interests.getInterestGroup(40)));
        assertEquals(json("{'users':[" + me + "]}"), backend.get("interest/activity/" + a));
        ok(interests.leaveInterestGroup(40));
        ok(interests.deleteActivity(a));
        // After leave and delete, the group's user list is empty again.
        assertEquals(json("{'users':[]}"), ok(interests.getInterestGroup(40)));

        TvService tv = j(TvService.class);
        backend.add("contentmanagement/tv/screen", json("{'name':'Lobby'}"));
        // A screen added straight to the backend is what getTvScreens returns.
        assertEquals(1, ok(tv.getTvScreens()).size());
        ok(tv.createTvScreen(content(a, "Launch")));
        // The new screen's id is read from the backend, because createTvScreen's response is not
        // used.
        long screen = id(backend.list("contentmanagement/tv").get(0));
        assertEquals("Launch", ok(tv.getTvScreensByActivity(a)).getResume());
        // updateTvScreen takes the content wrapped in TvScreenBody and returns the updated
        // content.
        assertEquals("Today", ok(tv.updateTvScreen(screen, new TvScreenBody(content(a, "Today")))).getResume());
        // the update keeps the screen's scheduled date
        assertEquals("2027-01-05T09:00:00.000+00:00", backend.list("contentmanagement/tv").get(0).get("datetime").getAsString());
        ok(tv.deleteTvScreen(screen));
        assertTrue(backend.list("contentmanagement/tv").isEmpty());

        SuggestionService suggestions = j(SuggestionService.class);
        int runners = id(backend.add("groups", json("{'title':'Runners'}")));
        // Member suggestions list the other signed-up user first, and the added group appears
        // among group suggestions.
        assertEquals("Bob", ok(suggestions.getMemberSuggestions()).getItems().get(0).getDisplayName());
        assertEquals("Runners", ok(suggestions.getGroupSuggestions()).getItems().get(0).getTitle());
        ok(suggestions.dismissSuggestion("groups", runners));
        // Dismissing the only group suggestion leaves a count of zero.
        assertEquals(0, ok(suggestions.getGroupSuggestions()).getCount());

        // A page added to the backend is read back by its id through PageService.
        assertEquals("People", ok(j(PageService.class).getPage(id(backend.add("pages", json("{'title':'People'}"))))).getTitle());
    }
}
