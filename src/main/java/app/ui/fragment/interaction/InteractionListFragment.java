/*
 * Base for the interaction tabs: a subclass's load fills rows through add, either directly or
 * through enqueue's Retrofit callback, then calls done, which copies the rows matching the search
 * text into shown, the list the adapter displays. fail writes an error into the message view
 * instead. Loading starts in onCreateView with the id stored by withActivity, so the views and
 * adapter exist before any result arrives, and the isAdded checks drop results that come after the
 * fragment is detached.
 */
package app.ui.fragment.interaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import app.api.ActivityService;
import app.api.ApiFactory;
import app.api.model.Page;
import app.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.User;
import zalnovel.zema.R;

/**
 * One tab of PostInteractionActivity: rows of a name and a detail, filtered by the search text.
 */
abstract class InteractionListFragment extends Fragment implements MaterialSearchView.OnQueryTextListener {

    /**
     * Every row received so far, each as {display name, detail}.
     */
    private final List<String[]> rows = new ArrayList<>();
    /**
     * The filtered subset the adapter is built over; filter rewrites it in place, then notifies
     * the adapter.
     */
    private final List<String[]> shown = new ArrayList<>();
    private ArrayAdapter<String[]> adapter;
    private TextView message;
    /**
     * Always lowercased; the empty string matches every row.
     */
    private String query = "";

    /**
     * Stores the id under the key onCreateView reads back, so a tab the system recreates still has
     * it.
     */
    static <F extends InteractionListFragment> F withActivity(F fragment, int activityRemoteId) {
        Bundle args = new Bundle();
        args.putInt("activityRemoteId", activityRemoteId);
        fragment.setArguments(args);
        return fragment;
    }

    // Starts loading; rows come back through add and done, or fail
    abstract void load(@NonNull Context context, int activityRemoteId);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interaction_list, container, false);
        message = view.findViewById(R.id.interaction_message);
        // text1 is where ArrayAdapter writes each item's toString; getView then overwrites both
        // lines with the row's name and detail.
        adapter = new ArrayAdapter<String[]>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, shown) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position)[0]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position)[1]);
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.interaction_list)).setAdapter(adapter);
        // Started only here, after message and adapter are set, because done and fail use both.
        load(requireContext(), requireArguments().getInt("activityRemoteId"));
        return view;
    }

    /**
     * Nulls become empty strings so filter can join and lowercase both cells; the row is not shown
     * until done runs.
     */
    void add(@Nullable User user, @Nullable String detail) {
        rows.add(new String[] {user == null ? "" : user.getDisplayName(), detail == null ? "" : detail});
    }

    void done() {
        // Skipped once detached, since filter calls getString, which needs an attached fragment.
        if (isAdded()) filter();
    }

    void fail() {
        if (isAdded()) message.setText(R.string.interaction_failed);
    }

    // Adds a page's rows, or fails, from a Retrofit call on the main thread
    <T> void enqueue(Call<Page<T>> call, RowMaker<T> maker) {
        call.enqueue(new Callback<Page<T>>() {
            @Override
            public void onResponse(@NonNull Call<Page<T>> call, @NonNull Response<Page<T>> response) {
                // An unsuccessful status fails without reading the body.
                if (!response.isSuccessful()) {
                    fail();
                    return;
                }
                // Retrofit on Android delivers this callback on the main thread, so rows and views
                // are only touched there.
                for (T item : response.body().getItems()) maker.add(item);
                done();
            }

            @Override
            public void onFailure(@NonNull Call<Page<T>> call, @NonNull Throwable t) {
                fail();
            }
        });
    }

    interface RowMaker<T> {
        void add(T item);
    }

    static ActivityService api(Context context) {
        // Built with the app's shared JsonMapper, so responses follow its annotation-only property
        // rules.
        return ApiFactory.create(ActivityService.class, context, JacksonConverterFactory.create(JsonMapper.get()));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        query = newText == null ? "" : newText.toLowerCase(Locale.getDefault());
        // Before onCreateView the query is only stored; done applies it once the rows arrive.
        if (adapter != null) filter();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters exactly as typing does.
        return onQueryTextChange(query);
    }

    private void filter() {
        shown.clear();
        for (String[] row : rows) {
            // The newline keeps a query from matching across name and detail, e.g. name Ana with
            // detail bel gives ana, newline, bel, which does not contain nab.
            if ((row[0] + "\n" + row[1]).toLowerCase(Locale.getDefault()).contains(query)) shown.add(row);
        }
        adapter.notifyDataSetChanged();
        // Null clears the message, which also removes an earlier failure text.
        message.setText(shown.isEmpty() ? getString(R.string.interaction_empty) : null);
    }
}
