package gov.ny.thruway.nysta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import app.camera.ui.CameraViewHolder;
import app.camera.ui.VideoRecyclerAttachListener;
import app.camera.ui.VideoRecyclerPlayerListener;
import app.camera.ui.VideoRecyclerScrollListener;
import app.adapters.FavoriteCameraAdapter;
import app.adapters.VideoListAdapter;
import app.roads.data.RoadDatabase;
import app.model.service.CameraEntity;

/**
 * Plays one video at a time. The item is chosen from what is visible after scrolling, and
 * playingPosition tracks it.
 */
public class VideoRecyclerView extends RecyclerView {
    public Context context;

    // Ui components
    public PlayerView playerView;
    public ImageView thumbnail;
    public TextView messageText;
    public ProgressBar progressBar;
    public View itemView;
    public FrameLayout mediaContainer;

    // Storage of position and index of currently playing video item
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * NO_POSITION means nothing is playing. playAt compares against this to decide between toggling and
     * switching items.
     */
    public int playingPosition = NO_POSITION;
    public boolean playerAttached;

    // Provides access to, and facilitates playback of, media.
    public SimpleExoPlayer player;


    public VideoRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The constructor argument itself is still cast to Activity on Android R and later, so
        // there it must be an Activity.
        this.context = context.getApplicationContext();

