/*
 * Tests the traffic camera and favourite camera screens against fixed road data: I-90 with cameras
 * C01, C02 and C04, and I-990 with one inactive camera. Screens are opened as a user would,
 * through the home button and the favourites menu item, and built from the intents those started.
 * Dropdowns are driven through the option dialog they open, and what plays is read from the
 * player's current media item. Favourites and the last camera viewed live in RoadDatabase, which
 * each test starts over.
 */
package gov.ny.thruway.nysta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.camera.ui.CameraViewHolder;
import app.camera.ui.VideoPageViewHolder;
import app.option.picker.OptionDialog;
import app.roads.data.RoadDatabase;
import gov.ny.thruway.nysta.select_view.SelectViewLayout;

/** Traffic cameras (CameraActivity) and favourite cameras (FavoriteCamerasActivity), on the stub's camera feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CamerasTest {
    /**
     * Expected video URLs are this prefix plus the camera id and ".mp4"; for example, C01 gives
     * the prefix followed by "C01.mp4".
     */
    private static final String VIDEO = "https://www.roadfeeds.example/video/";

    @Before
    public void freshDatabase() {
        // Clears the cached static database, so a database tied to an earlier test's application
        // is not reused and favourites from one test never show up in another.
        RoadDatabase.instance = null;
    }

    @Test
    public void trafficCamerasPlayTheChosenRoadsFirstCameraMuted() throws Exception {
        Host.loadRoadData();
        CameraActivity activity = openCameras();

        pick(activity, activity.routeDropdown, "I-90");

        assertEquals("I-90", activity.routeDropdown.editText.getText().toString());
        assertEquals("Exit 22 Birch Hollow", activity.cameraDropdown.editText.getText().toString());
        VideoPager pager = activity.imagePager;
        // Three pages, one for each I-90 camera: C01, C02 and C04.
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(VIDEO + "C01.mp4", playing(pager));
        // A volume of 0 means the video starts muted.
        assertEquals(0f, pager.player.getVolume(), 0f);
        View noVideo = page(pager, 0).noVideoLabel;
        // The label is polled for, since it does not show right after the pick.
        Host.runUntil(() -> noVideo.getVisibility() == View.VISIBLE);
        assertEquals("Video is not available", ((TextView) noVideo).getText().toString());
    }

    @Test
    public void pickingACameraOrSwipingMovesThePagerAndTheDropdownTogether() throws Exception {
        Host.loadRoadData();
        CameraActivity activity = openCameras();
        pick(activity, activity.routeDropdown, "I-90");
        VideoPager pager = activity.imagePager;

        // The player changes video asynchronously, so the checks poll with runUntil instead of
        // asserting at once.
        pick(activity, activity.cameraDropdown, "Exit 24 Dunmore");
        Host.runUntil(() -> (VIDEO + "C02.mp4").equals(playing(pager)));
        assertEquals("Exit 24 Dunmore", activity.cameraDropdown.editText.getText().toString());

        // From page 1 (C02), a swipe left moves to page 2 (C04), and the dropdown follows the
        // pager.
        swipeLeft(pager);
        Host.runUntil(() -> (VIDEO + "C04.mp4").equals(playing(pager)));
        assertEquals("Eastfield Toll Barrier", page(pager, 2).descriptionText.getText().toString());
        assertEquals("Eastfield Toll Barrier", activity.cameraDropdown.editText.getText().toString());

        // Opened again, the screen shows the last camera viewed.
        CameraActivity reopened = openCameras();
        assertEquals("Eastfield Toll Barrier", reopened.cameraDropdown.editText.getText().toString());
        Host.runUntil(() -> (VIDEO + "C04.mp4").equals(playing(reopened.imagePager)));
    }

    @Test
    public void aRoadPickedAfterTheScreenTurnsSetsTheRoadDropdown() throws Exception {
        Host.loadRoadData();
        ActivityController<CameraActivity> cameras = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().visible();
        // Opens the route dialog before the screen is recreated, so the dialog must work with the
        // new activity's dropdown; choose finds it again by its tag.
        cameras.get().routeDropdown.editText.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        cameras.recreate();
        choose(cameras.get(), cameras.get().routeDropdown, "I-90");
        assertEquals("I-90", cameras.get().routeDropdown.editText.getText().toString());
    }

    @Test
    public void theStarTogglesTheFavouriteAndItsIcon() throws Exception {
        Host.loadRoadData();
        CameraActivity activity = openCameras();
        pick(activity, activity.routeDropdown, "I-90");
        ImageView star = page(activity.imagePager, 0).favoriteIcon;
        RoadDatabase db = RoadDatabase.getInstance(activity);

        // Each tap flips the favourite in the database and swaps the icon between the filled and
        // outlined star.
        star.performClick();
        assertTrue(db.isFavoriteCamera("C01"));
        assertEquals(R.drawable.ic_star_blue_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertFalse(db.isFavoriteCamera("C01"));
        assertEquals(R.drawable.ic_star_border_blue_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFinishedDataLoadHidesTheProgressAndListsTheRoads() throws Exception {
        // The home screen's data load has begun (DataLoadService sets this first) but not finished.
        ((TwyApp) RuntimeEnvironment.getApplication()).dataLoadRunning = true;
        CameraActivity activity = openCameras();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // No roads are listed before the load finishes.
        assertEquals(0, activity.routeDropdown.listAdapter.getItemCount());

        Host.loadRoadData();

        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // The not-touchable window flag must be cleared once the load finishes, or the screen
        // would ignore taps.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Two roads: I-90 and I-990.
        assertEquals(2, activity.routeDropdown.listAdapter.getItemCount());
    }

    @Test
    public void theFirstFavouriteIsChosenWhenTheScreenOpens() throws Exception {
        Host.loadRoadData();
        // With C04 as the only favourite, the screen opens on its road and camera instead of the
        // first camera of a road.
        RoadDatabase.getInstance(RuntimeEnvironment.getApplication()).toggleFavoriteCamera("C04");

        CameraActivity activity = openCameras();

        assertEquals("I-90", activity.routeDropdown.editText.getText().toString());
        assertEquals("Eastfield Toll Barrier", activity.cameraDropdown.editText.getText().toString());
        Host.runUntil(() -> (VIDEO + "C04.mp4").equals(playing(activity.imagePager)));
    }

    @Test
    public void anInactiveCameraShowsTheFallbackWithoutPlaying() throws Exception {
        Host.loadRoadData();
        CameraActivity activity = openCameras();

        pick(activity, activity.routeDropdown, "I-990");

        assertEquals("Exit S2 Glen Lake", activity.cameraDropdown.editText.getText().toString());
        assertEquals(View.VISIBLE, page(activity.imagePager, 0).noVideoLabel.getVisibility());
        // null means no media item was set, so nothing was asked to play.
        assertNull(playing(activity.imagePager));
    }

    @Test
    public void favouritesPlayTheMostVisibleAndATapPlaysOrPauses() throws Exception {
        Host.loadRoadData();
        favourite("C01", "C02", "C04");
        FavoriteCamerasActivity activity = openFavourites();
        VideoRecyclerView list = activity.recyclerView;

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Exit 22 Birch Hollow", row(list, 0).descriptionText.getText().toString());
        // The first row plays by itself; tapping row 1's thumbnail switches to C02 and plays it,
        // and a second tap pauses it.
        assertEquals(VIDEO + "C01.mp4", playing(list.player));
        Host.runUntil(() -> row(list, 0).noVideoText.getVisibility() == View.VISIBLE);

        row(list, 1).thumbnail.performClick();
        assertEquals(VIDEO + "C02.mp4", playing(list.player));
        assertTrue(list.player.getPlayWhenReady());
        row(list, 1).thumbnail.performClick();
        assertFalse(list.player.getPlayWhenReady());
    }

    @Test
    public void removeTakesTheCameraOutAndUndoPutsItBackInPlace() throws Exception {
        Host.loadRoadData();
        favourite("C01", "C02", "C04");
        FavoriteCamerasActivity activity = openFavourites();
        RoadDatabase db = RoadDatabase.getInstance(activity);

        row(activity.recyclerView, 1).overflowButton.performClick();
        // Item 0 of the row's overflow menu removes the camera.
        chooseFromPopup(activity, 0);

        assertFalse(db.isFavoriteCamera("C02"));
        assertEquals(List.of("C01", "C04"), activity.cameraAdapter.favorites);
        TextView undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Undo", undo.getText().toString());

        undo.performClick();
        assertTrue(db.isFavoriteCamera("C02"));
        // Undo puts C02 back between C01 and C04, not at the end.
        assertEquals(List.of("C01", "C02", "C04"), activity.cameraAdapter.favorites);
    }

    @Test
    public void withNoFavouritesTheEmptyViewShows() throws Exception {
        Host.loadRoadData();
        FavoriteCamerasActivity activity = openFavourites();

        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
    }

    /** The home screen's traffic cameras button, then the screen it starts. */
    private static CameraActivity openCameras() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.traffic_cameras_button).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped, as when another screen covers it, but not destroyed.
        home.pause().stop();
        // Built from the captured intent, so the camera screen gets exactly the extras that home
        // sent.
        return Robolectric.buildActivity(CameraActivity.class, started).setup().visible().get();
    }

    /** The cameras screen's favourites menu item, then the screen it starts. */
    private static FavoriteCamerasActivity openFavourites() {
        CameraActivity cameras = openCameras();
        shadowOf(cameras).clickMenuItem(R.id.action_favorites);
        Intent started = shadowOf(cameras).getNextStartedActivity();
        return Robolectric.buildActivity(FavoriteCamerasActivity.class, started).setup().visible().get();
    }

    /**
     * Each id is toggled, so it must not be a favourite yet; an id given twice would end up not
     * being a favourite.
     */
    private static void favourite(String... cameraIds) {
        for (String id : cameraIds) {
            RoadDatabase.getInstance(RuntimeEnvironment.getApplication()).toggleFavoriteCamera(id);
        }
    }

    /** Opens the dropdown's dialog and taps the row with the given text. */
    private static void pick(FragmentActivity activity, SelectViewLayout dropdown, String text) {
        dropdown.editText.performClick();
        choose(activity, dropdown, text);
    }

    /** Taps the row with the given text in the dropdown's open dialog. */
    private static void choose(FragmentActivity activity, SelectViewLayout dropdown, String text) {
        // Idling first lets the dialog fragment's transaction run, so the dialog can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by "selectViewDialog" plus the dropdown's view id.
        OptionDialog dialog = (OptionDialog) activity.getSupportFragmentManager().findFragmentByTag("selectViewDialog" + dropdown.getId());
        RecyclerView list = dialog.recyclerView;
        // Only rows laid out as children are searched, so the text must be on a row the dialog
        // currently shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text);
            if (label.getText().toString().equals(text)) {
                label.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Chooses an item of the popup menu shown last. */
    private static void chooseFromPopup(FragmentActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The window added last is taken to be the popup menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        // Clicks by position with no row view, using the position as the item id.
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first; returns the first ListView found, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A horizontal fling across most of the view, right to left. */
    private static void swipeLeft(View view) {
        // Goes down at 90% of the width, makes ten moves of 7% each 10 ms apart, and comes up at
        // 20% after 110 ms; for a width of 1000 that runs from x 900 to 200 in 110 ms.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.9f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * view.getWidth() * 0.07f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - view.getWidth() * 0.7f, y, 0));
    }

    /**
     * Returns null for a position that is not laid out.
     */
    private static VideoPageViewHolder page(VideoPager pager, int position) {
        return (VideoPageViewHolder) pager.findViewHolderForAdapterPosition(position);
    }

    private static CameraViewHolder row(VideoRecyclerView list, int position) {
        return (CameraViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static String playing(VideoPager pager) {
        return playing(pager.player);
    }

    /**
     * null when no media item is set; otherwise the item's URI as text.
     */
    private static String playing(com.google.android.exoplayer2.Player player) {
        return player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }
}
