/*
 * Shows traffic camera video for one route at a time, using a route dropdown, a camera dropdown
 * and a horizontal snapping pager over that route's cameras. onCreate reads a camera id from the
 * intent or saved state, finds the views and calls loadRoutes, which fills the route list from the
 * local road database and picks a starting camera; loadCameras then fills the camera list and
 * pager for one route. selectedCameraId is the shared state: dropdown picks, pager swipes and the
 * saved state all write it, and the last camera played is also kept in default shared preferences.
 * A broadcast receiver hides the first-load spinner and rebuilds the routes when the data load
 * finishes.
 */
package gov.ny.thruway.nysta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import app.core.common.shared.SnapOnScrollListener;
import app.adapters.RadioListAdapter;
import app.adapters.VideoListAdapter;
import app.roads.data.RoadDatabase;
import app.model.service.CameraEntity;
import app.util.ErrorLogger;
import app.option.picker.Option;

import gov.ny.thruway.nysta.select_view.SelectViewLayout;

import java.util.ArrayList;

public class CameraActivity extends AppCompatActivity
{
    /**
     * Camera id currently chosen; null means none yet. It is set from the intent extra, saved
     * state, stored preference, dropdown picks and pager swipes, and loadRoutes and loadCameras
     * read it to decide what to show.
     */
    public String selectedCameraId = null;
    public ArrayList<Option> routeOptions = new ArrayList<>();
    /**
     * cameraOptions and cameraIds are filled together in loadCameras in the same order, so index i
     * in either list matches pager position i; the pager callback relies on that.
     */
    public ArrayList<Option> cameraOptions = new ArrayList<>();
    public ArrayList<String> cameraIds = new ArrayList<>();
    public SelectViewLayout routeDropdown;
    public SelectViewLayout cameraDropdown;
    public VideoPager imagePager;
    public VideoListAdapter imageAdapter;
    public ProgressBar progressBar;
    /**
     * Registered in onStart and unregistered in onDestroy.
     */
    public LoadStatusReceiver loadReceiver = new LoadStatusReceiver();

    // Update UI on dataset load status change
    public class LoadStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra reads as 0, which falls into the case that does nothing.
            int loadStatus = intent.getIntExtra("LOAD_STATUS", 0);
            switch(loadStatus)
            {
                case 0:
                    break;
                // Load finished: the spinner and the touch block are removed only if the spinner
                // was showing, then the route list is rebuilt from the fresh data.
                case 1:
                    if(progressBar.isShown())
                    {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    loadRoutes();
                    break;
                case 3: // no connection: ends the wait the same way as an error
                // Statuses 2 and 3 only end the wait; routes are not reloaded, so the dropdowns
                // keep whatever onCreate loaded.
                case 2:
                    String message = intent.getStringExtra("ERROR_MESSAGE");
                    if(progressBar.isShown())
                    {
                        progressBar.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                    break;
            }
        }
    }

    //Pager listener
    public VideoPager.PlayerCallback pageListener = new VideoPager.PlayerCallback()
    {
        @Override
        public void onItemPlayed(int position)
        {
            // A swipe moves the camera dropdown with the pager.
            selectedCameraId = cameraIds.get(position);
            // Stored so loadRoutes can reopen this camera later when no id is passed in.
            PreferenceManager.getDefaultSharedPreferences(CameraActivity.this).edit().putString("LastTrafficCameraViewed", selectedCameraId).apply();
            cameraDropdown.setSelectedOption(cameraOptions.get(position));
        }
    };

    // Set up receiver and filter to listen for load updates
    @Override
    public void onStart()
    {
        // Only START_LOAD and FINISH_LOAD broadcasts reach the receiver; the status travels in the
        // LOAD_STATUS extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("START_LOAD");
        filter.addAction("FINISH_LOAD");
        registerReceiver(loadReceiver, filter);
        super.onStart();
    }

    // Remove the receiver and release the pager's player
    @Override
    public void onDestroy()
    {
        unregisterReceiver(loadReceiver);
        // The player is released before its field is nulled, since once nulled no reference would
        // be left to release it.
        VideoPager pager = imagePager;
        if(pager.player != null)
        {
            pager.player.release();
            pager.player = null;
        }
        pager.itemView = null;
        imagePager.clearCallback();
        super.onDestroy();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
    }
    
