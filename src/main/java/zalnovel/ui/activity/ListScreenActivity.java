package zalnovel.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ErrorLogger;
import app.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.zema.R;

/**
 * A screen with one list read from the server: subclasses say how to read it, how an entry reads
 * and what a tap does.
 */
abstract class ListScreenActivity<T> extends AppCompatActivity {

    private final List<T> items = new ArrayList<>();

    /**
     * Runs off the main thread.
     */
    abstract List<T> load() throws Exception;

    abstract String label(T item);

    void open(T item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
        Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            List<T> loaded;
            try {
                loaded = load();
            } catch (Exception e) {
                ErrorLogger.log(e);
                loaded = null;
            }
            List<T> result = loaded;
            main.post(() -> {
                if (result == null) {
                    KeyboardUtils.showSnackbar(list, R.string.error_title);
                    return;
                }
                items.addAll(result);
                for (T item : result) {
                    adapter.add(label(item));
                }
            });
        });
    }
}
