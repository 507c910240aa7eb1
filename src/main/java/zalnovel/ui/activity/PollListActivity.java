package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.posts.PostDispatcher;
import zalnovel.model.Poll;
import zalnovel.model.PollOption;
import zalnovel.zema.R;

/**
 * The user's polls: open ones (an unanswered poll takes a vote) and closed ones, in pages of 10.
 */
public class PollListActivity extends AppCompatActivity implements PostDispatcher.LoadCallback, PostDispatcher.ResultCallback {

    private static final int PAGE_SIZE = 10;

    private final PostDispatcher dispatcher = new PostDispatcher();
    private TabLayout tabLayout;
    private LinearLayout pollList;
    private View moreButton;
    private int loaded;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PollListActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_list);
        setTitle(R.string.polls);

        pollList = findViewById(R.id.poll_list);
        moreButton = findViewById(R.id.poll_more);
        moreButton.setOnClickListener(v -> load(loaded));

        tabLayout = findViewById(R.id.poll_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.poll_tab_open));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.poll_tab_closed));
        tabLayout.addOnTabSelectedListener(new PollTabListener(this) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                load(0);
            }
        });

        load(0);
    }

    private boolean showsClosed() {
        return tabLayout.getSelectedTabPosition() == 1;
    }

    private void load(int offset) {
        dispatcher.fetchUserPolls(this, showsClosed(), offset, this);
    }

    @Override
    public void onLoaded(@NonNull List<Poll> polls, int offset) {
        if (offset == 0)
            pollList.removeAllViews();
        for (Poll poll : polls)
            addPoll(poll);
        loaded = offset + polls.size();
        moreButton.setVisibility(polls.size() == PAGE_SIZE ? View.VISIBLE : View.GONE);
        findViewById(R.id.poll_empty).setVisibility(loaded == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEmpty() {
        Toast.makeText(this, R.string.poll_load_error, Toast.LENGTH_SHORT).show();
    }

    private void addPoll(Poll poll) {
        TextView question = new TextView(this);
        question.setText(poll.getQuestion());
        question.setTypeface(Typeface.DEFAULT_BOLD);
        pollList.addView(question);

        boolean open = !poll.isAnswered() && !showsClosed();
        LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        for (PollOption option : poll.getOptions()) {
            Button button = new Button(this);
            button.setText(getString(R.string.poll_option_votes, option.getText(), option.getVotes()));
            button.setEnabled(open);
            // one vote per poll
            button.setOnClickListener(v -> {
                for (int i = 0; i < options.getChildCount(); i++)
                    options.getChildAt(i).setEnabled(false);
                dispatcher.vote(this, poll, option, this);
            });
            options.addView(button);
        }
        pollList.addView(options);
    }

    // read again, to show the server's counts
    @Override
    public void onResult(boolean success, @NonNull Poll poll, @NonNull PollOption option) {
        Toast.makeText(this, success ? R.string.poll_vote_done : R.string.poll_vote_error, Toast.LENGTH_SHORT).show();
        load(0);
    }
}
