/*
 * Builds a report form from a category node: one dropdown selector per sub-category, a comments
 * box, a contact summary and an optional photo taken with the camera or picked from the gallery.
 * When the location client connects, requestLocation checks the GPS setting and the location
 * permission. The first fix starts a loader that asks a nearby service for a category and a
 * milepost, and applyNearbyResult preselects the first selector from that answer. Form state moves
 * between the views and the fields in onPause, onSaveInstanceState, onCreate, onActivityCreated
 * and onResume. Submit checks every selector, may ask about missing contact details, and passes a
 * Bundle to the host activity, which must implement both listener interfaces and be the activity
 * type cast in onResume.
 */
package e.a.a.a.report;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.camera.ui.AsciiInputFilter;
import app.camera.ui.NearbyLoader;
import app.camera.ui.NearbyResult;
import app.camera.ui.WeakLocationCallback;
import app.adapters.NavNode;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.category.picker.CategoryAdapter;
import app.category.picker.CategorySelectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.greysonparrelli.permiso.Permiso;

import gov.ny.thruway.nysta.FullScreenImageActivity;
import gov.ny.thruway.nysta.ReportIssueActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own location-client connection listener, so each connect leads through
 * onConnected to requestLocation. It is also its own loader callback, and all nearby lookups use
 * loader id 0.
 */
