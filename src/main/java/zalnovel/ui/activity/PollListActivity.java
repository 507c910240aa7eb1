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
 * The user's polls: open ones in the first tab, where an unanswered poll takes a vote per option,
 * and closed ones in the second. Pages of 10 follow one another with the more button.
 */
public class PollListActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        PostDispatcher.LoadCallback, PostDispatcher.ResultCallback {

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
        tabLayout.addOnTabSelectedListener(new PollTabListener(this));
        tabLayout.addOnTabSelectedListener(this);

        load(0);
    }

    private boolean showsClosed() {
        return tabLayout.getSelectedTabPosition() == 1;
    }

    private void load(int offset) {
        dispatcher.fetchFeed(this, showsClosed(), offset, this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        load(0);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * page is the offset the polls start at; the first page replaces what is shown.
     */
    @Override
    public void onLoaded(@NonNull List<Poll> polls, int page) {
        if (isFinishing())
            return;
        if (page == 0)
            pollList.removeAllViews();
        for (Poll poll : polls)
            addPoll(poll);
        loaded = page + polls.size();
        moreButton.setVisibility(polls.size() == PAGE_SIZE ? View.VISIBLE : View.GONE);
        findViewById(R.id.poll_empty).setVisibility(loaded == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEmpty() {
        if (isFinishing())
            return;
        Toast.makeText(this, R.string.poll_load_error, Toast.LENGTH_SHORT).show();
    }

    private void addPoll(Poll poll) {
        final TextView question = new TextView(this);
        question.setText(poll.getQuestion());
        question.setTypeface(Typeface.DEFAULT_BOLD);
        pollList.addView(question);

        final boolean open = !poll.isAnswered() && !showsClosed();
        final LinearLayout options = new LinearLayout(this);
        options.setOrientation(LinearLayout.VERTICAL);
        for (PollOption option : poll.getOptions()) {
            final Button button = new Button(this);
            button.setText(getString(R.string.poll_option_votes, option.getText(), option.getVotes()));
            button.setEnabled(open);
            // One vote per poll: every option of the poll is disabled while it is sent.
            button.setOnClickListener(v -> {
                for (int i = 0; i < options.getChildCount(); i++)
                    options.getChildAt(i).setEnabled(false);
                dispatcher.sendPost(this, poll, option, this);
            });
            options.addView(button);
        }
        pollList.addView(options);
    }

    /**
     * The list is read again, so counts and answered polls show as the server has them.
     */
    @Override
    public void onResult(boolean success, @NonNull Poll post, @NonNull PollOption settings) {
        if (isFinishing())
            return;
        Toast.makeText(this, success ? R.string.poll_vote_done : R.string.poll_vote_error, Toast.LENGTH_SHORT).show();
        load(0);
    }
}
