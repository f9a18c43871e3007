/*
 * Camera card that restores a CameraRecord from saved state, binds its description and direction,
 * and then either shows the no-video text or streams videoUrl through an ExoPlayer with its
 * controls hidden. A player listener switches between the video and the fallback text as playback
 * becomes ready or fails. After the first layout pass, the card height is reported once through
 * onHeightKnown. onSaveInstanceState writes the five keys that onCreateView reads back.
 */
package app.map.info;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import app.sync.records.CameraRecord;

import gov.ny.thruway.nysta.R;

/**
 * Camera card that plays the site's video stream or shows the no-video text. The layout listener
 * and the player stay referenced so onDestroyView can detach and stop them.
 */
public class CameraInfoFragment extends BaseMapInfoFragment {
    /**
     * The card's root view group. Its name matches the onCreateView parameter, so that method uses
     * this.container to reach the field.
     */
    public ViewGroup container;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public PlayerView playerView;
    public TextView noVideoView;
    /**
     * Source of the card's text and stream. It is replaced by a record rebuilt from saved state
     * whenever a saved Bundle exists.
     */
    public CameraRecord camera;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.map_info_camera, container, false);
        if (savedInstanceState != null) {
            String id = savedInstanceState.getString("id");
            String desc = savedInstanceState.getString("desc");
            String videoUrl = savedInstanceState.getString("videourl");
            boolean isActive = savedInstanceState.getBoolean("isActive");
            String direction = savedInstanceState.getString("direction");
            camera = new CameraRecord(id, desc, videoUrl, isActive, direction);
        }

        if (camera != null) {
            this.container = layout.findViewById(R.id.container);
            playerView = layout.findViewById(R.id.video);
            noVideoView = layout.findViewById(R.id.no_video);

            // Kept in layoutListener so onDestroyView can remove it if the first layout never came.
            this.container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before reporting the height, so onHeightKnown
                    // runs only for the first layout.
                    CameraInfoFragment.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(CameraInfoFragment.this.container.getHeight());
                }
            });
            // consumes taps on the card
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            TextView title = layout.findViewById(R.id.title);
            TextView shortDesc = layout.findViewById(R.id.short_desc);
            title.setText(camera.desc);
            shortDesc.setText(camera.direction);

            // The fallback shows when the layout has no PlayerView, there is no URL, or the camera
            // is inactive. Returning here creates no player, so there is nothing for onDestroyView
            // to release.
            if (playerView == null || camera.videoUrl == null || !camera.isActive) {
                noVideoView.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.GONE);
                return layout;
            }

            Context context = requireContext();
            // the builder may only build once
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
            SimpleExoPlayer player = builder.build();
            // Controls are hidden so the card shows only the live picture.
            playerView.setUseController(false);
            playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(camera.videoUrl));
            // prepare starts loading the media, and setPlayWhenReady(true) makes playback begin as
            // soon as enough is buffered.
            player.prepare();
            player.setPlayWhenReady(true);
            player.addListener(new Player.Listener() {
                // Only STATE_READY hides the fallback text. Every other state leaves the visibility
                // unchanged.
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY) {
                        noVideoView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // An error shows the fallback text and hides the video. Nothing here switches
                    // them back, so the fallback stays until the view is created again.
                    noVideoView.setVisibility(View.VISIBLE);
                    CameraInfoFragment.this.playerView.setVisibility(View.GONE);
                }
            });
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        // The base class is told first, then the cleanup below runs.
        super.onDestroyView();
        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Runs one more global-layout dispatch for any listeners still registered on this tree,
        // after this card's own listener was taken off.
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        Player player = playerView.getPlayer();
        if (player != null) {
            // Releasing frees the player's decoder and network resources. The player must not be
            // used after this call.
            player.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key names must match those read in onCreateView.
        outState.putString("id", camera.id);
        outState.putString("desc", camera.desc);
        outState.putString("videourl", camera.videoUrl);
        outState.putBoolean("isActive", camera.isActive);
        outState.putString("direction", camera.direction);
    }
}
