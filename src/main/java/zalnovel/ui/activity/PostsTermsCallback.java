/*
 * Terms callback for the posts screen. When terms must be accepted, it opens the acceptance screen
 * with the terms in an extra and waits for its result.
 */
package zalnovel.ui.activity;

import android.content.Intent;

import zalnovel.model.Terms;

class PostsTermsCallback implements AcceptTermsActivity.TermsListener
{

    final PostsActivity postsActivity;

    PostsTermsCallback(PostsActivity postsActivity)
    {
        this.postsActivity = postsActivity;
    }

    @Override
    public void onNoTermsRequired() {
        //do nothing
    }

    @Override
    public void onTermsRequired(Terms terms) {
        Intent intent = new Intent(postsActivity, AcceptTermsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.zalnovel.AcceptTermsActivity", terms);
        // Request code 2 is the code the posts activity gets back with the acceptance result.
        postsActivity.startActivityForResult(intent, 2);
    }
}
