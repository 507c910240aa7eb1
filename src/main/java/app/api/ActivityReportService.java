/*
 * Declares three Retrofit calls on one activity's report resource: PUT, POST with a JSON report
 * body, and DELETE, each returning the raw response body unconverted.
 */
package app.api;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ActivityReportService {

    /**
     * Sends no body, so only the path id identifies the report to change.
     */
    @PUT("activities/{activityId}/report")
    Call<ResponseBody> patchActivityReport(@Path(value = "activityId") int activityId);

    @POST("activities/{activityId}/report")
    Call<ResponseBody> reportActivity(@Path(value = "activityId") int activityId, @Body JsonObject report);

    @DELETE("activities/{activityId}/report")
    Call<ResponseBody> deleteActivityReport(@Path(value = "activityId") int activityId);
}
