/*
 * Plays muted video for one item at a time by moving a single shared PlayerView and
 * SimpleExoPlayer between the items of a RecyclerView. The constructor builds and mutes the player
 * and registers the child-attach and player listeners. playItem detaches the view and loads the
 * holder at the given position into the view fields. It then resolves the camera through the
 * adapter and RoadDatabase, and either loads its video URL or calls showFallback. detachPlayer and
 * showFallback act on the fields that playItem last set, so playItem must have bound a holder
 * before showFallback runs.
 */
package gov.ny.thruway.nysta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import app.camera.ui.VideoPageViewHolder;
import app.mobile.client.main.VideoPageCallback;
import app.camera.ui.VideoPagerChildListener;
import app.camera.ui.VideoPagerListener;
import app.adapters.VideoListAdapter;
import app.roads.data.RoadDatabase;
import app.model.service.CameraEntity;

/**
 * Keeps one PlayerView and one SimpleExoPlayer for every item; playItem reattaches them to the item at the
 * requested position instead of giving each item its own player.
 */
public class VideoPager extends RecyclerView implements VideoPageCallback {

    /**
     * Holds the application context rather than the one passed in, and playItem uses it for the
     * RoadDatabase lookup.
     */
    public Context context;

    @Nullable
    public PlayerView playerView;

    @Nullable
    public SimpleExoPlayer player;

    /**
     * Views of whichever holder playItem last resolved. They stay null until its first successful
     * lookup, and showFallback needs thumbnail and messageText to be set.
     */
    public ImageView thumbnail;
    public TextView messageText;
    public ProgressBar progressBar;
    public View itemView;
    public FrameLayout mediaContainer;
    /**
     * Cleared by detachPlayer when it removes the view, and checked by showFallback before
     * detaching.
     */
    public boolean playerAttached;

    @Nullable
    public PlayerCallback callback;

    public VideoPager(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context.getApplicationContext();

        // Create the player view
        playerView = new PlayerView(this.context, null);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        // Create and initialize the player
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this.context);

        player = builder.build();
        playerView.setUseController(false);
        playerView.setPlayer(player);

        // Mute the player
        float volume = Util.constrainValue(0.0F, 0.0F, 1.0F);
        player.setVolume(volume);

        addOnChildAttachStateChangeListener(new VideoPagerChildListener(this));

        player.addListener(new VideoPagerListener(this));
    }

    /**
     * Only VideoListAdapter is accepted because playItem casts to it and reads cameraIds. A null
     * adapter also fails the instanceof check and throws.
     */
    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        if (!(adapter instanceof VideoListAdapter)) {
            throw new IllegalArgumentException("Adapter for VideoRecyclerView must be of type VideoAdapter");
        }

        super.setAdapter(adapter);
    }

    public void playItem(int position) {

        if (playerView == null) return;

        // The shared view is hidden and pulled out of its previous item before the next holder is
        // looked up, so it never stays visible in the old item.
        playerView.setVisibility(INVISIBLE);
        detachPlayer(playerView);

        // Returns null when the position is not laid out. The early return then leaves the view
        // detached and the fields pointing at the previous holder.
        VideoPageViewHolder holder = (VideoPageViewHolder) findViewHolderForAdapterPosition(position);

        if (holder == null) return;

        thumbnail = holder.thumbnail;
        messageText = holder.noVideoLabel;
        progressBar = holder.progressBar;
        itemView = holder.itemView;
        mediaContainer = itemView.findViewById(R.id.media_container);
        playerView.setPlayer(player);

        // setAdapter accepts only VideoListAdapter, so an adapter set through it passes this cast.
        VideoListAdapter adapter = (VideoListAdapter) this.getAdapter();
        if (null == adapter) return;
        String currentId = adapter.cameraIds.get(position);

        if (currentId == null) return;
        // The callback fires once an id is found, before the camera checks, so it also fires for
        // items that end in the fallback.
        if (callback != null) callback.onItemPlayed(position);

        RoadDatabase db = RoadDatabase.getInstance(context);
        CameraEntity currentCamera = db.getCamera(currentId);
        // A missing or inactive camera shows the no-video message instead of loading media.
        if (currentCamera == null || !currentCamera.isActive()) {
            showFallback();
            return;
        }
        String videoUrl = currentCamera.videoUrl;
        if (videoUrl == null) {
            showFallback();
            return;
        }

        if (progressBar != null) progressBar.setVisibility(VISIBLE);

        // The media item is set, then prepared, then played when ready, in that order.
        player.setMediaItem(MediaItem.fromUri(videoUrl));
        player.prepare();
        player.setPlayWhenReady(true);

    }

    /**
     * Removes the view by its index in its parent. A view with no parent is left as it is.
     */
    public final void detachPlayer(PlayerView playerView) {
        ViewGroup vParent = (ViewGroup) playerView.getParent();
        if (vParent == null) return;
        int index = vParent.indexOfChild(playerView);
        if (index >= 0) {
            vParent.removeViewAt(index);
            playerAttached = false;
        }
    }

    /**
     * Hides the progress bar, player and thumbnail, and shows only the message text.
     */
    public final void showFallback() {
        if (playerAttached) detachPlayer(playerView);
        if (progressBar != null) progressBar.setVisibility(GONE);
        playerView.setVisibility(INVISIBLE);
        thumbnail.setVisibility(INVISIBLE);
        messageText.setVisibility(VISIBLE);
    }

    /**
     * After this, playItem stops reporting played positions.
     */
    public void clearCallback() {
        callback = null;
    }

    public interface PlayerCallback {
        void onItemPlayed(int position);
    }
}