    public final void loadRoutes()
    {
        // Both lists are cleared first because loadRoutes runs again after each finished load;
        // without this the options would repeat.
        routeOptions.clear();
        cameraOptions.clear();
        ArrayList<String> routes = new ArrayList<>();
        SQLiteDatabase db = RoadDatabase.getInstance(this).getReadableDatabase();
        Cursor cursor = null;
        try
        {
            // DISTINCT lists each route once even though many cameras share it.
            cursor = db.rawQuery("SELECT DISTINCT ROUTE FROM CAMERAS;", null);
            while(cursor.moveToNext())
            {
                routes.add(cursor.getString(cursor.getColumnIndex("ROUTE")));
            }
        }
        catch(Exception ex)
        {
            // On a query failure the routes read so far are still used, so the dropdown may be
            // empty or partial.
            ErrorLogger.getInstance().logException(ex);
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        for(String r: routes)
        {
            Option option = new Option(r,r);
            routeOptions.add(option);
        }
        RadioListAdapter routeAdapter = new RadioListAdapter(CameraActivity.this, routeOptions);
        routeDropdown.setListAdapter(routeAdapter);
        // Picking a route clears the selection before loading, so loadCameras falls through to
        // selectDefaultCamera and starts on that route's first camera.
        routeDropdown.setOnItemSelectedListener(new SelectViewLayout.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position)
            {
                selectedCameraId = null;
                loadCameras(routeOptions.get(position).name);
            }
        });

