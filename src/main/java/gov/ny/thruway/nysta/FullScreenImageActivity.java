/*
 * Shows a single image, taken from the "image" Uri extra and scaled to the display, under a
 * toolbar drawn beneath a translucent status bar. Touches reach a gesture detector whose
 * single-tap handler switches the decor view's system UI flags between immersive full screen and
 * normal. A visibility listener then shows or hides the action bar to follow the fullscreen flag.
 * onDestroy uses reflection to remove the decor view from TransitionManager's running-transition
 * map.
 */
package gov.ny.thruway.nysta;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class FullScreenImageActivity extends AppCompatActivity {

    /**
     * Stays null when the intent has no extras or no "image" entry, and then nothing is loaded
     * into the ImageView.
     */
    public Uri imageUri;
    /**
     * Assigned near the end of onCreate; both the tap handler and the visibility listener act on
     * it.
     */
    public View decorView;
    public GestureDetectorCompat gestureDetector;
    /**
     * The visibility listener only syncs the action bar while this is true.
     */
    public boolean chromeVisible = true;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Toggle visibility of ActionBar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                // Hide ActionBar
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide NavBar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN); // Hide StatusBar
            } else {
                // Show ActionBar
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflate the layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        // Set the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Support translucent status bar
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // padding l,t,r,b
        int padding_l = toolbar.getPaddingLeft();
        int padding_t = toolbar.getPaddingTop();
        int padding_r = toolbar.getPaddingRight();
        int padding_b = toolbar.getPaddingBottom();
        // layout params
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Falls back to 0 when the theme does not resolve actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // For example, an action bar of 56dp and a status bar of 24dp at density 3 give 168 + 72 =
        // 240 px of height, with 72 px added to the top padding so the toolbar's items sit below
        // the status bar.
        int height = actionBarHeight + statusBarHeight;
        toolbar.setLayoutParams(
                new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        );
        toolbar.setPadding(
                padding_l,
                padding_t + statusBarHeight,
                padding_r,
                padding_b
        );

        // Set toolbar
        getDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Don't show title
            actionBar.setDisplayShowTitleEnabled(false);

            // Show the "back" navigation arrow
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Make the icon white
            Drawable drawable = ContextCompat.getDrawable(this, 2131230954);
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.white), BlendModeCompat.SRC_ATOP));
            actionBar.setHomeAsUpIndicator(drawable);

            // Show the custom toolbar items
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Handle translucent status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Handle back button navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complete activity after the "shared element" transition
                FullScreenImageActivity.this.finishAfterTransition();
            }
        });

        // Retrieve the image Uri from the extras bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUri = extras.getParcelable("image");
        }

        // Load full screen picture
        if (imageUri != null) {
            // Set the layout image source
            ImageView image = findViewById(R.id.image);

            // Load the image sized to the display
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            Glide.with(this)
                .load(imageUri)
                .override(size.x, size.y)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .into(image);
        }

        // Initialize tap gesture detector
        gestureDetector = new GestureDetectorCompat(this, new GestureListener());

        // Keep a stable layout on launch
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Register for system UI visibility changes
        decorView.setOnSystemUiVisibilityChangeListener(
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Show the chrome
                    if (chromeVisible) {
                        // A cleared fullscreen flag means the system bars are showing, so the
                        // action bar is shown; a set flag hides it. The isShowing checks skip
                        // calls that would change nothing.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            if (actionBar != null && !actionBar.isShowing()) {
                                actionBar.show();
                            }
                        } else {
                            if (actionBar != null && actionBar.isShowing()) {
                                actionBar.hide();
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        // The field holds a ThreadLocal of a WeakReference to a map keyed by view. This removes
        // the window's decor view from that map if it is present, and does nothing when the
        // ThreadLocal or its reference is empty.
        super.onDestroy();

        // Remove the decor view from the running transitions map to avoid a leak
        try {
            // The static field is looked up by name "sRunningTransitions". If that name changes,
            // NoSuchFieldException is caught and printed, and the entry stays in the map.
            Field field = TransitionManager.class.getDeclaredField("sRunningTransitions");
            field.setAccessible(true);
            ThreadLocal listeners = (ThreadLocal) field.get(TransitionManager.class);
            if (listeners.get() != null && ((WeakReference) listeners.get()).get() != null) {
                SimpleArrayMap viewBooleanArrayMap = (ArrayMap) ((WeakReference) listeners.get()).get();
                View view = this.getWindow().getDecorView();
                if (viewBooleanArrayMap.containsKey(view)) {
                    viewBooleanArrayMap.remove(view);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no view consumed. The detector's result
        // is ignored, so default handling still runs.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
