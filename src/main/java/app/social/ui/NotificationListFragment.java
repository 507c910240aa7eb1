/*
 * Shows one notifications tab, paged from the server, with unread rows in bold. load fetches a
 * page starting at the current item count plus the unseen count for the tab's types on a shared
 * pool, and show appends the page on the main thread. If the tab is visible the loaded
 * notifications are marked seen one by one, otherwise the parent's tab badge shows the unseen
 * count. Scrolling to the last row loads the next page until total is reached; refresh and
 * handleAction restart from offset 0.
 */
package app.social.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.NotificationService;
import app.api.model.NotificationSummary;
import app.api.model.Page;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Notification;

/**
 * One notifications tab, of the tab's types (all when null). Seen while shown, read when tapped.
 */
public class NotificationListFragment extends ListFragment implements AbsListView.OnScrollListener {
    /**
     * Static, so every tab's page loads and seen/read calls share one pool.
     */
    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The adapter is built on this list itself, so changes here show after notifyDataSetChanged.
     */
    private final List<Notification> items = new ArrayList<>();
    private ArrayAdapter<Notification> adapter;
    private String[] types;
    /**
     * The server's count of all notifications for the tab, which bounds paging in onScroll.
     */
    private int total;
    /**
     * Starts from the server's unseen count and is lowered locally as rows are marked seen.
     */
    private int notSeen;
    /**
     * True from load until show runs, blocking a second page or a refresh meanwhile.
     */
    private boolean loading;

    public static NotificationListFragment newInstance(int tab, @Nullable String[] types) {
        NotificationListFragment fragment = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putStringArray("types", types);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        types = requireArguments().getStringArray("types");
        adapter = new ArrayAdapter<Notification>(requireContext(), android.R.layout.simple_list_item_1, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                Notification notification = getItem(position);
                text.setText(notification.getText());
                // Unread rows are bold; a tap sets read and redraws them normal.
                text.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
                return text;
            }
        };
        setListAdapter(adapter);
        // The fragment itself receives scrolls to load further pages.
        getListView().setOnScrollListener(this);
        load();
    }

    // A notification of this type came in: a tab showing that type loads again
    public void handleAction(String action) {
        // A tab built with null types shows every type, so any action refreshes it.
        if (types == null || Arrays.asList(types).contains(action)) {
            refresh();
        }
    }

    public void refresh() {
        // Before onViewCreated the adapter is null and nothing is loaded; during a load the
        // refresh is skipped rather than mixing two result sets.
        if (adapter != null && !loading) {
            items.clear();
            adapter.notifyDataSetChanged();
            load();
        }
    }

    private void load() {
        loading = true;
        // The offset is the number of items already held: 0 after a refresh, 20 after a first page
        // of 20.
        int offset = items.size();
        Context context = requireContext().getApplicationContext();
        executor.execute(() -> {
            try {
                NotificationService api = ApiFactory.create(NotificationService.class, context, JacksonConverterFactory.create(JsonMapper.get()));
                // A failed response gives a null body, which show treats as nothing to add.
                Page<Notification> page = api.getNotifications(offset, types).execute().body();
                NotificationSummary summary = api.getNotificationSummary(types).execute().body();
                mainHandler.post(() -> show(page, summary));
            } catch (IOException e) {
                ErrorLogger.log(e);
                // Posting show even on failure clears loading, so later scrolls or refreshes can
                // try again.
                mainHandler.post(() -> show(null, null));
            }
        });
    }

    private void show(Page<Notification> page, NotificationSummary summary) {
        // Cleared before the checks so a failed or detached load never leaves the list stuck as
        // loading.
        loading = false;
        if (page == null || summary == null || !isAdded()) {
            return;
        }
        items.addAll(page.getItems());
        total = page.getCount();
        notSeen = summary.getCount();
        adapter.notifyDataSetChanged();
        // A tab on screen marks what it loaded as seen; a hidden tab only updates its badge.
        if (getUserVisibleHint()) {
            markSeen();
        } else {
            showBadge();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there are no items to mark; show handles them once they load.
        if (isVisibleToUser && adapter != null) {
            markSeen();
        }
    }

    private void markSeen() {
        for (Notification notification : items) {
            if (!notification.isSeen()) {
                notification.setSeen(true);
                // Each newly seen item lowers the count and sends its own request to the server.
                notSeen--;
                mark(notification, true);
            }
        }
        showBadge();
    }

    /**
     * The parent must be a NotificationsFragment. The count is clamped at 0: with a server count
     * of 2 and three unseen items loaded, notSeen reaches -1 and the badge shows 0.
     */
    private void showBadge() {
        ((NotificationsFragment) getParentFragment()).setTabBadge(requireArguments().getInt("tab"), Math.max(notSeen, 0));
    }

    /**
     * seen true sends the seen call, false the read call. The call is built on the calling thread
     * and run on the pool, where an IOException is only logged.
     */
    private void mark(Notification notification, boolean seen) {
        NotificationService api = ApiFactory.create(NotificationService.class, requireContext());
        Call<ResponseBody> call = seen ? api.markNotificationSeen(notification.getId(), new JsonObject())
                : api.markNotificationRead(notification.getId(), new JsonObject());
        executor.execute(() -> {
            try {
                call.execute();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
        });
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        Notification notification = items.get(position);
        // Only the first tap on an unread row updates it and tells the server.
        if (!notification.isRead()) {
            notification.setRead(true);
            adapter.notifyDataSetChanged();
            mark(notification, false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The next page once the last row shows
        if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount && items.size() < total) {
            // With 20 of 45 loaded, first visible 12 and 8 visible out of 20 rows: 12 + 8 >= 20
            // and 20 < 45, so the page at offset 20 is requested.
            load();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
