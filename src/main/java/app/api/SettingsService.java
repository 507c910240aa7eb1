/*
 * Declares one call that fetches the settings list, with limit set to 0 in the query.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;

import zalnovel.model.ItemList;
import zalnovel.model.Setting;

public interface SettingsService {

    @GET("settings?limit=0")
    Call<ItemList<Setting>> getSettings();

}
