/*
 * Declares calls for TV screen content: listing screens, reading the content linked to an
 * activity, and creating, updating or deleting content by a long id.
 */
package app.api;

import app.api.model.TvScreenBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import zalnovel.model.Screen;
import zalnovel.model.TvContent;

import java.util.List;

public interface TvService {

    @GET("contentmanagement/tv/screen")
    Call<List<Screen>> getTvScreens();

    @DELETE("contentmanagement/tv/{id}")
    Call<ResponseBody> deleteTvScreen(@Path(value = "id") long id);

    /**
     * Update sends a TvScreenBody built from the content, while create posts the TvContent object
     * itself.
     */
    @PUT("contentmanagement/tv/{id}")
    Call<TvContent> updateTvScreen(@Path("id") long id, @Body TvScreenBody body);

    @POST("contentmanagement/tv")
    Call<TvContent> createTvScreen(@Body TvContent content);

    @GET("contentmanagement/tv/activity/{activityId}")
    Call<TvContent> getTvScreensByActivity(@Path(value = "activityId") long activityId);

}
