/*
 * Serves as the app's home screen. It builds a navigation drawer of links and shows a pager of
 * messages that advances on its own, using road messages from the local database or, when there
 * are none, info messages filtered by time. It also loads a front image sized to its view, starts
 * background data and alert loads, and compares the installed version with the one Play reports.
 * onCreate sets up the views and the update check. onResume refreshes the stored timestamps,
 * starts the data load, builds the messages, starts alert polling and loads the image once the
 * view has been measured. onStart and onStop pair the receiver that rebuilds the messages when an
 * alert load reports status 1, and onPause stops polling and rotation. The fields frontImageWidth,
 * frontImageHeight and currentPage, and the "FrontImagesLastUpdate" preference, are shared across
 * these calls.
 */
package gov.ny.thruway.nysta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.camera.ui.InfoMessage;
import app.camera.ui.AppRequestBuilder;
import app.camera.ui.AppRequestManager;
import app.camera.ui.ImageLoadListener;
import app.camera.ui.MainActivityImageListener;
import app.camera.ui.RoadMessage;
import app.camera.ui.UrlClickListener;
import app.camera.ui.VersionCheckListener;
import app.camera.ui.VolleyErrorListener;
import app.adapters.DrawerAdapter;
import app.adapters.DrawerItem;
import app.adapters.ViewListPagerAdapter;
import app.roads.data.RoadDatabase;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.RequestBuilder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import gov.ny.thruway.nysta.services.AlertLoadService;
import gov.ny.thruway.nysta.services.DataLoadService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * Delay between alert-load attempts that AlertLoadRunnable posts to retryHandler: 5 minutes,
     * or 300000 ms.
     */
    public static final long RETRY_DELAY_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Set in the version check's onSuccess from Play's available version code. It is static, so
     * the value outlives any single activity instance.
     */
    public static long remoteVersionCode;
    /**
     * First set to the same value as remoteVersionCode, then overwritten with the installed
     * package's version. If that lookup throws, the two stay equal and no version-file request is
     * made.
     */
    public static long installedVersionCode;

    /**
     * requestUpdateIfAvailable starts an immediate update only when this is 2. This class reads it
     * but never assigns it.
     */
    public static int updateMode;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Both sizes stay 0 until the first global layout of frontImage records them. While either is
     * 0, preloading is skipped and loadFrontImageIntoView takes its fallback path.
     */
    public int frontImageWidth = 0;
    public int frontImageHeight = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. It
     * carries alertLoadRunnable's repeated posts.
     */
    public Handler retryHandler = new Handler();
    /**
     * Replaced as a whole by each loadMessages call rather than added to.
     */
    public ArrayList<RoadMessage> wumpMessages = new ArrayList<>();
    public ArrayList<InfoMessage> infoMessages = new ArrayList<>();
    public ViewListPagerAdapter messageAdapter;
    public ViewPager messagePager;
    public AlertReceiver alertReceiver;
    /**
     * Carries rotateRunnable. Posts are added by loadMessages and onPageSelected, and removed in
     * onPause and onDestroy.
     */
    public Handler rotateHandler = new Handler();
    /**
     * Index that the rotation advances from. loadMessages resets it to 0, rotateRunnable advances
     * it, and a user swipe moves it to the swiped page.
     */
    public int currentPage = 0;
    /**
     * True from the start of a user drag until the next page selection or idle state. It lets
     * onPageSelected tell swipes from automatic rotation.
     */
    public boolean pagerUserScrolling = false;
    /**
     * Kept across recreation through onSaveInstanceState and onRestoreInstanceState. When it is
     * null, loadFrontImageIntoView picks a new image URL instead.
     */
    public String preloadedImageUrl;
    public ImageView frontImage;
    public AppUpdateManager updateManager;

    /**
     * Runs once per post and does not repost itself. The next step comes from onPageSelected,
     * which setCurrentItem triggers only when the page actually changes. With a single page,
     * currentPage stays 0, the item does not change and rotation stops there.
     */
    public Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // The page index wraps to 0 after the last page shown. With 3 messages the
            // order is 0, 1, 2, 0.
            if(currentPage+1 >= messageAdapter.getCount()) {
                currentPage = 0;
            } else {
                currentPage++;
            }
            // Moving to a new item fires onPageSelected, which schedules the next rotation 5
            // seconds later. That is what keeps the loop going.
            messagePager.setCurrentItem(currentPage);
        }
    };

    /**
     * Reads the task through getResult, so the task must already have finished successfully. The
     * caller's success listener guarantees that.
     */
    public static void requestUpdateIfAvailable(MainActivity activity, AppUpdateManager updateManager, Task<AppUpdateInfo> updateItem) {
        // Any mode other than 2 makes this method do nothing.
        if (updateMode == 2) {
            // Accepts a fresh update and also one that is already in progress, so an interrupted
            // immediate update can resume.
            if (updateItem.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || updateItem.getResult().updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                if (updateItem.getResult().isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))) {
                    try {
                        // Request code 200 is the value onActivityResult checks to log an update
                        // that did not finish with RESULT_OK. A failure to start the flow is
                        // logged and not rethrown.
                        updateManager.startUpdateFlowForResult(updateItem.getResult(), AppUpdateType.IMMEDIATE, activity, 200);
                    } catch (Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    }
                }
            }
        }
    }

    /**
     * Requests an image whose number comes from AppUtils.randomInt(1, 40) into Glide's cache
     * without showing it. Nothing is requested until the front view has been measured.
     */
    public static void preloadNextFrontImage(MainActivity activity) {
        String frontImageUrl = "https://www.roadagency.example/mobileapp" + "/img" + "/" + AppUtils.randomInt(1,40) + ".jpg";

        if(activity.frontImageWidth > 0 && activity.frontImageHeight > 0) {
            // The cast assumes Glide.with returns an AppRequestManager. ALL caches both the source
            // data and the resized result on disk.
            AppRequestBuilder<Drawable> request = ((AppRequestManager) Glide.with(activity)).load(frontImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
            ImageLoadListener listener = new ImageLoadListener(activity, frontImageUrl);
            request.listener(listener);
            // The cache key comes from the stored front-image time, so a change to that time in
            // onResume makes earlier entries stop matching. With a stored value of 5000 the key is
            // "5000". When nothing is stored, the default is the current time, so each call gets a
            // new key.
            RequestBuilder<Drawable> keyedRequest = request.signature(new ObjectKey(String.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getLong("FrontImagesLastUpdate", System.currentTimeMillis()))));
            int width = activity.frontImageWidth;
            int height = activity.frontImageHeight;
            // Preload the next image at the view's size
            keyedRequest.preload(width, height);
        }
    }

    /**
     * Uses one of three paths. With a stored URL and a measured view, it does a sized, cached and
     * keyed load. Otherwise it loads a new numbered URL with a thumbnail. If either throws, it
     * shows a bundled drawable through MainActivityImageListener. The first two paths preload the
     * next image once the current one is ready.
     */
    public final void loadFrontImageIntoView() {
        try {
            if(preloadedImageUrl != null && frontImageWidth > 0 && frontImageHeight > 0) {
                // Overriding to the measured size and disabling animation makes the image appear
                // at the same size used by preloadNextFrontImage.
                AppRequestBuilder<Drawable> request = ((AppRequestManager) Glide.with(this)).load(preloadedImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).override(frontImageWidth, frontImageHeight).dontAnimate();
                // If the network load fails, Glide shows the drawable with this resource id.
                request.error(Glide.with(this).load(2131230941));
                RequestListener listener = new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Preloading starts only after the visible image has loaded, so the two
                        // requests do not compete.
                        MainActivity.preloadNextFrontImage(MainActivity.this);
                        // Returning false leaves Glide to put the resource into the target itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        ErrorLogger.getInstance().logException(e);
                        // Returning false lets Glide go on to show the error request.
                        return false;
                    }
                };
                request.listener(listener);
                // This uses the same stored-time string as preloadNextFrontImage, so the displayed image
                // and the preloaded one agree while the stored time is unchanged.
                request.signature(new ObjectKey(String.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getLong("FrontImagesLastUpdate", System.currentTimeMillis())))).into(frontImage);
            } else {
                // The stored URL or the height/width couldn't be found - re-download both URL and image
                String frontImageUrl = "https://www.roadagency.example/mobileapp" + "/img" + "/" + AppUtils.randomInt(1, 40) + ".jpg";
                // This path sets no disk strategy or signature, so Glide's default caching applies
                // and the cache key does not depend on the stored time.
                AppRequestBuilder<Drawable> request = ((AppRequestManager) Glide.with(this)).load(frontImageUrl);
                request.error(Glide.with(this).load(2131230941));
                RequestListener listener = new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        MainActivity.preloadNextFrontImage(MainActivity.this);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        ErrorLogger.getInstance().logException(e);
                        return false;
                    }
                };
                request.listener(listener);
                // Glide first shows a version at 10% of the size while the full image loads.
                request.thumbnail(0.1f);
                request.into(frontImage);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            // Runs when building either request threw. It loads the bundled drawable directly by
            // resource id.
            AppRequestBuilder<Drawable> request = ((AppRequestManager) Glide.with(this)).loadResourceId(2131230941);
            MainActivityImageListener listener = new MainActivityImageListener(this);
            request.listener(listener);
            request.into(frontImage);
        }
    }

    /**
     * Rebuilds the message pager. Rows from the WUMPS table take priority, and INFO_MSGS is read
     * only when WUMPS yields none. Each message becomes one inflated page in messageAdapter.pages,
     * and rotation is posted 5 seconds later. It is called from onResume and from AlertReceiver
     * after an alert load finishes.
     */
    public final void loadMessages() {
        // Pages are rebuilt from the start, so rotation starts from the first page.
        currentPage = 0;

        // Load road messages from local database
        SQLiteOpenHelper db = RoadDatabase.getInstance(getApplicationContext());
        Cursor wumpCursor = null;
        // Rows are collected here first. An exception stops reading, but the rows read before it
        // are still assigned below.
        ArrayList<RoadMessage> temp = new ArrayList<>();
        SQLiteDatabase database = db.getReadableDatabase();

        try {
            wumpCursor = database.rawQuery("SELECT * FROM WUMPS;", null);

            // Each row becomes one RoadMessage, in the order the query returns the rows.
            while(wumpCursor.moveToNext()) {
                // Pull road message from cursor
                String id = wumpCursor.getString(wumpCursor.getColumnIndex("WUMP_ID"));
                String shortDesc = wumpCursor.getString(wumpCursor.getColumnIndex("WUMP_SHORT_DESC"));
                String wumpUrl = wumpCursor.getString(wumpCursor.getColumnIndex("WUMP_URL"));
                RoadMessage message  = new RoadMessage(id, shortDesc, wumpUrl);
                temp.add(message);
            }
        } catch(Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            // Closing in finally releases the cursor after both success and failure.
            if(wumpCursor != null && !wumpCursor.isClosed()) {
                wumpCursor.close();
            }
        }

        wumpMessages = temp;

        // An empty or failed read falls through to the info-message branch.
        if(wumpMessages.size() > 0) {
            if(messageAdapter == null) {
                messageAdapter = new ViewListPagerAdapter();
            }

            // onCreate already assigns both, so these null checks normally pass without doing
            // anything.
            if(messagePager == null) {
                messagePager = findViewById(R.id.message_pager);
                messagePager.setAdapter(messageAdapter);
            }

            // Remove previous pages, if they exist
            if(messageAdapter.getCount() > 0) {
                // Detaching the adapter and attaching it again makes the pager drop the views it
                // holds before the page list is emptied and rebuilt.
                messagePager.setAdapter(null);
                messageAdapter.pages.clear();
                messagePager.setAdapter(messageAdapter);
            }

            LayoutInflater inflater = getLayoutInflater();

            // Loop through items in collection
            for(int i = 0; i < wumpMessages.size(); i++) {
                RoadMessage wumpItem = wumpMessages.get(i);

                // Create new view for this item
                View view = inflater.inflate(R.layout.wump_small, null);
                TextView title = view.findViewById(R.id.title);
                String shortDesc = wumpItem.shortDesc;
                title.setText(shortDesc);

                // The URL checked here is the message's url field. The hint is blanked when it is
                // not a valid URL, because a tap on that page opens nothing.
                String url = wumpItem.url;
                // The url local is captured by the click listener below. The listener checks it
                // again, so a page with an invalid URL ignores taps.
                if(!URLUtil.isValidUrl(url)) {
                    wumpItem.hint = null;
                }
                TextView hintText = view.findViewById(R.id.hint_text);
                hintText.setText(wumpItem.hint);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(URLUtil.isValidUrl(url)) {
                            // This is a valid URL, so set up an intent to open a new activity and pass in the URL as a parameter
                            Intent addMessage = new Intent(MainActivity.this, WumpActivity.class);
                            addMessage.putExtra("url", url);

                            MainActivity.this.startActivity(addMessage);
                        }
                    }
                });

                // Add the view to our pager's collection of views
                messageAdapter.pages.add(messageAdapter.pages.size(), view);
                messageAdapter.notifyDataSetChanged();
            }

            // Make sure the collection is visible
            messagePager.setVisibility(View.VISIBLE);

            // Schedule rotation of messages
            long delay = TimeUnit.SECONDS.toMillis(5);
            rotateHandler.postDelayed(rotateRunnable, delay);
        } else {
            // Hides the pager before checking whether any info messages exist.
            wumpMessages.clear();
            messagePager.setVisibility(View.GONE);

            // Load info messages from local database
            SQLiteOpenHelper infoDb = RoadDatabase.getInstance(getApplicationContext());
            Cursor infoCursor = null;
            ArrayList<InfoMessage> infoTemp = new ArrayList<>();
            SQLiteDatabase infoDatabase = infoDb.getReadableDatabase();

            try {
                infoCursor = infoDatabase.rawQuery("SELECT * FROM INFO_MSGS;", null);

                // Reading works as for road messages: an exception stops it and keeps the rows
                // read before it.
                while(infoCursor.moveToNext()) {
                    // Pull info message from cursor
                    String id = infoCursor.getString(infoCursor.getColumnIndex("INFO_MSG_ID"));
                    String shortDesc = infoCursor.getString(infoCursor.getColumnIndex("SHORT_DESC"));
                    String url = infoCursor.getString(infoCursor.getColumnIndex("MESSAGE_URL"));
                    // Both times are compared with System.currentTimeMillis() below, so they are
                    // epoch milliseconds.
                    long start = infoCursor.getLong(infoCursor.getColumnIndex("START_DATE"));
                    long end = infoCursor.getLong(infoCursor.getColumnIndex("EXPIRATION_DATE"));


                    InfoMessage message = new InfoMessage(id, shortDesc, url, start, end);
                    infoTemp.add(message);
                }
            } catch(Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                if(infoCursor != null && !infoCursor.isClosed()) {
                    infoCursor.close();
                }
            }

            infoMessages = infoTemp;

            // Messages read from the table are still filtered by time below before pages are added.
            if(infoMessages.size() > 0) {
                if(messageAdapter == null) {
                    messageAdapter = new ViewListPagerAdapter();
                }

                if(messagePager == null) {
                    messagePager = findViewById(R.id.message_pager);
                    messagePager.setAdapter(messageAdapter);
                }

                // Remove previous pages, if they exist
                if(messageAdapter.getCount() > 0) {
                    // Clears the old pages in the same way as the road-message branch.
                    messagePager.setAdapter(null);
                    messageAdapter.pages.clear();
                    messagePager.setAdapter(messageAdapter);
                }

                LayoutInflater inflater = getLayoutInflater();

                // Loop through items in collection
                for(int j = 0; j < infoMessages.size(); j++) {
                    InfoMessage infoItem = infoMessages.get(j);

                    // The time is read again for each message, so messages near a boundary are
                    // judged at the moment they are checked.
                    long currentTime = System.currentTimeMillis();

                    // A message is shown only once its start time has passed and before its end
                    // time. An end time of -1 means it never expires. With start 1000 and end -1,
                    // it is shown from 1000 onward.
                    if(infoItem.startTime <= currentTime) {
                        // An end time equal to now counts as expired. With start 1000, end 2000
                        // and now 2000, the message is not shown. If every message falls outside
                        // its window, no page is added, but the pager is still made visible and
                        // rotation is still posted.
                        if(infoItem.endTime == -1 || infoItem.endTime > currentTime) {
                            // Create new view for this item
                            View view = inflater.inflate(R.layout.info_msg_small, null);
                            TextView title = view.findViewById(R.id.title);
                            String shortDesc = infoItem.shortDesc;
                            title.setText(shortDesc);

                            String url = infoItem.url;
                            // An invalid URL blanks the hint, the same as the road-message
                            // rule above.
                            if(!URLUtil.isValidUrl(url)) {
                                infoItem.hint = null;
                            }
                            TextView hintText = view.findViewById(R.id.hint_text);
                            hintText.setText(infoItem.hint);

                            // Taps are handed to UrlClickListener with the message's raw url.
                            view.setOnClickListener(new UrlClickListener(this, url));

                            // Add the view to our pager's collection of views
                            messageAdapter.pages.add(messageAdapter.pages.size(), view);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                }

                // Make sure the collection is visible
                messagePager.setVisibility(View.VISIBLE);

                // Schedule rotation of messages
                long delay = TimeUnit.SECONDS.toMillis(5);
                rotateHandler.postDelayed(rotateRunnable, delay);
            } else {
                // Neither table yielded a message, so the pager stays hidden.
                infoMessages.clear();
                messagePager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the flag on the application object and does not enqueue a new load while one is
     * running.
     */
    public void startDataLoad() {
        boolean dataLoadRunning = ((TwyApp) getApplicationContext()).dataLoadRunning;

        if(!dataLoadRunning) {
            Intent serviceIntent = new Intent(this, DataLoadService.class);
            // This runs only while the application reports no data load running. The cast
            // requires the application class to be TwyApp.
            JobIntentService.enqueueWork(this, DataLoadService.class, 0, serviceIntent);
        }
    }

    /**
     * Starts the screen for the tapped menu button. An id not listed below leaves the intent null,
     * so nothing starts.
     */
    public void menuItemClicked(View view) {
        Intent intent = null;

        switch(view.getId()) {
            // Ezpass Travel Better Marketplace
            case R.id.ezpass_tbm_button:
                intent = new Intent(this, EZPassActivity.class);
                break;
            // Report Issue
            case R.id.report_issue_button:
                intent = new Intent(this, ReportIssueActivity.class);
                break;
            // Traffic Cameras
            case R.id.traffic_cameras_button:
                intent = new Intent(this, CameraActivity.class);
                break;
            // Map
            case R.id.map_button:
                intent = new Intent(this, ThruwayMapActivity.class);
                break;
            // Roadside assistance
            case R.id.roadside_button:
                intent = new Intent(this, RoadsideAssistanceActivity.class);
                break;
            // Services
            case R.id.services_button:
                intent = new Intent(this, ServicesActivity.class);
                break;
            // Toll Calculator
            case R.id.toll_calc_button:
                intent=new Intent(this, TollCalculatorActivity.class);
                break;
        }

        if(intent!=null) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode != RESULT_OK) {
            ErrorLogger.getInstance().logNonFatal("MainActivity", "Error updating app");
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the default handling only when the drawer is closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the start-side drawer is open, Back closes it.
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the shared update component once and reuse it
        // Locking on the class means that when several activities start at once, only one instance
        // is created and the rest reuse it. If the application context is null, the activity
        // itself is used.
        // updateManager must be set here, before updateManager.getAppUpdateInfo() runs at the end
        // of onCreate.
        if (updateManager == null) updateManager = AppUpdateManagerFactory.create(this);  // a test may hand in Play's fake first
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            // Hides the toolbar's title text.
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Add listeners
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);

        // Sync the toggle's indicator with the drawer's current state
        // The content description matches the drawer's current open or closed state.
        drawerToggle.syncState();

        final ListView listView = findViewById(R.id.nav_view);

        // Drawer rows appear in the order they are added below. An item built from text and true
        // is added between groups of links.
        ArrayList<DrawerItem> items = new ArrayList<>();
        DrawerAdapter adapter = new DrawerAdapter(this, items);

        listView.setAdapter(adapter);

        //Profile
        String profileText = getResources().getString(R.string.nav_profile);
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        adapter.addItem(new DrawerItem(profileText, 2131230974, profileIntent));

        //Construction Alerts
        String alertText = getResources().getString(R.string.nav_transalerts);
        Intent alertIntent = AppUtils.buildOpenUrlIntent("https://apps.roadagency.example/tas/index.aspx",this);
        adapter.addItem(new DrawerItem(alertText, 2131230965, alertIntent));

        //Connect with Us
        String connectText = getResources().getString(R.string.nav_connect);
        adapter.addItem(new DrawerItem(connectText, true));

        //Twitter
        String twitterText = getResources().getString(R.string.twitter);
        Intent twitterIntent = new Intent(this, TwitterActivity.class);
        adapter.addItem(new DrawerItem(twitterText, 2131231161, twitterIntent));

        //Instagram
        String instagramText = getResources().getString(R.string.instagram);
        String instagramUrl;
        PackageManager instaManager = this.getPackageManager();
        try {
            // The package lookups throw NameNotFoundException when the app is not installed, and
            // that selects the web URL. When the app is installed and enabled, the "/_u/" form of
            // the profile URL is used. When it is installed but disabled, the plain URL is used.
            int versionCode = instaManager.getPackageInfo("com.instagram.android", 0).versionCode;
            boolean isEnabled = instaManager.getApplicationInfo("com.instagram.android", 0).enabled;

            if (!isEnabled){
                instagramUrl = "https://www.instagram.com/sampleroadagency";
            } else {
                instagramUrl = "https://www.instagram.com/_u/sampleroadagency";
            }
        } catch (PackageManager.NameNotFoundException e) {
            instagramUrl = "https://www.instagram.com/sampleroadagency";
        }
        Intent instagramIntent = AppUtils.buildOpenUrlIntent(instagramUrl, this);
        adapter.addItem(new DrawerItem(instagramText, 2131230990, instagramIntent));

        //Facebook
        String facebookText = getResources().getString(R.string.facebook);
        String facebookUrl;
        PackageManager fbManager = this.getPackageManager();
        try {
            int versionCode = fbManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean isEnabled = fbManager.getApplicationInfo("com.facebook.katana", 0).enabled;

            if (!isEnabled){
                facebookUrl = "https://www.facebook.com/pages/Sample-Road-Agency/100000000000000";
            } else {
                facebookUrl = "fb://page/100000000000000";
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl = "https://www.facebook.com/pages/Sample-Road-Agency/100000000000000";
        }
        Intent facebookIntent = AppUtils.buildOpenUrlIntent(facebookUrl, this);
        adapter.addItem(new DrawerItem(facebookText, 2131230940, facebookIntent));

        //Helpful Links
        String helpfulLinksText = getResources().getString(R.string.nav_links);
        adapter.addItem(new DrawerItem(helpfulLinksText, true));

        //Visit Our Website
        String webText = getResources().getString(R.string.visit_our_website);
        Intent webIntent = AppUtils.buildOpenUrlIntent("https://www.roadagency.example",this);
        adapter.addItem(new DrawerItem(webText, 2131231005, webIntent));

        //ILove NY
        String iloveText = getResources().getString(R.string.iloveny_link);
        Intent iloveIntent = AppUtils.buildOpenUrlIntent("https://www.iloveny.com",this);
        adapter.addItem(new DrawerItem(iloveText, 2131230946, iloveIntent));

        //NYDOT
        String dotText = getResources().getString(R.string.dot_link);
        Intent dotIntent = AppUtils.buildOpenUrlIntent("https://www.dot.ny.gov/index",this);
        adapter.addItem(new DrawerItem(dotText, 2131231030, dotIntent));

        //NYDMV
        String dmvText = getResources().getString(R.string.dmv_link);
        Intent dmvIntent = AppUtils.buildOpenUrlIntent("https://dmv.ny.gov",this);
        adapter.addItem(new DrawerItem(dmvText, 2131230856, dmvIntent));

        //SEE SOMETHING SAY SOMETHING
        String safeText = getResources().getString(R.string.see_something_link);
        Intent safeIntent = AppUtils.buildOpenUrlIntent("http://www.dhses.ny.gov/oct/safeguardny",this);
        adapter.addItem(new DrawerItem(safeText, 2131231042, safeIntent));

        //Contact Thruway
        String contactHeaderText = getResources().getString(R.string.contact_thruway);
        adapter.addItem(new DrawerItem(contactHeaderText, true));

        //Feedback
        String feedbackText = getString(R.string.twy_feedback);
        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        adapter.addItem(new DrawerItem(feedbackText, 2131230984, feedbackIntent));

        //Contact
        String contactText = getResources().getString(R.string.contact_thruway);
        Intent contactIntent = new Intent(this, ContactActivity.class);
        adapter.addItem(new DrawerItem(contactText, 2131230962, contactIntent));

        //About
        String aboutHeaderText = getString(R.string.about);
        adapter.addItem(new DrawerItem(aboutHeaderText,true));

        Intent aboutIntent = new Intent(this, AboutActivity.class);
        // This intent always carries false. The flag is not changed anywhere in this class.
        aboutIntent.putExtra("isUpdateAvailable", false); // Default value
        String aboutText = getString(R.string.about);
        adapter.addItem(new DrawerItem(aboutText, R.drawable.ic_info_outline_black_24dp, aboutIntent));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows whose intent is null do nothing when tapped. Otherwise the drawer closes
                // with animation before the screen starts.
                DrawerItem clickedItem = (DrawerItem) adapterView.getItemAtPosition(position);
                Intent clickedIntent = clickedItem.intent;

                if(clickedIntent != null) {
                    drawer.closeDrawer(listView, true);
                    startActivity(clickedIntent);
                }
            }
        });

        frontImage = findViewById(R.id.front_img);

        // The view's size is known only after layout. The listener removes itself on the first
        // call, so the size is recorded once. The listener added in onResume can fire in the same
        // layout pass and also loads the image.
        frontImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frontImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                frontImageWidth = frontImage.getWidth();
                frontImageHeight = frontImage.getHeight();
            }
        });

        // Initialize these holding spaces for later use
        messageAdapter = new ViewListPagerAdapter();
        messagePager = findViewById(R.id.message_pager);
        messagePager.setAdapter(messageAdapter);
        messagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging sets the user-scrolling flag and idle clears it. Any other state
                // leaves the flag as it is.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pagerUserScrolling = true;
                }

                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    pagerUserScrolling = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // After a user swipe, rotation continues from the swiped page. Automatic rotations
                // have already set currentPage in rotateRunnable.
                if(pagerUserScrolling) {
                    currentPage = position;
                    pagerUserScrolling = false;
                }

                // Handle rescheduling
                rotateHandler.removeCallbacks(rotateRunnable);
                long delay = TimeUnit.SECONDS.toMillis(5);
                rotateHandler.postDelayed(rotateRunnable, delay);
            }
        });

        // The info arrives asynchronously. The success listener added at the end of onCreate
        // handles it.
        final Task<AppUpdateInfo> updateTask = updateManager.getAppUpdateInfo();

        VersionCheckTask versionCheck = new VersionCheckTask(this, updateTask) {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Both fields start from Play's available version code. The installed code then
                // replaces installedVersionCode.
                installedVersionCode = remoteVersionCode = updateTask.getResult().availableVersionCode();

                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

                    // getLongVersionCode exists from API 28. Older versions read the int
                    // versionCode field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        installedVersionCode = info.getLongVersionCode();
                    } else {
                        installedVersionCode = info.versionCode;
                    }
                }catch (Exception e){
                    ErrorLogger.getInstance().logException(e);
                }

                // A difference fetches the version JSON with GET. Here, this is the
                // VersionCheckTask rather than the activity, so both listeners receive the
                // activity and the update info through it.
                if(installedVersionCode != remoteVersionCode) {
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://www.roadagency.example/netdata/mobile/mobileini.json", null, new VersionCheckListener(this), new VolleyErrorListener(this));
                    VolleyManager.getInstance(MainActivity.this).getRequestQueue().add(request);
                }
            }
        };
        // The listener runs on the main thread, where it can safely use the activity's state.
        updateTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, versionCheck);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_actions, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        // Removes any pending rotation so that it cannot run against a destroyed activity.
        rotateHandler.removeCallbacks(rotateRunnable);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Handle the action bar click
        switch(id) {
            case R.id.action_iloveny:
                startActivity(AppUtils.buildOpenUrlIntent("https://www.iloveny.com",this));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops alert polling and rotation while the screen is not in front. onResume restarts
        // polling, and loadMessages posts rotation again.
        retryHandler.removeCallbacks(alertLoadRunnable);

        rotateHandler.removeCallbacks(rotateRunnable);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The value is null when nothing was saved under this key.
        preloadedImageUrl = savedInstanceState.getString("preloadedImageUrl");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the last update time
        long currentTime = System.currentTimeMillis();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        // Check the front images last update time
        long lastUpdate = preferences.getLong("FrontImagesLastUpdate", currentTime);

        if(lastUpdate == currentTime) {
            // If the last update time was not stored yet, store the current time
            editor.putLong("FrontImagesLastUpdate", currentTime);
            editor.apply();
        } else {
            long diff = currentTime - lastUpdate;
            long days = diff / DateUtils.DAY_IN_MILLIS;

            if(days >= 1) {
                editor.putLong("FrontImagesLastUpdate", currentTime);
                editor.apply();
            }
        }

        lastUpdate = preferences.getLong("PlazaImagesLastUpdate", currentTime);

        if(lastUpdate == currentTime) {
            // If the last update time was not stored yet, store the current time
            editor.putLong("PlazaImagesLastUpdate", currentTime);
            editor.apply();
        } else {
            long diff = currentTime - lastUpdate;
            long days = diff / DateUtils.DAY_IN_MILLIS;

            if(days >= 7) {
                editor.putLong("PlazaImagesLastUpdate", currentTime);
                editor.apply();
            }
        }

        lastUpdate = preferences.getLong("LogosLastUpdate", currentTime);

        if(lastUpdate == currentTime) {
            // If the last update time was not stored yet, store the current time
            editor.putLong("LogosLastUpdate", currentTime);
            editor.apply();
        } else {
            long diff = currentTime - lastUpdate;
            long days = diff / DateUtils.DAY_IN_MILLIS;

            if(days >= 1) {
                editor.putLong("LogosLastUpdate", currentTime);
                editor.apply();
            }
        }

        // This time is only read here and is never written.
        lastUpdate = preferences.getLong("LastUpdate", currentTime);

        if(lastUpdate == currentTime) {
            // If the last update time was not stored yet, load data immediately
            startDataLoad();
        } else {
            long diff = currentTime - lastUpdate;
            long days = diff / DateUtils.DAY_IN_MILLIS;

            // days >= 0 holds whenever the stored time is not in the future. A stored time 5 hours
            // ahead still gives days = 0 through truncation, so a load starts on nearly every
            // resume. startDataLoad skips it while one is already running.
            if(days >= 0) {
                startDataLoad();
            }
        }

        loadMessages();

        // Runs the first alert load now. The runnable then schedules the next attempt itself.
        alertLoadRunnable.run();

        // Once a size is known, the image loads at once. Otherwise loading waits for the first
        // layout, which records the size.
        if(frontImageWidth != 0 && frontImageHeight != 0) {
            loadFrontImageIntoView();
        } else {
            frontImage = findViewById(R.id.front_img);

            frontImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    frontImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    frontImageWidth = frontImage.getWidth();
                    frontImageHeight = frontImage.getHeight();

                    loadFrontImageIntoView();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saving this lets a recreated activity reuse the same URL, which also serves as the cache
        // key.
        savedInstanceState.putString("preloadedImageUrl", preloadedImageUrl);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is registered on each start and unregistered in onStop. The pairing
        // matters because unregistering a receiver that is not registered throws.
        alertReceiver = new AlertReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("START_ALERT_LOAD");
        filter.addAction("FINISH_ALERT_LOAD");
        registerReceiver(alertReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver(alertReceiver);
    }

    /**
     * Created when the activity is constructed, so onResume and onPause always find it set.
     */
    public Runnable alertLoadRunnable = new AlertLoadRunnable(this) {
    };

    /**
     * Listens for the app-update information. The version-file request gets it, so that its
     * listener can start the update flow with the same information.
     */
    public abstract class VersionCheckTask implements OnSuccessListener<AppUpdateInfo> {
        /**
         * Public and final so that code holding the task can reach the activity and the pending
         * update info.
         */
        public final MainActivity mainActivity;
        public final Task<AppUpdateInfo> updateInfo;

        public VersionCheckTask(MainActivity mainActivity, Task<AppUpdateInfo> updateInfo) {
            this.mainActivity = mainActivity;
            this.updateInfo = updateInfo;
        }
    }

    /**
     * Enqueues an AlertLoadService job when the application reports no alert load running. Every
     * run then posts itself to retryHandler again, until onPause removes it or the activity has
     * been collected.
     */
    public class AlertLoadRunnable implements Runnable {
        public final WeakReference<MainActivity> activityRef;

        public AlertLoadRunnable(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The reference is set in the constructor. If the activity behind it has been
            // collected, nothing is enqueued or reposted, and polling stops.
            if(activityRef != null) {
                MainActivity activity = activityRef.get();

                if(activity != null) {
                    try {
                        boolean alertLoadRunning = ((TwyApp) MainActivity.this.getApplicationContext()).alertLoadRunning;

                        if(!alertLoadRunning) {
                            Intent serviceIntent = new Intent(activity, AlertLoadService.class);
                            // Job id 1 keeps alert work apart from the data-load jobs, which use
                            // 0.
                            JobIntentService.enqueueWork(activity, AlertLoadService.class, 1, serviceIntent);
                        }
                    } catch(Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    } finally {
                        // This is in finally, so the next attempt is posted even after an
                        // exception or while an alert load runs. Polling repeats every RETRY_DELAY_MS until
                        // onPause removes it.
                        activity.retryHandler.postDelayed(this, RETRY_DELAY_MS);
                    }
                }
            }
        }
    }

    public class AlertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions arrive here. A missing extra reads as 0 and is ignored, so
            // only status 1 rebuilds the pages.
            int status = intent.getIntExtra("ALERT_LOAD_STATUS", 0);

            if(status == 1) {
                loadMessages();
            }
        }
    }
}
