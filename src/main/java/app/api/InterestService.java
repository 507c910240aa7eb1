/*
 * Declares calls to a separate interest host for reading, joining and leaving an interest group
 * and for recording or deleting interest in an activity.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

// Served by a separate host, so every endpoint uses an absolute URL.
public interface InterestService {

    @GET("https://p-interest.example/interest/group/{groupId}")
    Call<JsonObject> getInterestGroup(@Path("groupId") int groupId);

    @POST("https://p-interest.example/interest/activity/{activityId}")
    Call<ResponseBody> recordActivity(@Path("activityId") int activityId);

    /**
     * The interestGroupId argument fills the groupId placeholder; join and leave use the same URL,
     * with POST and DELETE.
     */
    @POST("https://p-interest.example/interest/group/{groupId}")
    Call<ResponseBody> joinInterestGroup(@Path("groupId") int interestGroupId);

    @DELETE("https://p-interest.example/interest/group/{groupId}")
    Call<ResponseBody> leaveInterestGroup(@Path(value = "groupId") int interestGroupId);

    @DELETE("https://p-interest.example/interest/activity/{activityId}")
    Call<ResponseBody> deleteActivity(@Path("activityId") int activityId);
}
