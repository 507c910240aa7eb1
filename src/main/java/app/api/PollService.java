/*
 * Declares calls that list polls in ten-item pages, either a group's polls or the signed-in
 * user's, and cast a vote with a JSON request.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zalnovel.model.PollResponse;

public interface PollService {

    @GET("groups/{groupId}/polls?limit=10")
    Call<PollResponse> getGroupPolls(@Path(value = "groupId") int groupId, @Query("offset") int offset);

    @POST("polls/{pollId}/vote")
    Call<ResponseBody> votePoll(@Path(value = "pollId") int pollId, @Body JsonObject request);

    /**
     * The expired flag is sent as expired=true or expired=false to choose expired or current
     * polls.
     */
    @GET("users/me/polls?limit=10")
    Call<PollResponse> getUserPolls(@Query("expired") boolean expired, @Query("offset") int offset);
}