        // Check if a camera was already selected, from the intent or the saved state.
        if(selectedCameraId != null)
        {
            // If the id matches no camera, or its route is not in the list, nothing is loaded and
            // the camera dropdown and pager keep their earlier contents.
            CameraEntity cameraEntity = RoadDatabase.getInstance(this).getCamera(selectedCameraId);
            if(cameraEntity != null)
            {
                String route = cameraEntity.route;
                Option routeOption = routeDropdown.findOptionByValue(route);
                if(routeOption != null)
                {
                    routeDropdown.setSelectedOption(routeOption);
                    loadCameras(route);
                }
            }
        }
        else
        {
            //otherwise use the last camera viewed, or else the first favorite camera
            String lastCameraViewedId = PreferenceManager.getDefaultSharedPreferences(this).getString("LastTrafficCameraViewed", null);
            CameraEntity cameraEntity = null;
            // A stored last-viewed id takes priority; favorites are read only when no id was ever
            // stored, not when the stored id no longer finds a camera.
            if(lastCameraViewedId != null)
            {
                cameraEntity = RoadDatabase.getInstance(this).getCamera(lastCameraViewedId);
            }
            else
            {
                ArrayList<CameraEntity> cameras = new ArrayList<>();
                SQLiteDatabase favoritesDb = RoadDatabase.getInstance(this).getReadableDatabase();
                Cursor favoritesCursor = null;
                try
                {
                    // Ordered by route and then camera id, so the chosen favorite is the first
                    // camera id on the first route in that sort order.
                    favoritesCursor = favoritesDb.rawQuery("SELECT C.CAMERA_ID CAMERA_ID,C.CAMERA_DESC CAMERA_DESC,C.VIDEO_URL VIDEO_URL,C.ACTIVE ACTIVE,C.DIRECTION_DESC DIRECTION_DESC,C.ROUTE ROUTE,C.GROUP_ID GROUP_ID,C.MILEPOST MILEPOST,C.LATITUDE LATITUDE,C.LONGITUDE LONGITUDE,C.CAMERA_LAST_UPDATED CAMERA_LAST_UPDATED FROM FAVORITE_CAMERAS F JOIN CAMERAS C ON F.FAVORITE_CAMERA_ID=C.CAMERA_ID ORDER BY C.ROUTE, C.CAMERA_ID;", null);
                    if(favoritesCursor.getCount() > 0)
                    {
                        while(favoritesCursor.moveToNext())
                        {
                            String id = favoritesCursor.getString(favoritesCursor.getColumnIndex("CAMERA_ID"));
                            String description = favoritesCursor.getString(favoritesCursor.getColumnIndex("CAMERA_DESC"));
                            String videoUrl = favoritesCursor.getString(favoritesCursor.getColumnIndex("VIDEO_URL"));
                            String active = favoritesCursor.getString(favoritesCursor.getColumnIndex("ACTIVE"));
                            String directionDescription = favoritesCursor.getString(favoritesCursor.getColumnIndex("DIRECTION_DESC"));
                            String route = favoritesCursor.getString(favoritesCursor.getColumnIndex("ROUTE"));
                            String groupId = favoritesCursor.getString(favoritesCursor.getColumnIndex("GROUP_ID"));
                            double milepost = favoritesCursor.getDouble(favoritesCursor.getColumnIndex("MILEPOST"));
                            double latitude = favoritesCursor.getDouble(favoritesCursor.getColumnIndex("LATITUDE"));
                            double longitude = favoritesCursor.getDouble(favoritesCursor.getColumnIndex("LONGITUDE"));
                            long lastUpdated = favoritesCursor.getLong(favoritesCursor.getColumnIndex("CAMERA_LAST_UPDATED"));
                            cameras.add(new CameraEntity(id, description, videoUrl, active, directionDescription, route,
                                    groupId, milepost, latitude, longitude, lastUpdated));
                        }
                    }
                }
                catch(Exception ex)
                {
                    ErrorLogger.getInstance().logException(ex);
                }
                finally
                {
                    if(favoritesCursor != null && !favoritesCursor.isClosed())
                    {
                        favoritesCursor.close();
                    }
                }
                if(cameras.size() > 0)
                {
                    // Only the first row is used; the other favorites are read but not chosen.
                    cameraEntity = cameras.get(0);
                }
            }

            if(cameraEntity != null)
            {
                String route = cameraEntity.route;
                Option routeOption = routeDropdown.findOptionByValue(route);
                if(routeOption != null)
                {
                    // The id is set only once its route is found; otherwise selectedCameraId stays
                    // null and no route is loaded.
                    selectedCameraId = cameraEntity.cameraId;
                    routeDropdown.setSelectedOption(routeOption);
                    loadCameras(route);
                }
            }
        }
    }

    public void loadCameras(String route)
    {
        // Clearing here keeps the dropdown options in step with cameraIds, which is cleared after
        // the query.
        cameraOptions.clear();
        ArrayList<CameraEntity> cameraEntities = new ArrayList<>();
        SQLiteDatabase db = RoadDatabase.getInstance(this).getReadableDatabase();
        Cursor cursor = null;
        try
        {
            // String.valueOf turns a null route into the text "null", which matches only a route
            // stored under that literal name.
            cursor = db.rawQuery("SELECT * FROM CAMERAS WHERE ROUTE = ? ORDER BY CAMERA_ID;", new String[]{String.valueOf(route)});
            while(cursor.moveToNext())
            {
                String id = cursor.getString(cursor.getColumnIndex("CAMERA_ID"));
                String description = cursor.getString(cursor.getColumnIndex("CAMERA_DESC"));
                String videoUrl = cursor.getString(cursor.getColumnIndex("VIDEO_URL"));
                String active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                String directionDescription = cursor.getString(cursor.getColumnIndex("DIRECTION_DESC"));
                String cameraRoute = cursor.getString(cursor.getColumnIndex("ROUTE"));
                String groupId = cursor.getString(cursor.getColumnIndex("GROUP_ID"));
                double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                long lastUpdated = cursor.getLong(cursor.getColumnIndex("CAMERA_LAST_UPDATED"));
                cameraEntities.add(new CameraEntity(id, description, videoUrl, active, directionDescription,
                        cameraRoute, groupId, milepost, latitude, longitude, lastUpdated));
            }
        }
        catch(Exception ex)
        {
            ErrorLogger.getInstance().logException(ex);
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        cameraIds.clear();
        for(CameraEntity entity: cameraEntities)
        {
            cameraIds.add(entity.cameraId);
            Option cameraOption = new Option(entity.description, entity.cameraId);
            cameraOptions.add(cameraOption);
        }
        // A new pager adapter, camera adapter and listener are set on every call, replacing those
        // of the previous route.
        imageAdapter = new VideoListAdapter(this,cameraIds);
        imagePager.setAdapter(imageAdapter);
        imagePager.callback = pageListener;
        RadioListAdapter cameraAdapter = new RadioListAdapter(CameraActivity.this, cameraOptions);
        cameraDropdown.setListAdapter(cameraAdapter);
        cameraDropdown.setOnItemSelectedListener(new SelectViewLayout.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int position)
            {
                selectedCameraId = cameraOptions.get(position).name;
                // The id is looked up in the adapter's list, which holds the same ids in the same
                // order as cameraOptions.
                int pos = imageAdapter.cameraIds.indexOf(selectedCameraId);
                imagePager.smoothScrollToPosition(pos);
            }
        });


        if(selectedCameraId != null)
        {
            //Select the camera id that was selected before or
            //the last camera viewed
            final Option cameraOption = cameraDropdown.findOptionByValue(selectedCameraId);

            // When the remembered id is not on this route, for example a stale saved id,
            // selectDefaultCamera starts at the first camera instead.
            if(cameraOption != null)
            {
                cameraDropdown.setSelectedOption(cameraOption);
                final int position = imageAdapter.cameraIds.indexOf(selectedCameraId);
                // scrollToPosition jumps without animation; playback waits for the layout listener
                // because the item view may not exist until the pager has been laid out.
                imagePager.scrollToPosition(position);

                //run once the pager has been laid out
                ViewTreeObserver vto = imagePager.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {

                    @Override
                    public void onGlobalLayout()
                    {
                        // Removing the listener first makes it run once; otherwise every later
                        // layout pass would start playback again.
                        imagePager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        imagePager.playItem(position);
                    }
                });

            }
            else
            {
                selectDefaultCamera();
            }
        }
        else
        {
            selectDefaultCamera();
        }
    }

    public final void selectDefaultCamera()
    {
        // With an empty route, the selection is cleared and the dropdown is set to show nothing.
        if(cameraIds.size() > 0)
        {
            selectedCameraId = cameraIds.get(0);

            if(cameraOptions.size() > 0)
            {
                cameraDropdown.setSelectedOption(cameraOptions.get(0));
            }
        }
        else
        {
            selectedCameraId = null;
            cameraDropdown.setSelectedOption(null);
        }

        // loadCameras sets the adapter before calling this, so normally only the item count
        // matters; with zero cameras nothing scrolls or plays.
        if(imagePager.getAdapter() != null)
        {
            if(imagePager.getAdapter().getItemCount() > 0)
            {
                imagePager.smoothScrollToPosition(0);
                ViewTreeObserver vto = imagePager.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        imagePager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        imagePager.playItem(0);
                    }
                });

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Set up the toolbar as the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(0);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CameraActivity.this.finish();
            }
        });

        // Check if a camera id was passed with the intent.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            try
            {
                // getString returns null when the key is absent.
                selectedCameraId = bundle.getString("camera_id");
            }
            catch(Exception ex)
            {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        // Restore the camera id kept in onSaveInstanceState.
        if(savedInstanceState != null)
        {
            try
            {
                // The saved state is read after the intent, so after a restore it decides the
                // starting camera even if the intent carried another id.
                selectedCameraId = savedInstanceState.getString("camera_id");
            }
            catch(Exception ex)
            {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        progressBar = findViewById(R.id.progress_bar);
        // firstLoad counts as true when it has never been stored.
        boolean firstLoad = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("firstLoad",true);
        // On a first load while the data load runs, the spinner shows and the window ignores
        // touches until the receiver gets status 1 or 2 and clears the flag.
        if(firstLoad && ((TwyApp)getApplicationContext()).dataLoadRunning)
        {
            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        imagePager = findViewById(R.id.image_pager);
        LinearLayoutManager manager = new LinearLayoutManager(CameraActivity.this, LinearLayoutManager.HORIZONTAL, false);
        imagePager.setLayoutManager(manager);
        SnapHelper snapHelper = new PagerSnapHelper();
        imagePager.addOnScrollListener(new SnapOnScrollListener(snapHelper,SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, imagePager));
        // PagerSnapHelper makes the horizontal list settle on one camera per swipe, like a pager.
        snapHelper.attachToRecyclerView(imagePager);

        routeDropdown = findViewById(R.id.road_dropdown);
        cameraDropdown = findViewById(R.id.camera_dropdown);

        // Must come after the dropdowns and pager are found, since loadRoutes and loadCameras use
        // them directly.
        loadRoutes();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved so a recreated activity, for example after rotation, reopens the same camera.
        outState.putString("camera_id",selectedCameraId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if(id == R.id.action_favorites)
        {
            // Opens the favorites screen on top of this one; any other item goes to the default
            // handling below.
            Intent intent = new Intent(this,FavoriteCamerasActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
