/*
 * Wraps an avatar fragment's reload call as a Runnable so it can be passed to anything that runs
 * one.
 */
package app.social.ui;

class ReloadRunnable implements Runnable {
    final AvatarFragment fragment;

    ReloadRunnable(AvatarFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.reload();
    }
}
