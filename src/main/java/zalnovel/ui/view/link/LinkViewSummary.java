/*
 * Card that holds the state of one link preview: currentLink, whether it is resolving, and the
 * ResolvedLink once loaded. A caller calls setResolving with a link, then setResolved with that
 * link's result. clear resets all three and hides the card. The remove button clears the card
 * first and then reports the removed link.
 */
package zalnovel.ui.view.link;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zalnovel.model.ResolvedLink;
import zalnovel.zema.R;

/**
 * The card of the link in the composer's text, filled by LinkPreviews; removing it hides it.
 */
public class LinkViewSummary extends LinearLayout {

    private final TextView titleView;
    private final TextView descriptionView;
    private final ImageView imageView;
    private String currentLink;
    private boolean resolving;
    private ResolvedLink resolvedLink;
    private OnLinkRemoved onLinkRemoved;

    public LinkViewSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_link_summary, this);
        titleView = findViewById(R.id.link_title);
        descriptionView = findViewById(R.id.link_description);
        imageView = findViewById(R.id.link_image);
        findViewById(R.id.link_remove).setOnClickListener(v -> {
            // The link is read before clear, because clear nulls currentLink and the listener
            // would otherwise receive null.
            String link = currentLink;
            clear();
            if (onLinkRemoved != null) {
                onLinkRemoved.onLinkRemoved(link);
            }
        });
    }

    public String getCurrentLink() {
        return currentLink;
    }

    public boolean isResolving() {
        return resolving;
    }

    public boolean hasResolvedLink() {
        return resolvedLink != null;
    }

    public ResolvedLink getResolvedLink() {
        return resolvedLink;
    }

    public void setOnLinkRemoved(OnLinkRemoved onLinkRemoved) {
        this.onLinkRemoved = onLinkRemoved;
    }

    public void clear() {
        currentLink = null;
        resolving = false;
        resolvedLink = null;
        // Only clear changes the card's own visibility; neither setResolving nor setResolved shows
        // it.
        setVisibility(GONE);
    }

    public void setResolving(String link) {
        currentLink = link;
        resolving = true;
        resolvedLink = null;
        titleView.setText(R.string.link_card_resolving);
        descriptionView.setText(link);
        // The image stays hidden until a result that carries an image arrives.
        imageView.setVisibility(GONE);
    }

    // a result for a link no longer shown is dropped
    public void setResolved(String link, ResolvedLink resolved) {
        // After setResolving(A) and then setResolving(B), a late setResolved(A, ...) returns here
        // because currentLink is B. link must be non-null.
        if (!link.equals(currentLink)) {
            return;
        }
        resolving = false;
        resolvedLink = resolved;
        // A null result leaves both currentLink and resolvedLink null, so passing the same link to
        // setResolving again starts over.
        if (resolved == null) {
            currentLink = null;
            return;
        }
        titleView.setText(resolved.getTitle());
        descriptionView.setText(resolved.getDescription());
        // The image view is shown only when the result has an image url.
        imageView.setVisibility(resolved.getImage() == null ? GONE : VISIBLE);
        if (resolved.getImage() != null) {
            ImageLoader.getInstance().displayImage(resolved.getImage(), imageView);
        }
    }

    public interface OnLinkRemoved {
        void onLinkRemoved(String link);
    }
}