        // Get the screen width and height in pixels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.view.WindowMetrics metrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            screenWidth  = bounds.width();
            screenHeight = bounds.height();
        } else {
            android.view.Display display = ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            android.graphics.Point point = new android.graphics.Point();
            display.getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        }

        // Create the player view
        playerView = new PlayerView(this.context, null);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

        // Create and initialize the player
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);

        player = builder.build();
        playerView.setUseController(false);
        playerView.setPlayer(player);

        addOnScrollListener(new VideoRecyclerScrollListener(this));

        addOnChildAttachStateChangeListener(new VideoRecyclerAttachListener(this));

        player.addListener(new VideoRecyclerPlayerListener(this));
    }

    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        // A null adapter fails both instanceof checks and throws.
        if (!(adapter instanceof VideoListAdapter) && !(adapter instanceof FavoriteCameraAdapter)) {
            throw new IllegalArgumentException("Adapter for VideoRecyclerView must be of type VideoAdapter or FavoriteVideoAdapter");
        }

        super.setAdapter(adapter);
    }

    // Returns the visible rectangle offset of a particular View in the RecyclerView.
    public final int getItemOffset(int index) {
        // index is an adapter position. Subtracting findFirstVisibleItemPosition() of the layout manager turns it into a
        // child index, and 0 is returned when no child is there.
        View view = this.getChildAt(index - ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition());

        if (view == null) {
            return 0;
        }

        // Gets the screen location of item in window coordinates
        int[] windowLocation = {0, 0};
        view.getLocationInWindow(windowLocation);

        // Example: item top at y=300 on a 2000-pixel-high screen gives 2000-300=1700. Top at
        // y=-200 with width 1080 gives -200+1080=880.
        return (0 > windowLocation[1]) ?
                windowLocation[1] + screenWidth :
                screenHeight - windowLocation[1];
    }

    // Play the video item with the larger visible offset, or the last item when fromEnd is set
    public void playVisibleItem(boolean fromEnd) {
        int firstVisibleItem = 0;
        int lastVisibleItem = 0;
        int visibleItem = 0;
        int firstVisibleItemOffset = 0;
        int lastVisibleItemOffset = 0;

        if (!fromEnd) {
            firstVisibleItem = ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
            lastVisibleItem = ((LinearLayoutManager) this.getLayoutManager()).findLastVisibleItemPosition();

            // Ensure that a maximum of two items are compared for visibility
            if ((lastVisibleItem - firstVisibleItem) > 1) lastVisibleItem = firstVisibleItem + 1;

            // Safeguard against invalid positions
            if (firstVisibleItem < 0 || lastVisibleItem < 0) return;

            if (firstVisibleItem == lastVisibleItem) {
                // Just set the visible item if there is only one visible item
                visibleItem = firstVisibleItem;
            } else {
                // Choose item in visible range with the larger offset
                firstVisibleItemOffset = getItemOffset(firstVisibleItem);
                lastVisibleItemOffset = getItemOffset(lastVisibleItem);
                // Equal offsets favour the first item.
                if (firstVisibleItemOffset == lastVisibleItemOffset) {
                    visibleItem = firstVisibleItem;
                } else {
                    visibleItem = (firstVisibleItemOffset > lastVisibleItemOffset) ?
                            firstVisibleItem : lastVisibleItem;
                }
            }
        } else {
            // When all relevant items are removed,
            // attempt to play last item in adapter
            if (this.getAdapter() == null) return;
            // With an empty adapter this is -1.
            visibleItem = this.getAdapter().getItemCount() - 1;
        }

        this.playAt(visibleItem, false);
    }

    /**
     * Each call first resets the overlay to thumbnail-only. Asking for the index already playing
     * only calls player.setPlayWhenReady with the negation of getPlayWhenReady(), and only when playerControl is true.
     */
    public void playAt(final int position, boolean playerControl) {

        if (thumbnail != null) thumbnail.setVisibility(VISIBLE);
        if (messageText != null) messageText.setVisibility(GONE);
        if (progressBar != null) progressBar.setVisibility(GONE);

        // Toggle playback when the requested item is already playing
        if (position == playingPosition) {
            if (player != null && playerControl) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
            return;
        }

        // This is recorded before the view lookup. So every early return below leaves it set,
        // except the missing-child and missing-holder cases, and a repeat call with the same index
        // takes the toggle branch.
        playingPosition = position;

        if (playerView == null) return;

        playerView.setVisibility(INVISIBLE);
        detachPlayer(playerView);

        // Grab the CameraViewHolder from the view holder pattern
        int relativePosition = position - ((LinearLayoutManager) this.getLayoutManager()).findFirstVisibleItemPosition();
        View child = this.getChildAt(relativePosition);

        if (null == child) { playingPosition = NO_POSITION; return; }

        // The holder is read from the view tag, so the adapter must store it there.
        CameraViewHolder holder = (CameraViewHolder) child.getTag();

        // No view holder is attached to the child
        if (holder == null) {
            playingPosition = NO_POSITION;
            return;
        }

        // Set the ui components of this CameraViewHolder into a player container
        thumbnail = holder.thumbnail;
        messageText = holder.noVideoText;
        progressBar = holder.progressBar;
        itemView = holder.itemView;
        mediaContainer = itemView.findViewById(R.id.media_container);
        playerView.setPlayer(player);

        // Look up the camera for this position
        FavoriteCameraAdapter adapter = (FavoriteCameraAdapter) this.getAdapter();
        if (null == adapter) return;
        String currentId = adapter.favorites.get(position);

        if (currentId == null) return;

        RoadDatabase db = RoadDatabase.getInstance(context);
        CameraEntity currentCamera = db.getCamera(currentId);
        // Missing or inactive cameras, and cameras without a video URL, show the no-video message.
        if (currentCamera == null || !currentCamera.isActive()) {
            showFallback();
            return;
        }
        String videoUrl = currentCamera.videoUrl;

        if (videoUrl == null) {
            showFallback();
            return;
        }

        player.setMediaItem(MediaItem.fromUri(videoUrl));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    // Remove the player view from its parent
    public final void detachPlayer(@NonNull PlayerView playerView) {
        ViewGroup vParent = (ViewGroup) playerView.getParent();

        if (vParent == null) {
            return;
        }

        int index = vParent.indexOfChild(playerView);
        if (index >= 0) {
            vParent.removeViewAt(index);
            playerAttached = false;
            itemView.setOnClickListener(null);
        }
    }

    // Show the no-video message in the case of playback failure
    public final void showFallback() {
        if (playerAttached) detachPlayer(playerView);
        if (progressBar != null) progressBar.setVisibility(GONE);
        playerView.setVisibility(INVISIBLE);
        thumbnail.setVisibility(INVISIBLE);
        messageText.setVisibility(VISIBLE);
    }
}
