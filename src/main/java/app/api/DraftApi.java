/*
 * Retrofit calls that save, list and delete drafts; saves and deletes answer with raw bodies.
 */
package app.api;

import app.api.model.Page;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zalnovel.model.Draft;

public interface DraftApi {

    /**
     * Creates a new draft; the reply is read raw.
     */
    @POST("drafts")
    Call<ResponseBody> createDraft(@Body Draft draft);

    /**
     * Replaces the draft stored under id with the whole body.
     */
    @PUT("drafts/{id}")
    Call<ResponseBody> updateDraft(@Path("id") Integer id, @Body Draft draft);

    // activityId 0 lists the drafts of new posts
    @GET("drafts")
    Call<Page<Draft>> getDrafts(@Query("activity") int activityId);

    @DELETE("drafts/{id}")
    Call<ResponseBody> delete(@Path("id") Integer id);
}