public class ReportIssueFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Generated once when the class loads, so every instance in the process shares the same value;
     * it is sent as the first path segment of the nearby request.
     */
    public static final String appKey = AppUtils.newRandomId();

    /**
     * Holds the content URI of the file the camera writes to; onActivityResult copies it into
     * imageUri only when request code 0 returns RESULT_OK.
     */
    public static Uri captureUri; // static to persist across different instances of this Fragment
    /**
     * The value -1 means no sub-category is known. onCreateView sets it to the first child's id,
     * onCreateLoader builds no URL while it is -1, and the location callback needs it to be at
     * least 0.
     */
    public int categoryId;
    /**
     * Parent node whose children become the selectors; restored from the "category" key of the
     * arguments or of the saved bundle.
     */
    public NavNode category;
    public ContactListener contactListener;
    public SubmitListener submitListener;
    public RelativeLayout photoContainer;
    public ImageView photoView;
    public LinearLayout takePhotoButton;

    public GoogleApiClient apiClient;
    /**
     * Image attached to the report, or null for none; it is submitted under "Image" and saved
     * under "imageUri".
     */
    public Uri imageUri;

    public String categoryName;
    public String subCategoryName;

    /**
     * Selectors in the order of category.children, so position i here matches the View<i>Cat and
     * CatId<i> keys used when saving and restoring.
     */
    public List<View> questionViews = new ArrayList<>();
    /**
     * Filled by onPause with View<i>Cat keys; a value is null when that selector had nothing
     * chosen.
     */
    public HashMap<String, NavNode> savedCategories = new HashMap<>();
    public String comments;
    public String profileFirstName;
    public String profileLastName;
    public String profilePhone;
    public String profileEmail;
    /**
     * Last measured size of questionViews; the restore loops use it as an upper bound, so while it
     * is 0 nothing is restored from savedCategories.
     */
    public int viewsCount = 0;
    /**
     * True only between onActivityCreated restoring from a bundle and the end of the next
     * onResume, which then skips reloading the profile from the host.
     */
    public boolean restoredState = false;
    public boolean hasCamera = false;

    public LocationRequest locationRequest;
    public Location lastLocation = null;
    public FusedLocationProviderClient locationClient;
    public WeakLocationCallback locationListener;
    public LocationCallback locationCallback;
    /**
     * The value -1.0 means unknown. It is set from a successful nearby result, set back by
     * resetLocation, and submitted as is.
     */
    public double milepost = -1.0;
    public SharedPreferences prefs;
    /**
     * Stops a second no-GPS dialog from opening while one is on screen, since onResume and
     * onConnected can both call requestLocation.
     */
    public boolean gpsDialogShowing = false;
    public boolean viewsReady = false;
    /**
     * Both flags start true so that the first requestLocation goes ahead; requestLocation
     * documents how they change.
     */
    public boolean locationRequested = true;
    public boolean locationPermitted = true;
    /**
     * Set when onCreate receives a bundle; it then stops the location callback from starting the
     * nearby lookup, so restored selections are not overwritten from that path.
     */
    public boolean hasSavedState = false;

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        String url = null;
        if(lastLocation != null && categoryId != -1) {
            StringBuilder sb = new StringBuilder("https://services.example/appsvcs/api/AppServices/Nearby/")
                    .append(appKey).append("/").append(lastLocation.getLatitude()).append("/")
                    .append(lastLocation.getLongitude()).append("/")
                    .append(String.valueOf(categoryId));
            url = sb.toString();
        }

        // Because initLoader reuses a loader that already exists with id 0, this runs once until
        // onDestroy destroys that loader, so later fixes do not query again with new coordinates.
        NearbyLoader loader = new NearbyLoader(getContext(), url);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // The loader's result is cast to NearbyResult; a null result leaves the form untouched.
        applyNearbyResult((NearbyResult) data);
    }

    /**
     * On error the message is only logged and milepost keeps its value. On success milepost is
     * always updated, even when the returned category id matches no node, and a match changes at
     * most one selector.
     */
    public void applyNearbyResult(NearbyResult result) {
        if (result == null) {
            return;
        }

        if(result.isErrorAnyFound()) {
            String message = result.getErrorMessage();
            ErrorLogger.getInstance().logNonFatal("IssueEntryFragment",
                    "Error getting nearby data: " + message);
        } else {
            int catId = result.getCategoryId();
            milepost = result.getMilepost();
            NavNode match = null;
            // Lookups start only after onCreateView has handled a non-null category (viewsReady,
            // or the initLoader in that branch), so category is set by the time a result arrives.
            List<NavNode> subCats = category.children;
            // The returned id is looked up through the first sub-category node; with no children
            // there is no match and only milepost changes.
            if(subCats.size() > 0) {
                match = subCats.get(0).findNode(catId);
            }

            if(match != null && questionViews != null) {
                // only the first category selector gets the nearby match
                for (View view : questionViews) {
                    if (view instanceof CategorySelectView) {
                        CategorySelectView cv = (CategorySelectView) view;
                        cv.setSelectedCategory(match);
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            restoreState(savedInstanceState);
            restoredState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_report_issue_entry, container, false);
        // A category in the saved bundle takes priority over one in the arguments.
        if(savedInstanceState != null) {
            // The category comes from the saved bundle when one exists, otherwise from the
            // arguments; with neither, category stays as it was and no selectors are built.
            restoreCategory(savedInstanceState);
        } else if(getArguments() != null) {
            restoreCategory(getArguments());
        }

        // Dynamically create a CategorySelectView for each Sub-Category.
        if(questionViews == null) {
            // Guards against the field being set to null elsewhere before the list is reused.
            questionViews = new ArrayList<>();
        }

        // A recreated view must not keep selectors from the old hierarchy. categoryId goes back to
        // -1 so the first child of this pass sets it.
        questionViews.clear();
        categoryId = -1;
        if(category != null) {
            LinearLayout questionsHolder = v.findViewById(gov.ny.thruway.nysta.R.id.questions_holder);
            if (questionsHolder != null) {
                List<NavNode> subCats = category.children;
                for (final NavNode subCat : subCats) {
                    // The first sub-category's id becomes the category id for the nearby
                    // lookup.
                    if(categoryId == -1) categoryId = subCat.id; // grab the first one
                    // On recreation each selector takes the view id saved under CatId<position>,
                    // so state the framework keys by view id goes back to the matching selector; a
                    // missing key gives id 0.
                    if (savedInstanceState != null) {
                        int catIdIdx = subCats.indexOf(subCat);
                        int catId = savedInstanceState.getInt(new StringBuilder("CatId").append(catIdIdx).toString());

                        CategorySelectView selectView = new CategorySelectView(getContext());
                        selectView.setId(catId);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, AppUtils.dpToPx(getContext(), 8), 0, 0);
                        selectView.setLayoutParams(params);

                        selectView.setHint(subCat.name);
                        // The cast requires each sub-category's children to be an ArrayList; any
                        // other List implementation throws ClassCastException here.
                        selectView.setListAdapter(new CategoryAdapter(getContext(), (ArrayList<NavNode>)subCat.children));
                        questionViews.add(selectView);
                        questionsHolder.addView(selectView);
                    } else {
                        CategorySelectView selectView = new CategorySelectView(getContext());
                        // A fresh selector gets a newly generated id so that ids stay distinct
                        // among the dynamically added views.
                        selectView.setId(AppUtils.nextId());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, AppUtils.dpToPx(getContext(), 8), 0, 0);
                        selectView.setLayoutParams(params);

                        selectView.setHint(subCat.name);
                        selectView.setListAdapter(new CategoryAdapter(getContext(), (ArrayList<NavNode>)subCat.children));
                        questionViews.add(selectView);
                        questionsHolder.addView(selectView);
                    }
                }
            }

            // Lets a location fix that arrives after this point start the nearby lookup from
            // onLocationResult.
            viewsReady = true;

            // Covers a fix that arrived before the views existed, for example when the view is
            // recreated while the client stays connected.
            if(apiClient != null && apiClient.isConnected() && lastLocation != null) {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            }
        }

        // With a null bundle the image and comment restores do nothing, while restoreQuestionViews
        // falls back to the selections onPause kept in savedCategories.
        restoreImageUri(savedInstanceState);

        restoreQuestionViews(savedInstanceState);
        restoreComments(savedInstanceState);

        TextInputEditText commentsView = v.findViewById(gov.ny.thruway.nysta.R.id.comments_text);
        // Every edit to the comments box passes through this filter, which is given a US-ASCII
        // CharsetEncoder.
        InputFilter filter = new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder());
        commentsView.setFilters(new InputFilter[]{filter});

        TextInputLayout contactNameEditLayout = v.findViewById(gov.ny.thruway.nysta.R.id.contact_text);
        // Tapping the contact field does not edit it; the host activity receives the tap through
        // contactListener, which onAttach sets.
        contactNameEditLayout.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactListener.onContactSelected();
            }
        });

        photoContainer = v.findViewById(gov.ny.thruway.nysta.R.id.photo_container);
        photoView = v.findViewById(gov.ny.thruway.nysta.R.id.photo);
        // The viewer gets imageUri in the "image" extra. "photo" is the shared-element name the
        // scene transition pairs with photoView.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                    intent.putExtra("image", imageUri);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                            getActivity(), photoView, "photo");
                    ContextCompat.startActivity(getActivity(), intent, options.toBundle());
                }
            }
        });
        takePhotoButton = v.findViewById(gov.ny.thruway.nysta.R.id.take_photo);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasCamera is set in onAttach from the package manager's camera feature check;
                // with a camera the user chooses the source in a dialog.
                if (hasCamera) {
                    ImageSourceDialogFragment df = new ImageSourceDialogFragment();
                    df.setTargetFragment(ReportIssueFragment.this, 1);
                    df.show(getActivity().getSupportFragmentManager(), "addImage");
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // If no installed app handles the pick intent, the tap does nothing.
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // With no camera, the gallery opens directly, using the same request code
                        // 1 that onActivityResult handles as an image pick.
                        requireActivity().startActivityForResult(intent, 1);
                    }
                }
            }
        });

        Button removePhoto = v.findViewById(gov.ny.thruway.nysta.R.id.remove_photo_btn);
        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any pending load into the view before the photo area is hidden.
                Glide.with(v.getContext()).clear(photoView);
                imageUri = null;
                // Clearing imageUri means submit sends no image, and onResume keeps the photo area
                // hidden.
                photoContainer.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to the file given in EXTRA_OUTPUT and may return no data, so the URI
        // comes from the static captureUri instead of the Intent.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if(captureUri != null) {
                imageUri = captureUri;
                loadImage(photoView);
            }
        } else if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A successful gallery pick returns the chosen image's content URI as the Intent data.
            imageUri = data.getData();
            if(imageUri != null) {
                loadImage(photoView);
            }
        } else if(requestCode == 1){
            // Setting locationRequested makes requestLocation run again even after an earlier
            // reset cleared locationPermitted.
            locationRequested = true;
            if(apiClient != null && apiClient.isConnected()) {
                requestLocation();
            } else if(apiClient != null) {
                // If the client is not connected, connecting it leads to onConnected, which calls
                // requestLocation.
                apiClient.connect();
            }
        }
    }

    /**
     * Shows a centre-cropped copy of imageUri with full disk caching, then preloads a fit-centre
     * copy at the display's size; on a 1080 by 1920 screen that is preload(1080, 1920), which
     * warms the cache for a full-screen view. Requires the activity and the views found in
     * onCreateView.
     */
    public final void loadImage(ImageView photoView) {
        (Glide.with(photoView.getContext())
                .load(imageUri).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()).into(photoView);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // preload the image at screen size
        RequestBuilder<Drawable> preloadRequest = Glide.with(photoView.getContext())
                .load(imageUri)
                .fitCenter();
        preloadRequest.preload(point.x, point.y);
        photoContainer.setVisibility(View.VISIBLE);
        takePhotoButton.setVisibility(View.GONE);
    }

    /**
     * Receives the Bundle built by submitReport; onAttach takes the implementation from the host
     * activity.
     */
    public interface SubmitListener {
        void onSubmit(Bundle data);
    }

    /**
     * Called when the contact field is tapped, so the host can collect contact details.
     */
    public interface ContactListener {
        void onContactSelected();
    }

    /**
     * Offers the image sources: item 0 of add_photo_array starts the camera with request code 0,
     * and any other item opens the gallery with code 1. Both are started from the host activity.
     */
    public static class ImageSourceDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(gov.ny.thruway.nysta.R.string.choose_image_source);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    if (which == 0) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            File file = null;
                            try {
                                // The file name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus
                                // "_"; createTempFile adds random digits and the ".jpg" suffix, so
                                // repeated captures within the same second still get distinct
                                // files.
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                                String imageFileName = "JPEG_" + timeStamp + "_";
                                // Uses the app-specific external Pictures folder, or an "images"
                                // folder under internal storage when external storage is
                                // unavailable.
                                File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                if(storageDir == null) {
                                    storageDir = getActivity().getFilesDir();
                                    if(storageDir != null) {
                                        storageDir = new File(storageDir, "images");
                                    }
                                }

                                if(storageDir != null) {
                                    if (!storageDir.exists()) {
                                        // If the folder cannot be created, file stays null and the
                                        // camera is not launched.
                                        if(storageDir.mkdirs()) {
                                            file = File.createTempFile(
                                                    imageFileName,  /* prefix */
                                                    ".jpg",         /* suffix */
                                                    storageDir      /* directory */
                                            );
                                        }
                                    } else {
                                        file = File.createTempFile(
                                                imageFileName,  /* prefix */
                                                ".jpg",         /* suffix */
                                                storageDir      /* directory */
                                        );
                                    }
                                }
                            } catch(Exception e) {
                                // Any failure while making the file is logged and leaves file
                                // null, so nothing is started.
                                ErrorLogger.getInstance().logException(e);
                            }

                            if(file != null) {
                                try {
                                    // captureUri is assigned before the camera starts, so onActivityResult can
                                    // read it when request code 0 returns. It is static so the
                                    // value survives a new fragment instance.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            captureUri = FileProvider.getUriForFile(getContext(), "gov.ny.thruway.nysta.fileprovider",
                                                    file));
                                    requireActivity().startActivityForResult(intent, 0);
                                } catch(Exception e) {
                                    ErrorLogger.getInstance().logException(e);
                                }
                            }
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            requireActivity().startActivityForResult(intent, 1);
                        }
                    }
                }
            };
            builder.setItems(gov.ny.thruway.nysta.R.array.add_photo_array, listener);
            return builder.create();
        }
    }

    /**
     * Clearing locationPermitted makes later requestLocation calls do nothing until
     * onActivityResult sets locationRequested again; lastLocation and milepost go back to their
     * unknown values, so a submit then sends -1.0.
     */
    public final void resetLocation() {
        locationPermitted = false;
        lastLocation = null;
        milepost = -1.0;
    }

    /**
     * Trace of a first call after connecting: both flags are true, so it proceeds and clears
     * locationRequested. With GPS off and the "CheckGPS" preference true, the dialog opens. With
     * GPS on and permission present or already recorded, Permiso asks for it; a grant starts
     * updates, and a denial resets. Anything else resets, after which calls stop until the
     * settings screen returns.
     */
    public final void requestLocation() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }

        // "CheckGPS" defaults to true and becomes false only when "never ask again" is ticked in
        // the dialog.
        boolean showNoGps = prefs.getBoolean("CheckGPS", true);
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Location is skipped only when both flags are false. onActivityResult sets locationRequested to force
        // another attempt.
        if(!locationRequested && !locationPermitted) {
            resetLocation();
        } else {
            // Cleared so that later calls depend only on locationPermitted until onActivityResult sets it again.
            locationRequested = false;
            // The GPS check comes before the permission check; with GPS off and the preference
            // false, the final else branch resets location.
            if (!gpsDialogShowing && showNoGps && !gpsEnabled) {
                gpsDialogShowing = true;
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View checkLayout = inflater.inflate(gov.ny.thruway.nysta.R.layout.dialog_no_gps, null);
                AppCompatCheckBox neverCheckGps = checkLayout.findViewById(gov.ny.thruway.nysta.R.id.never_ask_again);
                AlertDialog.Builder noGpsBuilder = new AlertDialog.Builder(getContext());
                noGpsBuilder.setView(checkLayout)
                        .setPositiveButton(gov.ny.thruway.nysta.R.string.go_to_settings_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Started from the fragment with code 1, which the non-OK branch
                                // of onActivityResult treats as a cue to retry location.
                                startActivityForResult(viewIntent, 1);
                            }
                        })
                        .setNegativeButton(gov.ny.thruway.nysta.R.string.button_dismiss, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the checkbox state either way, so leaving it unticked
                                // turns the prompt back on.
                                if (neverCheckGps.isChecked()) {
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putBoolean("CheckGPS", false);
                                    prefsEditor.apply();
                                } else {
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putBoolean("CheckGPS", true);
                                    prefsEditor.apply();
                                }
                                dialog.dismiss();
                                // Choosing dismiss gives up on location for now: milepost stays at
                                // -1.0 and no fix is requested.
                                resetLocation();
                                gpsDialogShowing = false;
                            }
                        });

                // Runs on every dismissal, including the Back key and the positive button, so the
                // flag cannot stay set after the dialog closes.
                noGpsBuilder.setOnDismissListener(dialog -> gpsDialogShowing = false);
                noGpsBuilder.show();
            } else if (gpsEnabled && (locationPermitted || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // GPS is on now, so the no-GPS prompt is turned back on; if GPS is later switched
                // off, the user is asked again.
                if (!showNoGps) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("CheckGPS", true);
                    prefsEditor.apply();
                }


                Permiso.IOnPermissionResult locationPermListener = new Permiso.IOnPermissionResult() {
                    @Override
                    public void onRationaleRequested(Permiso.IOnRationaleProvided requester, String... permission) {
                        // Shows the nearby-specific rationale text and hands the user's answer
                        // back to Permiso through requester.
                        Permiso.getInstance().showRationaleInDialog(null,
                                getResources().getString(gov.ny.thruway.nysta.R.string.permission_loc_rationale_nearby),
                                getResources().getString(gov.ny.thruway.nysta.R.string.button_ok), requester);
                    }

                    @Override
                    public void onPermissionResult(Permiso.ResultSet report) {
                        if (report.areAllPermissionsGranted()) {
                            // Updates go through the weak wrapper, the same instance
                            // stopLocationUpdates removes; the first result stops them again.
                            locationPermitted = true;
                            // permissions granted
                            locationClient.requestLocationUpdates(locationRequest, locationListener, null);
                        } else {
                            resetLocation();
                        }
                    }
                };
                // The result arrives later through locationPermListener, not as the return value
                // here.
                Permiso.getInstance().requestPermissions(locationPermListener, Manifest.permission.ACCESS_FINE_LOCATION);

            } else {
                resetLocation();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Camera support is checked once per attach and only ever set to true.
        PackageManager pm = getActivity().getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            hasCamera = true;
        }

        // ensure that the enclosing activity implements the listener interfaces
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            // A host that implements neither listener makes the cast throw, and the exception is
            // rethrown with a message naming both interfaces.
            WeakReference<Activity> activityReference = new WeakReference<>(activity);
            try {
                submitListener = (SubmitListener) activityReference.get();
                contactListener = (ContactListener) activityReference.get();
            } catch (ClassCastException e) {
                throw new ClassCastException(activityReference.toString()
                        + " must implement OnSubmitListener and OnContactSelectedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(savedInstanceState != null) {
            hasSavedState = true;
            profileFirstName = savedInstanceState.getString("firstName", "");
            profileLastName = savedInstanceState.getString("lastName", "");
            profilePhone = savedInstanceState.getString("phone", "");
            profileEmail = savedInstanceState.getString("email", "");
            comments = savedInstanceState.getString("comments", "");
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        locationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Updates stop on the first location handled, so in practice one fix is used; in a
                // batch lastLocation ends as the batch's last entry.
                for (Location location : locationResult.getLocations()) {
                    lastLocation = location;
                    stopLocationUpdates();
                    // Starts the lookup only when the selectors exist, a sub-category id is known
                    // and the form was not restored from a bundle.
                    if(lastLocation != null && viewsReady && categoryId >= 0 && !hasSavedState) {
                        LoaderManager.getInstance(ReportIssueFragment.this).initLoader(0, null, ReportIssueFragment.this);
                    }
                }
            }
        };

        // The client sees only this wrapper, which holds locationCallback; the same instance must
        // be passed to removeLocationUpdates.
        locationListener = new WeakLocationCallback(locationCallback);
        locationRequest = LocationRequest.create();
        // Updates every 10 seconds, or every 5 seconds at the fastest, at high accuracy; only the
        // first delivery matters because the callback stops updates.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The client is built once, with this fragment registered as both listeners. onDestroy removes
        // both registrations.
        if(apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }
    }

    /**
     * Removes the location updates once locationListener exists.
     */
    public final void stopLocationUpdates() {
        // Removes the registration made with the same wrapper object; calling it with nothing
        // registered is harmless.
        if(locationListener != null) {
            locationClient.removeLocationUpdates(locationListener);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Every connection, from onStart, onResume or after the settings screen, runs the whole
        // location decision again.
        requestLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Updates stop while the connection is suspended; a later onConnected requests them again.
        stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)  {
        // Adds the menu that contains action_submit, the only item handled below.
        inflater.inflate(gov.ny.thruway.nysta.R.menu.issue_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        // Any item other than submit returns false so that other handlers can process it.
        switch (item.getItemId()) {
            case gov.ny.thruway.nysta.R.id.action_submit:
                viewsCount = questionViews.size();

                boolean valid = true; // are the sub-categories valid?
                // Every selector is checked rather than stopping at the first empty one, so all
                // missing fields show their error at once, and filled ones lose an old error.
                for (int i = 0; i < viewsCount; i++) { // test the sub-categories
                    //for each view in questionViews
                    View v = questionViews.get(i);
                    if (v instanceof CategorySelectView) {
                        // if any of these special views exist, mark then w/ error
                        CategorySelectView csv = (CategorySelectView) v;
                        if (csv.getSelectedCategory() == null) {
                            csv.setError("Required field");
                            //now valid must be false
                            valid = false;
                        } else {
                            csv.setError(null);
                        }
                    }
                }

                if (valid) { // no errors were found
                    handled = true;
                    boolean noContact = false;
                    // The no-contact prompt depends only on phone and email. A name alone still
                    // triggers it, though onResume counts a name as contact for display.
                    if((profilePhone == null || profilePhone.trim().equals(""))
                        && (profileEmail == null || profileEmail.trim().equals(""))) {
                        noContact = true;
                    }
                    // Without phone or email the user must confirm; the positive button submits,
                    // and cancel closes the dialog without submitting.
                    if(noContact) {
                        AlertDialog.Builder noContactBuilder = new AlertDialog.Builder(getContext());
                        noContactBuilder.setTitle(gov.ny.thruway.nysta.R.string.submit_without_contact_title);
                        noContactBuilder.setMessage(getString(gov.ny.thruway.nysta.R.string.submit_without_contact, "request"));
                        noContactBuilder.setPositiveButton(gov.ny.thruway.nysta.R.string.contact_dialog_submit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitReport();
                                    }
                                })
                                .setNegativeButton(gov.ny.thruway.nysta.R.string.contact_dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        noContactBuilder.show();
                    } else {
                        submitReport();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    public final void submitReport() {
        // Example: two selectors produce View0Cat, View1Cat and ViewSize 2. These keys and the
        // comments from the live view are added only while the view exists; otherwise the last
        // stored comments are sent. Milepost is -1.0 when no nearby result arrived.
        Bundle bundle = new Bundle();
        bundle.putString("Category", categoryName);
        bundle.putString("SubCategory", subCategoryName);
        bundle.putParcelable("Image", imageUri);

        if(getView() != null) {
            TextInputEditText commentsInput = (TextInputEditText) getView().findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsInput.getText().toString();

            //add the selected categories
            viewsCount = questionViews.size();
            for(int i = 0; i < viewsCount; i++) {
                View v = questionViews.get(i);
                if(v instanceof CategorySelectView) {
                    CategorySelectView csv = (CategorySelectView) v;
                    NavNode match = csv.getSelectedCategory();
                    bundle.putParcelable(new StringBuilder("View")
                            .append(i)
                            .append("Cat")
                            .toString(), match);
                }
            }

            bundle.putInt("ViewSize", viewsCount);
        }

        bundle.putString("Comments", comments);
        bundle.putString("ProfileFirstName", profileFirstName);
        bundle.putString("ProfileLastName", profileLastName);
        bundle.putString("ProfilePhone", profilePhone);
        bundle.putString("ProfileEmail", profileEmail);
        bundle.putDouble("Milepost", milepost);

        // Hands the finished report to the host activity; this fragment does not send anything
        // itself.
        submitListener.onSubmit(bundle);
    }

    @Override
    public void onPause() {
        // Captures the live comments and selections into fields before the view can be destroyed;
        // onResume and restoreQuestionViews(null) read them back.
        if(getView() != null) { // view may have already been destroyed
            TextInputEditText commentsInput = (TextInputEditText) getView().findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsInput.getText().toString();

            //Save the selected categories
            viewsCount = questionViews.size();
            savedCategories.clear(); // only care about the most recent set
                                     // and clearing prevents duplicates
            for(int i = 0; i < viewsCount; i++) {
                View v = questionViews.get(i);
                if(v instanceof CategorySelectView) {
                    CategorySelectView csv = (CategorySelectView) v;
                    NavNode match = csv.getSelectedCategory();
                    savedCategories.put(new StringBuilder("View")
                            .append(i)
                            .append("Cat")
                            .toString(), match);
                }
            }
        }

        // Updates stop before the fragment leaves the foreground; onResume requests them again.
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroying loader 0 means a new instance starts a fresh lookup. Both listener
        // registrations are removed before disconnecting, so a late connection event cannot reach
        // a destroyed fragment.
        super.onDestroy();
        LoaderManager.getInstance(ReportIssueFragment.this).destroyLoader(0);
        stopLocationUpdates();
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected and a location request; onStop disconnects again.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLocationUpdates();
        // The client is disconnected while the fragment is not visible.
        apiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A client that is already connected gets a new location request right away; otherwise
        // connecting leads to one through onConnected.
        if(apiClient != null && apiClient.isConnected()) {
            requestLocation();
        } else if(apiClient != null) {
            apiClient.connect();
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(categoryName);
            actionBar.setSubtitle(subCategoryName);
            // Passing 0 keeps the theme's default Up indicator.
            actionBar.setHomeAsUpIndicator(0);
        }

        // Unless a bundle was just restored, the profile is reloaded from the host activity on
        // every resume; restoreState(null) changes only the selections, from savedCategories.
        if(!restoredState) {
            restoreState(null);
            ReportIssueActivity parentActivity = (ReportIssueActivity) getActivity();
            Bundle profileBundle = parentActivity.buildProfileBundle();

            profileFirstName = profileBundle.getString("ProfileFirstName", "");
            profileLastName = profileBundle.getString("ProfileLastName", "");
            profilePhone = profileBundle.getString("ProfilePhone", "");
            profileEmail = profileBundle.getString("ProfileEmail", "");
        }

        if(getView() != null) {
            // The photo area always reflects imageUri: null clears and hides it, and anything else
            // reloads it.
            if(imageUri == null) {
                Glide.with(photoView.getContext()).clear(photoView);
                photoContainer.setVisibility(View.GONE);
                takePhotoButton.setVisibility(View.VISIBLE);
            } else {
                loadImage(photoView);
            }

            // restore the sub category selections
            for (int i = 0; i < viewsCount && i < questionViews.size() && i < savedCategories.size(); i++) {

                NavNode lastCategory = savedCategories.get(new StringBuilder("View")
                        .append(i)
                        .append("Cat")
                        .toString());

                View v = questionViews.get(i);
                if(v instanceof CategorySelectView) {
                    CategorySelectView csv = (CategorySelectView) v;
                    csv.setSelectedCategory(lastCategory);
                }

            }

            TextInputEditText commentsInput = getView().findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            commentsInput.setText(comments == null ? "" : comments);

            TextInputLayout contactNameEditLayout = getView().findViewById(gov.ny.thruway.nysta.R.id.contact_text);
            String contactName = "";
            boolean noContact = true;
            // Fields are shown in the order name, email, phone, with empty ones skipped. For
            // example, first name "Sam", empty last name, empty email and phone "555-0100" display
            // as "Sam" and "555-0100" on two lines; trimming keeps a missing last name from
            // leaving a trailing space.
            String[] contactFields = new String[]{(profileFirstName + " " + profileLastName).trim(), profileEmail, profilePhone};
            if((profileFirstName != null && !profileFirstName.trim().equals("")) ||
                    (profileLastName != null && !profileLastName.trim().equals(""))) {
                noContact = false;
            } else if(profilePhone != null && !profilePhone.trim().equals("")) {
                noContact = false;
            } else if(profileEmail != null && !profileEmail.trim().equals("")) {
                noContact = false;
            }

            if(!noContact) {
                for (String field : contactFields) {
                    if (!field.equals("")) {
                        if (contactName.equals("")) {
                            contactName = field;
                        } else {
                            contactName = contactName + "\n" + field;
                        }
                    }
                }
            } else {
                // Shown only when name, phone and email are all empty or whitespace.
                contactName = "Anonymous";
            }

            contactNameEditLayout.getEditText().setText(contactName);
        }

        // Cleared so that later resumes reload the profile from the host activity.
        restoredState = false;
    }

    /**
     * Applies every restore step to the same bundle; with null, only restoreQuestionViews does
     * anything, using savedCategories.
     */
    public final void restoreState(Bundle savedInstanceState) {
        restoreCategory(savedInstanceState);
        restoreImageUri(savedInstanceState);
        restoreQuestionViews(savedInstanceState);
        restoreComments(savedInstanceState);

        // getString has no default here, so an absent key leaves the field null, whereas onCreate uses
        // empty strings.
        if(savedInstanceState != null) {
            profileFirstName = savedInstanceState.getString("firstName");
            profileLastName = savedInstanceState.getString("lastName");
            profilePhone = savedInstanceState.getString("phone");
            profileEmail = savedInstanceState.getString("email");
        }
    }

    /**
     * The node saved under "category" supplies the action bar title (parentTitle) and subtitle
     * (name); a read failure is logged and the fields keep their earlier values.
     */
    public final void restoreCategory(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            try {
                category = savedInstanceState.getParcelable("category");
                if(category != null) {
                    categoryName = category.parentTitle;
                    subCategoryName = category.name;
                }
            } catch(Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    /**
     * Reads the "comments" key; onResume later writes this value into the comments box.
     */
    public final void restoreComments(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            try {
                comments = savedInstanceState.getString("comments");
            } catch(Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    /**
     * Reads "imageUri", which onResume and loadImage use to show the photo.
     */
    public final void restoreImageUri(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            try {
                imageUri = savedInstanceState.getParcelable("imageUri");
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    /**
     * With a bundle, selections come from View<i>Cat parcelables; without one, they come from the
     * map onPause filled. Each selector whose key is missing gets a null selection.
     */
    public final void restoreQuestionViews(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            try {
                // The mViewsSize key is written in onSaveInstanceState as the count of all question views. The loop
                // is also bounded by the current list, so extra saved entries are ignored.
                viewsCount = savedInstanceState.getInt("mViewsSize", 0);

                // we also test against questionViews.size() in case savedInstanceState contains
                // more than the UI elements
                for (int i = 0; i < viewsCount && i < questionViews.size(); i++) {
                    NavNode lastCategory = savedInstanceState.getParcelable(
                            new StringBuilder("View").append(i).append("Cat").toString());

                    View v = questionViews.get(i);
                    if(v instanceof CategorySelectView) {
                        CategorySelectView csv = (CategorySelectView) v;
                        csv.setSelectedCategory(lastCategory);
                    }
                }
            } catch(Exception e) {
                ErrorLogger.getInstance().logException(e);
            }

            // Read outside the try block; an absent key gives 0.0, not the -1.0 used for unknown.
            milepost = savedInstanceState.getDouble("Milepost");
        } else { // savedInstanceState is null so restore from savedCategories
            // The savedCategories keys are View<i>Cat, filled in onPause. An index with no entry gets a
            // null selection.
            for (int i = 0; i < viewsCount && i < questionViews.size() && i < savedCategories.size(); i++) {

                NavNode lastCategory = savedCategories.get(new StringBuilder("View")
                        .append(i)
                        .append("Cat")
                        .toString());

                View v = questionViews.get(i);
                if(v instanceof CategorySelectView) {
                    CategorySelectView csv = (CategorySelectView) v;
                    csv.setSelectedCategory(lastCategory);
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // save the comments, category, contact details and sub category selections
        if(getView() != null) {
            TextInputEditText commentsInput = (TextInputEditText) getView().findViewById(gov.ny.thruway.nysta.R.id.comments_text);
            comments = commentsInput.getText().toString();
        }

        savedInstanceState.putParcelable("category", category);
        savedInstanceState.putString("firstName", profileFirstName);
        savedInstanceState.putString("lastName", profileLastName);
        savedInstanceState.putString("phone", profilePhone);
        savedInstanceState.putString("email", profileEmail);
        savedInstanceState.putString("comments", comments);
        savedInstanceState.putDouble("Milepost", milepost);

        savedInstanceState.putParcelable("imageUri", imageUri);
        viewsCount = questionViews.size();
        // Counts every question view, while only selectors write View<i>Cat and CatId<i> keys
        // below.
        savedInstanceState.putInt("mViewsSize", viewsCount);
        for (int i = 0; i < questionViews.size(); i++) {
            View v = questionViews.get(i);
            if(v instanceof CategorySelectView) {
                // The CatId keys store each selector's view id by its position. onCreateView reads them back
                // so a recreated selector gets the same id it had when saved. indexOf(v) equals i
                // here because each selector object is added to the list once.
                savedInstanceState.putInt(
                        new StringBuilder("CatId")
                            .append(questionViews.indexOf(v))
                            .toString(),
                            v.getId());

                // The selection may be null; putParcelable stores the null, and restoring it
                // clears that selector.
                CategorySelectView csv = (CategorySelectView) v;
                savedInstanceState.putParcelable(
                        new StringBuilder("View")
                            .append(i)
                            .append("Cat")
                            .toString(),
                        csv.getSelectedCategory());
            }
        }
    }
}
