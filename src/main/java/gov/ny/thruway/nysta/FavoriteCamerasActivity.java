package gov.ny.thruway.nysta;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavoriteCameraAdapter;
import app.camera.ui.CameraViewHolder;
import app.camera.ui.UndoFavoriteRemovalListener;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Displays a list of all the favorite cameras.
 */
public class FavoriteCamerasActivity
        extends AppCompatActivity
        implements FavoriteCameraAdapter.CameraRemoveListener,
        FavoriteCameraAdapter.FavoriteListener {

    // the recycler view and its associated empty state view
    public VideoRecyclerView recyclerView;
    public View emptyView;

    // the camera adapter
    public FavoriteCameraAdapter cameraAdapter;

    /**
     * Loads the layout of the activity, sets up a toolbar, and adds a LinearLayoutManager and adapter
     * to the recycler view. An OnGlobalLayoutListener is attached to the recycler view, so once it
     * is fully laid out, the onGlobalLayout() method is executed.
     *
     * @param savedInstanceState the bundle object retrieved from saved state
     * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
     * @see VideoRecyclerView#playVisibleItem(boolean)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_cameras);

        // sets up app bar toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // removes toolbar title
            actionBar.setHomeAsUpIndicator(0);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // queries the database for the list of favorite cameras
        RoadDatabase roadDatabase = Objects.requireNonNull(RoadDatabase.getInstance(this));
        ArrayList<String> favoriteCameraList = new ArrayList<>();

        // queries the database for a list of favorite cameras
        SQLiteDatabase database = roadDatabase.getReadableDatabase();
        // The join drops favorites with no matching CAMERAS row. Results are sorted by route, then
        // ID, and the CAMERA_ID alias is what getColumnIndex looks up below.
        String query = "SELECT C.CAMERA_ID CAMERA_ID " +
                "FROM FAVORITE_CAMERAS F " +
                "JOIN CAMERAS C " +
                "ON F.FAVORITE_CAMERA_ID=C.CAMERA_ID " +
                "ORDER BY C.ROUTE, C.CAMERA_ID;";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);

            // if the result of the query is not empty
            if (cursor.getCount() > 0) {

                // for every item in the result
                while (cursor.moveToNext()) {

                    // adds favorite camera ID to the list
                    String camera =
                            cursor.getString(cursor.getColumnIndex("CAMERA_ID"));
                    favoriteCameraList.add(camera);

                }
            }
        } catch (Exception e) {
            // On failure the list keeps whatever rows were read, possibly none, and the empty view
            // is shown.
            ErrorLogger.getInstance()
                    .logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        recyclerView =
                findViewById(R.id.list_cameras);

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        emptyView = findViewById(R.id.empty);

        cameraAdapter = new FavoriteCameraAdapter(
                this,
                favoriteCameraList,
                this,
                this);

        recyclerView.setAdapter(cameraAdapter);

        ViewTreeObserver observer = recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Global layout fires repeatedly, so the listener removes itself to run only once.
                // The argument is true when the list cannot scroll further down.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // starts playback once the list has been laid out
                recyclerView.playVisibleItem(!recyclerView.canScrollVertically(1));
            }
        });

        // Visibility is decided once, from the list loaded above.
        if (cameraAdapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the row's camera from the favorites when the overflow menu's remove item is chosen,
     * and offers an undo (UndoFavoriteRemovalListener puts it back).
     */
    @Override
    public boolean onMenuItemClick(CameraViewHolder viewHolder, MenuItem item) {
        int position = viewHolder.getAdapterPosition();
        if (item.getItemId() != R.id.action_remove_favorite || position == RecyclerView.NO_POSITION) {
            return false;
        }

        String cameraId = cameraAdapter.favorites.get(position);
        RoadDatabase.getInstance(this).toggleFavoriteCamera(cameraId);
        cameraAdapter.favorites.remove(position);
        cameraAdapter.notifyItemRemoved(position);

        if (cameraAdapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        Snackbar.make(findViewById(android.R.id.content), R.string.favorite_camera_removed, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new UndoFavoriteRemovalListener(this, cameraId, position))
                .show();
        return true;
    }

    /**
     * Frees up resources used by this activity, and the video recycler view one in particular
     */
    @Override
    public void onDestroy() {
        // The player and the playing item are cleared before super.onDestroy, so the view holds no
        // reference afterwards. The null checks cover a destroy before onCreate finished.
        if (recyclerView != null) {
            SimpleExoPlayer player = recyclerView.player;
            if (player != null) {
                player.release();
                recyclerView.player = null;
            }
            recyclerView.itemView = null;
        }

        super.onDestroy();
    }
}
