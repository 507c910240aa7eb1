/*
 * Vertical layout that fills a preview of a shared post with the author's display name, the post
 * text formatted and turned into spans by PostUtils, and the first image through the image loader.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.posts.PostUtils;
import zalnovel.model.Post;
import zalnovel.zema.R;

/**
 * The post being shared: its author, text and first picture.
 */
public class SharedPostView extends LinearLayout {

    public SharedPostView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_shared_post, this);
    }

    /**
     * Unless full, the text is cut after a few lines.
     */
    public void bind(Post post, boolean full) {
        ((TextView) findViewById(R.id.shared_post_author)).setText(post.getAuthor() != null ? post.getAuthor().getDisplayName() : "");

        TextView text = findViewById(R.id.shared_post_text);
        text.setText(PostUtils.toSpanned(PostUtils.formatPostText(getContext(), post.getContent())));
        // Line count and ellipsis are both set on every bind, so a view that was cut and is then
        // bound as full shows all of the text with no ellipsis left over.
        text.setMaxLines(full ? Integer.MAX_VALUE : 4);
        text.setEllipsize(full ? null : TextUtils.TruncateAt.END);

        ImageView image = findViewById(R.id.shared_post_image);
        // With no images the view is taken out of the layout with GONE; getImages is read as a
        // list and must not be null.
        image.setVisibility(post.getImages().isEmpty() ? GONE : VISIBLE);
        if (!post.getImages().isEmpty()) {
            // Only the first image is loaded, even when the post has several.
            ImageLoader.getInstance().displayImage(post.getImages().get(0).getUrl(), image);
        }
    }
}
