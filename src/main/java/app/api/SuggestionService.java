/*
 * Declares calls that list group and member suggestions and dismiss a single suggestion.
 */
package app.api;

import app.api.model.Page;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.model.GroupDefault;
import zalnovel.model.User;

public interface SuggestionService {

    @GET("groups/suggestions")
    Call<Page<GroupDefault>> getGroupSuggestions();

    /**
     * The segment argument fills the first path segment, so one method serves both lists; for
     * example, groups and 7 give groups/suggestions/7.
     */
    @DELETE("{segment}/suggestions/{id}")
    Call<ResponseBody> dismissSuggestion(@Path("segment") String segment, @Path("id") int id);

    @GET("members/suggestions")
    Call<Page<User>> getMemberSuggestions();

}
