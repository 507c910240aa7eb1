package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.api.model.GroupBody;
import app.api.model.TvScreenBody;
import app.util.JsonMapper;
import backend.Backend;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import testing.Harness;
import zalnovel.model.GroupDefault;
import zalnovel.model.TvContent;

/** Job 28: the calls no screen makes, signed in through AuthService, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Backend b = Harness.backend();

    private static <T> T ok(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        assertTrue(call.request().url() + " " + response.code(), response.isSuccessful());
        return response.body();
    }

    private <T> T j(Class<T> service) {
        return ApiFactory.create(service, app, JacksonConverterFactory.create(JsonMapper.get()));
    }

    private <T> T g(Class<T> service) {
        return ApiFactory.create(service, app);
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static int id(JsonObject item) {
        return item.get("id").getAsInt();
    }

    private static TvContent content(int activity, String resume) throws IOException {
        return JsonMapper.get().readValue("{\"activity\":" + activity + ",\"resume\":\"" + resume + "\"}", TvContent.class);
    }

    @Test
    public void callsAreAnsweredFromTheStore() throws IOException {
        b.reset();
        int me = id(b.addUser("ana@company.example", "pw", json("{'username':'ana'}")));
        b.addUser("bob@company.example", "pw", json("{'display_name':'Bob'}"));
        Account account = new Account("ana", "zalnovel.zema");
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        String token = ok(g(AuthService.class).login(json("{'email':'ana@company.example','password':'pw'}"))).get("token").getAsString();
        AccountManager.get(app).setAuthToken(account, "Full Access", token);
        int a = id(b.add("activities", json("{'body':'Hi'}")));

        ActivityReportService reports = g(ActivityReportService.class);
        ok(reports.reportActivity(a, json("{'reason':'spam'}")));
        ok(reports.patchActivityReport(a));
        assertEquals(json("{'reason':'spam','user':" + me + "}"), b.get("activities/" + a + "/report"));
        ok(reports.deleteActivityReport(a));
        assertNull(b.get("activities/" + a + "/report"));

        InterestService interests = g(InterestService.class);
        ok(interests.joinInterestGroup(40));
        ok(interests.recordActivity(a));
        assertEquals(json("{'users':[" + me + "]}"), ok(interests.getInterestGroup(40)));
        assertEquals(json("{'users':[" + me + "]}"), b.get("interest/activity/" + a));
        ok(interests.leaveInterestGroup(40));
        ok(interests.deleteActivity(a));
        assertEquals(json("{'users':[]}"), ok(interests.getInterestGroup(40)));

        TvService tv = j(TvService.class);
        b.add("contentmanagement/tv/screen", json("{'name':'Lobby'}"));
        assertEquals(1, ok(tv.getTvScreens()).size());
        ok(tv.createTvScreen(content(a, "Launch")));
        long screen = b.list("contentmanagement/tv").get(0).get("id").getAsLong();
        assertEquals("Launch", ok(tv.getTvScreensByActivity(a)).getResume());
        assertEquals("Today", ok(tv.updateTvScreen(screen, new TvScreenBody(content(a, "Today")))).getResume());
        ok(tv.deleteTvScreen(screen));
        assertTrue(b.list("contentmanagement/tv").isEmpty());

        SuggestionService suggestions = j(SuggestionService.class);
        int runners = id(b.add("groups", json("{'title':'Runners'}")));
        assertEquals("Bob", ok(suggestions.getMemberSuggestions()).getItems().get(0).getDisplayName());
        assertEquals("Runners", ok(suggestions.getGroupSuggestions()).getItems().get(0).getTitle());
        ok(suggestions.dismissSuggestion("groups", runners));
        assertEquals(0, ok(suggestions.getGroupSuggestions()).getCount());

        // one call each for the interfaces that other areas' routes serve
        b.add("settings", json("{'value':'on'}"));
        assertEquals("on", ok(j(SettingsService.class).getSettings()).getItems().get(0).getValue());
        assertEquals("People", ok(j(PageService.class).getPage(id(b.add("pages", json("{'title':'People'}"))))).getTitle());
        b.put("terms", json("{'id':3}"));
        ok(g(TermsService.class).acceptTerms(json("{'id':3}")));
        assertTrue(ok(j(TermsService.class).getTerms()).isAccepted());
        b.add("notifications", json("{'user_id':" + me + ",'type':'like'}"));
        assertEquals(1, ok(j(NotificationService.class).getNotificationSummary()).getCount());
        ok(g(UserService.class).updateUser("ana", json("{'display_name':'Ana'}")));
        assertEquals("Ana", b.get("users/" + me).getAsJsonObject().get("display_name").getAsString());
        ok(g(PinboardService.class).updateActivity(a, json("{'body':'Hey'}")));
        assertEquals(1, ok(j(ActivityHistoryService.class).getActivityHistory(a, 0)).getCount());
        int group = ok(j(GroupService.class).createGroup(new GroupBody(JsonMapper.get().readValue("{\"title\":\"Team\"}", GroupDefault.class)))).getGroupId();
        b.add("polls", json("{'question':'Lunch?','group':" + group + "}"));
        assertEquals("Lunch?", ok(j(PollService.class).getUserPolls(false, 0)).getPolls()[0].getQuestion());
    }
}
