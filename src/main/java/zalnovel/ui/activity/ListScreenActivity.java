package zalnovel.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.zema.R;

/**
 * One list read from the server: subclasses read it, label an entry and open it.
 */
abstract class ListScreenActivity<T> extends AppCompatActivity {

    private final List<T> items = new ArrayList<>();
    private final int title;

    ListScreenActivity(int title) {
        this.title = title;
    }

    // off the main thread
    abstract List<T> load() throws Exception;

    abstract String label(T item);

    void open(T item) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        ListView list = new ListView(this);
        setContentView(list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(items.get(position)));
        Background.run(this::load, result -> {
            if (result == null) {
                KeyboardUtils.showSnackbar(list, R.string.error_title);
                return;
            }
            items.addAll(result);
            for (T item : result) {
                adapter.add(label(item));
            }
        });
    }
}
