package app.api;

import com.google.gson.y;

import g.U;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

// Served by a separate host, so every endpoint uses an absolute URL.
public interface InterestService {

    @GET("https://p-interest.example/interest/group/{groupId}")
    Call<y> getInterestGroup(@Path("groupId") int groupId);

    /**
     * Same URL as deleteActivity; only the method differs.
     */
    @POST("https://p-interest.example/interest/activity/{activityId}")
    Call<U> recordActivity(@Path("activityId") int activityId);

    @POST("https://p-interest.example/interest/group/{groupId}")
    Call<U> joinInterestGroup(@Path("groupId") int interestGroupId);

    @DELETE("https://p-interest.example/interest/group/{groupId}")
    Call<U> leaveInterestGroup(@Path(value = "groupId") int interestGroupId);

    @DELETE("https://p-interest.example/interest/activity/{activityId}")
    Call<U> deleteActivity(@Path("activityId") int activityId);
}
