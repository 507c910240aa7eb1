/*
 * Retrofit calls on one activity by its id: read it raw, delete it, and list its likes, shares and
 * views, each list as a Page.
 */
package app.api;

import app.api.model.Page;
import app.api.model.ViewEntry;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.model.Like;
import zalnovel.model.Post;

/**
 * One activity (post) and the people who liked, shared or viewed it.
 */
public interface ActivityService {

    // The raw activity, for PostParser
    @GET("activities/{id}")
    Call<ResponseBody> getActivity(@Path("id") int id);

    /**
     * The answer is read raw, so any body or none is accepted.
     */
    @DELETE("activities/{id}")
    Call<ResponseBody> deleteActivity(@Path("id") int id);

    @GET("activities/{id}/likes")
    Call<Page<Like>> getLikes(@Path("id") int id);

    // The posts that share this one
    @GET("activities/{id}/shares")
    Call<Page<Post>> getShares(@Path("id") int id);

    /**
     * Views come back as ViewEntry items inside a Page.
     */
    @GET("activities/{id}/views")
    Call<Page<ViewEntry>> getViews(@Path("id") int id);
}
