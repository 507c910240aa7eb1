/*
 * Declares read-only calls for pages: the full page list, one page, and a page's activities,
 * groups and users.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.model.GroupDefault;
import zalnovel.model.ItemList;
import zalnovel.model.PagesDefault;
import zalnovel.model.User;

public interface PageService {

    /**
     * Asks for up to 1000 pages in one request and takes no offset for later pages.
     */
    @GET("pages?limit=1000")
    Call<ItemList<PagesDefault>> getPages();

    @GET("pages/{pageId}/activities")
    Call<ResponseBody> getPageActivities(@Path(value = "pageId") int pageId);

    @GET("pages/{pageId}/groups")
    Call<ItemList<GroupDefault>> getPageGroups(@Path(value = "pageId") int pageId);

    @GET("pages/{pageId}/users")
    Call<ItemList<User>> getPageUsers(@Path(value = "pageId") int pageId);

    @GET("pages/{pageId}")
    Call<PagesDefault> getPage(@Path(value = "pageId") int pageId);
}
