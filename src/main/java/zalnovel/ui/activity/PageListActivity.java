package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;

import app.api.ApiFactory;
import app.api.PageService;
import app.util.JsonMapper;

import java.util.List;

import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.PagesDefault;
import zalnovel.zema.R;

/**
 * The network's pages by title.
 */
public class PageListActivity extends ListScreenActivity<PagesDefault> {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PageListActivity.class));
    }

    public PageListActivity() {
        super(R.string.pages_button);
    }

    @Override
    List<PagesDefault> load() throws Exception {
        return ApiFactory.create(PageService.class, this, JacksonConverterFactory.create(JsonMapper.get()))
                .getPages().execute().body().getItems();
    }

    @Override
    String label(PagesDefault page) {
        return page.getTitle();
    }
}
