/*
 * Group page started with the group's id, name, description and photo copied into extras, so it
 * needs no second load. onCreate builds a two-tab pager with a post list and an about text. It
 * also loads the header picture through GroupPostImageLoadListener and wires the button to the
 * composer for this group. onResume refills the list from the locally stored posts with that group
 * id.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.posts.Features;
import app.util.HtmlText;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;
import zalnovel.ui.view.ViewPagesAdapter;
import zalnovel.zema.R;

/**
 * A group's page: its picture, its stored posts and an about tab; the button writes a post.
 */
public class GroupPostActivity extends AppCompatActivity {

    private static final String EXTRA_REMOTE_ID = "zalnovel.extra.groupPost.REMOTE_ID";
    private static final String EXTRA_NAME = "zalnovel.extra.groupPost.NAME";
    private static final String EXTRA_DESCRIPTION = "zalnovel.extra.groupPost.DESCRIPTION";
    private static final String EXTRA_PHOTO = "zalnovel.extra.groupPost.PHOTO";

    ImageView headerImage;
    TabLayout tabLayout;
    ExtendedFloatingActionButton floatingButton;

    /**
     * Created in onCreate and refilled on every onResume, which always follows it.
     */
    private ArrayAdapter<CharSequence> posts;

    static void start(Context context, GroupDefault group) {
        context.startActivity(new Intent(context, GroupPostActivity.class)
                .putExtra(EXTRA_REMOTE_ID, group.getGroupId())
                .putExtra(EXTRA_NAME, group.getName())
                .putExtra(EXTRA_DESCRIPTION, group.getDescription())
                .putExtra(EXTRA_PHOTO, group.getPhoto()));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_post);
        setTitle(getIntent().getStringExtra(EXTRA_NAME));

        headerImage = findViewById(R.id.header_image);
        tabLayout = findViewById(R.id.tabs);
        floatingButton = findViewById(R.id.floating_button);
        ViewPager pager = findViewById(R.id.pager);

        String photo = getIntent().getStringExtra(EXTRA_PHOTO);
        // An empty or absent photo extra leaves the header image as the layout defines it.
        if (!TextUtils.isEmpty(photo))
            ImageLoader.getInstance().loadImage(photo, new GroupPostImageLoadListener(this));

        posts = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView postList = new ListView(this);
        postList.setAdapter(posts);
        TextView about = new TextView(this);
        about.setText(getIntent().getStringExtra(EXTRA_DESCRIPTION));
        // Tab titles pair with the pages in order: the posts list, then the about text.
        pager.setAdapter(new ViewPagesAdapter(new String[]{getString(R.string.posts), getString(R.string.group_about_tab)}, postList, about));
        tabLayout.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new GroupPostPageListener(this));

        // Name and id are read from the intent on each tap; an id of 0 is passed when the extra is
        // absent.
        floatingButton.setOnClickListener(v -> PostComposerActivity.startInGroup(this,
                getIntent().getStringExtra(EXTRA_NAME), getIntent().getIntExtra(EXTRA_REMOTE_ID, 0)));
        showFloatingButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // newest first; a post written from here shows on return
        List<Post> stored = new Select().from(Post.class)
                .where("groupId = ?", getIntent().getIntExtra(EXTRA_REMOTE_ID, 0))
                .orderBy("_id DESC").execute();
        // Cleared and rebuilt each time, so returning never duplicates rows; each post's HTML
        // becomes trimmed plain text.
        posts.clear();
        for (Post post : stored)
            posts.add(HtmlText.fromHtml(post.getText()).toString().trim());
    }

    // the composer closes itself without its feature
    void showFloatingButton() {
        // Both branches set the button state explicitly, so the result depends only on the flag at
        // the moment of the call.
        if (Features.isEnabled("composer.view"))
            floatingButton.show();
        else
            floatingButton.hide();
    }
}
