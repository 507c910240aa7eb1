package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;

import app.api.ApiFactory;
import app.util.JsonMapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;

import zalnovel.model.ItemList;
import zalnovel.model.User;
import zalnovel.zema.R;

/**
 * The network's members; a member opens the compact profile.
 */
public class MemberListActivity extends ListScreenActivity<User> {

    interface Api {
        @GET("users?limit=1000")
        Call<ItemList<User>> getUsers();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, MemberListActivity.class));
    }

    public MemberListActivity() {
        super(R.string.members_button);
    }

    @Override
    List<User> load() throws Exception {
        return ApiFactory.create(Api.class, this, JacksonConverterFactory.create(JsonMapper.get()))
                .getUsers().execute().body().getItems();
    }

    @Override
    String label(User user) {
        return user.getDisplayName();
    }

    @Override
    void open(User user) {
        UserProfileFullActivity.start(this, user.getRemoteId());
    }
}
