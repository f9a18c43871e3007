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

import b.b.c.n;
import b.e.h_2;
import b.h.j.g_2;
import b.w.l_2;

import c.b.a.p.m.k_2;
import c.f.e.a.c.b0;

import app.util.AppUtils;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the image passed as the "image" extra over the whole screen. A tap toggles the system
 * bars.
 */
public class FullScreenImageActivity extends n {

    public Uri imageUri;
    public View decorView;
    public g_2 gestureDetector;
    public boolean chromeVisible = true;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Toggle visibility of ActionBar
            b.b.c.a_2 actionBar = M();
            // The immersive flags hide both the status and navigation bars. The visibility
            // listener in onCreate then hides or shows the toolbar to match.
            if (actionBar != null && actionBar.h()) {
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
        // If the platform dimen isn't found, the height stays 0 and the toolbar keeps its normal
        // size.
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
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // The toolbar extends under the translucent status bar. For example, 147 px of action bar
        // plus 63 px of status bar gives 210 px. The extra top padding keeps its contents below
        // the bar.
        int height = actionBarHeight + statusBarHeight;
        toolbar.setLayoutParams(
                new AppBarLayout.b_2(ViewGroup.LayoutParams.MATCH_PARENT, height)
        );
        toolbar.setPadding(
                padding_l,
                padding_t + statusBarHeight,
                padding_r,
                padding_b
        );

        // Set toolbar
        L().y(toolbar);
        b.b.c.a_2 actionBar = M();
        if (actionBar != null) {
            // Don't show title
            actionBar.q(false);

            // Show the "back" navigation arrow
            actionBar.p(true);

            // Make the icon white
            Drawable drawable = b.h.c.a_2.c_2.b(this, 2131230954);
            drawable.setColorFilter(b.h.b.e_2.m(b.h.c.a_2.b(this, R.color.white), b.h.d.a_2.SRC_ATOP));
            actionBar.u(drawable);

            // Show the custom toolbar items
            actionBar.o(true);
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
            // If there are no extras or no "image", nothing is loaded and the screen shows only
            // the toolbar.
            imageUri = extras.getParcelable("image");
        }

        // Load full screen picture
        if (imageUri != null) {
            // Set the layout image source
            ImageView image = (ImageView) findViewById(R.id.image);

            // Load the image sized to the display
            AtomicInteger idCounter = AppUtils.idCounter;
            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // The display size in pixels is used as the target size for the loaded image.
            display.getSize(size);
            b0.y(this)
                .u(imageUri)
                .U(size.x, size.y)
                .W(true)
                .R(k_2.b)
                .T()
                .K(image);
        }

        // Initialize tap gesture detector
        gestureDetector = new g_2(this, new GestureListener());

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
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            if (actionBar != null && !actionBar.h()) {
                                actionBar.z();
                            }
                        } else {
                            if (actionBar != null && actionBar.h()) {
                                actionBar.f();
                            }
                        }
                    }
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove the decor view from the running transitions map to avoid a leak
        try {
            // The static field is looked up by name "b". If that name changes,
            // NoSuchFieldException is caught and printed, and the entry stays in the map.
            Field field = l_2.class.getDeclaredField("b");
            field.setAccessible(true);
            ThreadLocal listeners = (ThreadLocal) field.get(l_2.class);
            if (listeners.get() != null && ((WeakReference) listeners.get()).get() != null) {
                // The map is reached through a thread-local WeakReference. The null checks above
                // cover the case where it was never set or has already been collected.
                h_2 viewBooleanArrayMap = (b.e.a_2) ((WeakReference) listeners.get()).get();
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
        ((g_2.b_2) gestureDetector.a).a.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
