/*
 * Shows one service plaza's detail screen from the "plazaId" extra of the launching intent.
 * onCreate hosts a PlazaDetailFragment with that id in the content container, then looks the plaza
 * up in RoadDatabase to set the toolbar title and load its header image. The image load waits for
 * the first global layout of the image view, and the listener removes itself after that pass. An
 * id with no matching plaza finishes the activity. A missing id still adds the fragment, with a
 * null argument, but sets no title or image.
 */
package gov.ny.thruway.nysta;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import app.camera.ui.AppRequestBuilder;
import app.camera.ui.PlazaDetailFragment;
import app.model.service.ServicePlaza;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;

public class PlazaDetailActivity extends AppCompatActivity {
    public ImageView plazaImage;
    /**
     * Taken from the intent extra and may be null; the same value goes to the fragment and the
     * database lookup.
     */
    public String plazaId;
    /**
     * Set only when the plaza is found; the layout listener reads it later, and a null URL skips
     * loading.
     */
    public String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plaza_detail);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The navigation icon finishes this activity rather than navigating up to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        plazaId = getIntent().getStringExtra("plazaId");

        plazaImage = findViewById(R.id.plaza_image);

        FrameLayout fragmentContainer = findViewById(R.id.content_fragment_container);

        // The fragment is added only when the inflated layout has this container.
        if (fragmentContainer != null) {
            PlazaDetailFragment fragment = new PlazaDetailFragment();
            Bundle args = new Bundle();
            args.putString("plazaId", plazaId);
            fragment.setArguments(args);

            FragmentManager childManager = getSupportFragmentManager();
            FragmentTransaction transaction = childManager.beginTransaction();

            // replace, not add, so a fragment already in the container, such as one restored after
            // recreation, is swapped for the new one.
            transaction.replace(R.id.content_fragment_container, fragment);
            transaction.commit();
        }

        if (plazaId != null) {
            ServicePlaza plaza = RoadDatabase.getInstance(this).getPlaza(plazaId);

            if (plaza != null) {
                imageUrl = plaza.getImageUrl();

                // The load is deferred until the image view has been laid out.
                plazaImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (imageUrl != null) {
                            try {
                                // Any exception while building or starting the request, including
                                // a failed cast, is logged and the image is left unloaded.
                                AppRequestBuilder request = (AppRequestBuilder) Glide.with(PlazaDetailActivity.this).load(imageUrl).centerCrop();

                                // Loads the same image at a quarter of the target size first. If
                                // "FrontImagesLastUpdate" was never stored, the signature is the
                                // current time, so each opening gets a new cache key.
                                request.thumbnail(0.25f);
                                // The last front-image update time serves as the cache signature
                                request.signature(new ObjectKey(String.valueOf(PreferenceManager.getDefaultSharedPreferences(PlazaDetailActivity.this)
                                        .getLong("FrontImagesLastUpdate", System.currentTimeMillis()))))
                                    .into(plazaImage);
                            } catch (Exception e) {
                                ErrorLogger.getInstance().logException(e);
                            }
                        }

                        // Removed after the first callback so that later layout passes start no
                        // further loads.
                        plazaImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

                String plazaTitle = plaza.getTitle();

                if (actionBar != null) {
                    // The title is the service_area_name string formatted with the plaza's title.
                    actionBar.setTitle(getString(R.string.service_area_name, plazaTitle));
                }
            } else {
                finish();
            }
        }
    }
}
