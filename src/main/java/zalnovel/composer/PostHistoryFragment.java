/*
 * Lists a post's earlier versions with their date and body, fetching every page in turn.
 * onCreateView sets up an adapter over the entries list and asks for offset 0. Each
 * onHistoryLoaded appends its page and requests the next offset until the total count is reached.
 * Only then is the empty message shown if nothing arrived.
 */
package zalnovel.composer;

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

import app.api.model.ActivityEntry;
import app.api.model.Page;
import app.posts.ActivityHistoryLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import zalnovel.zema.R;

/**
 * The earlier versions of a post, newest first, loaded page after page.
 */
public class PostHistoryFragment extends Fragment implements ActivityHistoryLoader.HistoryCallback {

    private static final String POST_REMOTE_ID = "zalnovel.extras.POST_REMOTE_ID";

    private final List<ActivityEntry> entries = new ArrayList<>();
    private ArrayAdapter<ActivityEntry> adapter;
    private TextView message;

    public static PostHistoryFragment newInstance(int remoteId) {
        Bundle args = new Bundle();
        args.putInt(POST_REMOTE_ID, remoteId);
        PostHistoryFragment fragment = new PostHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_history, container, false);
        message = view.findViewById(R.id.history_message);
        // The adapter wraps the entries list itself, so adding to it and calling
        // notifyDataSetChanged refreshes the list. getView fills both lines: the creation time,
        // blank when missing, then the styled body.
        adapter = new ArrayAdapter<ActivityEntry>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ActivityEntry entry = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(entry.getCreatedAt() == null ? ""
                        : DateFormat.getDateTimeInstance().format(entry.getCreatedAt()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(entry.getSpannedBody(getContext()));
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.history_list)).setAdapter(adapter);
        ActivityHistoryLoader.loadHistory(requireContext(), requireArguments().getInt(POST_REMOTE_ID), 0, this);
        return view;
    }

    @Override
    public void onHistoryLoaded(int offset, @NonNull Page<ActivityEntry> page) {
        if (!isAdded()) return;
        entries.addAll(page.getItems());
        adapter.notifyDataSetChanged();
        // Example: offset 0, a page of 20 and a count of 45 ask for offset 20, then 40; after the
        // page from 40, next is 45 and loading stops. An empty page also stops it, so a count the
        // server never fills cannot keep requesting.
        int next = offset + page.getItems().size();
        if (next < page.getCount() && !page.getItems().isEmpty()) {
            ActivityHistoryLoader.loadHistory(requireContext(), requireArguments().getInt(POST_REMOTE_ID), next, this);
        } else if (entries.isEmpty()) {
            message.setText(R.string.history_empty);
        }
    }

    @Override
    public void onHistoryFailed(int offset) {
        // A failed page keeps the entries already shown and is not retried.
        if (isAdded()) message.setText(R.string.history_failed);
    }
}
