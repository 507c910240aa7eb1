package app.api;

import com.google.gson.y;

import g.U;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ActivityReportService {

    /**
     * PUT with no body, on the same route as the POST and DELETE below.
     */
    @PUT("activities/{activityId}/report")
    Call<U> patchActivityReport(@Path(value = "activityId") int postId);

    /**
     * A report body is required here; the PUT above sends none.
     */
    @POST("activities/{activityId}/report")
    Call<U> reportActivity(@Path(value = "activityId") int activityId, @Body y report);

    @DELETE("activities/{activityId}/report")
    Call<U> deleteActivityReport(@Path(value = "activityId") int activityId);
}
