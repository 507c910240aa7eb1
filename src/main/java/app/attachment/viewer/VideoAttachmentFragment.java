/*
 * Shows a video attachment in an ExoPlayer bound to the layout's PlayerView. The attachment
 * travels from newInstance through the fragment arguments to onCreateView, which creates the
 * player and prepares it with the attachment URL but does not start it. From then on only
 * playWhenReady changes: onStart, onStop and setUserVisibleHint share the started and
 * visibleToUser flags to pick between startPlayback and pausePlayback. onDestroyView releases the
 * player.
 */
package app.attachment.viewer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import zalnovel.model.Attachment;
import zalnovel.zema.R;

public class VideoAttachmentFragment extends AttachmentBaseFragment {

    /**
     * Written only by setUserVisibleHint, which may run before or after onStart; it is a boxed
     * Boolean, so the initial false matters.
     */
    private Boolean visibleToUser = false;
    private Boolean started = false;
    /**
     * Null until onCreateView runs, which is why pausePlayback and startPlayback check it before
     * touching it.
     */
    SimpleExoPlayer player;

    @NonNull
    public static VideoAttachmentFragment newInstance(@NonNull final Attachment attachment) {

        final Bundle arguments = new Bundle();
        // onCreateView reads the attachment back under this same key, so the two strings must
        // match.
        arguments.putParcelable("zalnovel.extras.ATTACHMENT", attachment);
        final VideoAttachmentFragment videoAttachmentFragment = new VideoAttachmentFragment();
        videoAttachmentFragment.setArguments(arguments);

        return videoAttachmentFragment;

    }

    private void pausePlayback() {

        if (player != null) {
            player.setPlayWhenReady(false);
        }

    }

    public void startPlayback() {

        if (player != null) {
            player.setPlayWhenReady(true);
        }

    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_video_attachment, container, false);
        final Attachment attachment = getArguments().getParcelable("zalnovel.extras.ATTACHMENT");

        final PlayerView playerView = view.findViewById(R.id.player_view);
        player = ExoPlayerFactory.newSimpleInstance(getContext());
        playerView.setPlayer(player);

        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "yourApplicationName"));

        final ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(attachment.getUrl()));
        // prepare only buffers the source; nothing plays until setPlayWhenReady(true) is called
        // through startPlayback.
        player.prepare(videoSource);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player belongs to this view, so it is released here; onCreateView builds a new one
        // when the view is recreated.
        player.release();
    }

    // Playback only runs while the fragment is both started and visible to the user
    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (visibleToUser && started)
            startPlayback();
        else
            pausePlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        pausePlayback();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Example: a pager sets the hint to true before onStart, so started is false and playback
        // pauses (a no-op while player is null); onStart then sees both flags true and starts it.
        visibleToUser = isVisibleToUser;
        if (started && visibleToUser)
            startPlayback();
        else
            pausePlayback();

    }

}
