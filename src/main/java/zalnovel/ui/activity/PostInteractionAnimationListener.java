/*
 * Animation callbacks that hide the search tab layout once the animation ends, using GONE so it
 * takes no space; start and cancel do nothing.
 */
package zalnovel.ui.activity;

import android.view.View;

import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

class PostInteractionAnimationListener implements AnimationUtil.AnimationListener
{
    final PostInteractionActivity postInteractionActivity;

    PostInteractionAnimationListener(PostInteractionActivity postInteractionActivity)
    {
        this.postInteractionActivity = postInteractionActivity;
    }

    @Override
    public boolean onAnimationEnd(View target)
    {
        this.postInteractionActivity.searchTabLayout.setVisibility(View.GONE);
        // Every callback returns false. A cancelled animation leaves the tabs visible.
        return false;
    }

    @Override
    public boolean onAnimationCancel(View target)
    {
        return false;
    }

    @Override
    public boolean onAnimationStart(View target)
    {
        return false;
    }
}
