/*
 * List screen of applications. ListScreenActivity calls load for the rows, label for each row's
 * text and open on a tap. load fetches the applications endpoint and keeps the objects of its
 * "items" array; open hands the row's url to whatever app handles ACTION_VIEW.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.api.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import zalnovel.zema.R;

/**
 * The company's applications ({"name", "url"}); one opens its address in the browser.
 */
public class AppsActivity extends ListScreenActivity<JsonObject> {

    interface Api {
        @GET("applications")
        Call<JsonObject> getApps();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppsActivity.class));
    }

    public AppsActivity() {
        super(R.string.apps);
    }

    @Override
    List<JsonObject> load() throws Exception {
        List<JsonObject> apps = new ArrayList<>();
        // Expects a body holding an "items" array; a null body or an absent key throws, and load
        // passes the exception on through its throws clause.
        for (JsonElement app : ApiFactory.create(Api.class, this).getApps().execute().body().getAsJsonArray("items")) {
            apps.add(app.getAsJsonObject());
        }
        return apps;
    }

    @Override
    String label(JsonObject app) {
        return app.get("name").getAsString();
    }

    @Override
    void open(JsonObject app) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.get("url").getAsString())));
    }
}
