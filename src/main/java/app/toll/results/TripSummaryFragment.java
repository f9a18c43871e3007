/*
 * Shows a trip summary: the start and end exits with their road names, the distance, the tbm and
 * NY E-ZPass totals with their difference, and a map. onCreate turns the TripParameters under
 * "TripPar" into display strings, coordinates and amounts. onCreateView fills the text views and
 * asks the nested SupportMapFragment for its map. onMapReady adds start and end markers, fits the
 * camera to both points after the map view's next layout, and draws a GeoJSON overlay read by
 * loadGeoJson. onDestroyView removes the nested map fragment.
 */
package app.toll.results;

import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.geojson.GeoJsonLayer;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.camera.ui.TripParameters;
import app.util.AppUtils;
import app.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSummaryFragment extends Fragment implements OnMapReadyCallback{


	/**
	 * Null when the arguments have no "TripPar"; onCreateView and onMapReady then skip all
	 * trip-specific text, markers and camera work.
	 */
	public TripParameters trip;

	public String fromRouteExit, toRouteExit,
			fromExitDesc, toExitDesc;

	public LatLng fromLatLng, toLatLng;
	public double distance, tbmTolls, nyEzpassTolls;
	public GoogleMap map;
	/**
	 * Created on the first onMapReady, which appends the start and end points each time it runs;
	 * the bounds loop covers every stored point.
	 */
	public ArrayList<LatLng> routePoints;
	/**
	 * Built from the raw GeoJSON resource on each onMapReady and drawn on the current map.
	 */
	public GeoJsonLayer geoJsonLayer;

	/**
	 * Reads the whole raw resource as UTF-8 in 1024-char chunks. On a read error it returns
	 * whatever was read so far, possibly nothing. The JSON parse in onMapReady then fails and is logged.
	 */
	public final String loadGeoJson(){
		InputStream is = getResources().openRawResource(gov.ny.thruway.nysta.R.raw.twygeojson);
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try{
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			// read returns -1 at end of stream; only the n chars just read are copied, because the
			// rest of the buffer may still hold chars from an earlier read.
			while((n = reader.read(buffer)) != -1){
				writer.write(buffer, 0, n);
			}
		} catch (IOException ie){
			ErrorLogger.getInstance().logException(ie);
		} finally {
			try{
				// Closing in finally releases the resource stream after a read error as well as
				// after a normal finish.
				is.close();
			} catch (IOException ie){
				ErrorLogger.getInstance().logException(ie);
			}
		}

		return writer.toString();
	}

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        trip = getArguments().getParcelable("TripPar");

        // Without "TripPar", all fields stay null or zero, and onCreateView skips filling the text views.
        if(trip != null){
            // start_end_route_exit is a format string that takes the interchange id and the name,
            // in that order, for both the start and the end.
            fromRouteExit =
                    getResources().getString(gov.ny.thruway.nysta.R.string.start_end_route_exit,
                            trip.startInterchangeId, trip.startName);

            fromExitDesc = trip.startRoad;

            toRouteExit =
                    getResources().getString(gov.ny.thruway.nysta.R.string.start_end_route_exit,
                            trip.endInterchangeId, trip.endName);

            toExitDesc = trip.endRoad;

			// Kept as LatLng so onMapReady can use them directly for the markers and the bounds.
			fromLatLng = new LatLng(trip.startLatitude, trip.startLongitude);
			toLatLng = new LatLng(trip.endLatitude, trip.endLongitude);

			distance = trip.distance;
			tbmTolls = trip.tbmTolls;
			nyEzpassTolls = trip.nyEzpassTolls;
        }


    }

	@Override
	public View onCreateView(LayoutInflater inflater,
					ViewGroup container,
					Bundle savedInstanceState)
	{


		View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_toll_calc_results_summary, container, false);

		if(trip != null){
			TextView fromRouteExitText = (TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_from_route_exit);
			TextView toRouteExitText = (TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_to_route_exit);

			fromRouteExitText.setText(fromRouteExit);
			toRouteExitText.setText(toRouteExit);

			TextView fromExitDescText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_from_exit_desc);

			TextView toExitDescText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_to_exit_desc);

			fromExitDescText.setText(fromExitDesc);
			toExitDescText.setText(toExitDesc);


			TextView distanceText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_distance);

			// The distance is formatted with the default locale's number format and placed into
			// the number_of_miles string.
			distanceText.setText(getString(gov.ny.thruway.nysta.R.string.number_of_miles,
					NumberFormat.getNumberInstance().format(distance)));

			TextView tbmTollsText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_tbm_tolls);
			TextView nyEzpassTollsText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_ny_ezpass_tolls);
			TextView ezpassSavingsText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_ezpass_savings);


			tbmTollsText.setText(NumberFormat.getCurrencyInstance().format(tbmTolls));
			nyEzpassTollsText.setText(NumberFormat.getCurrencyInstance().format(nyEzpassTolls));

			// Savings are the tbm total minus the NY E-ZPass total, e.g. 10.00 - 7.50 gives 2.50;
			// a negative difference is formatted as it is.
			double savings = tbmTolls - nyEzpassTolls;
			ezpassSavingsText.setText(NumberFormat.getCurrencyInstance().format(savings));

		}

		// The map fragment is declared in the inflated layout, so it is a child fragment;
		// getMapAsync calls onMapReady once the map is available.
		SupportMapFragment mapFragment =
				((SupportMapFragment) getChildFragmentManager().findFragmentById(gov.ny.thruway.nysta.R.id.map));

		mapFragment.getMapAsync(this);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Remove the map.
		SupportMapFragment fragment =
				((SupportMapFragment) getChildFragmentManager().findFragmentById(gov.ny.thruway.nysta.R.id.map));

		// If the Map Fragment is not equal to null then remove it.
		if (fragment != null)
		{
			final FragmentManager fragmentManager = getChildFragmentManager();
			final androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.remove(fragment);
			// commitAllowingStateLoss lets the removal go ahead even after the state has been
			// saved, where a plain commit would throw.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		map = googleMap;
		if(trip != null) {
			if (routePoints == null) {
				routePoints = new ArrayList<>();
			}

			routePoints.add(fromLatLng);
			routePoints.add(toLatLng);

			MarkerOptions startOptions = new MarkerOptions();
			MarkerOptions endOptions = new MarkerOptions();

			startOptions.position(fromLatLng);
			endOptions.position(toLatLng);

			// Marker hues: green for the start, red for the end
			startOptions.icon(
					BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
			endOptions.icon(
					BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

			map.addMarker(startOptions);
			map.addMarker(endOptions);


			// Bounds around all route points; longitudes widen toward the nearer side
			double south = Double.POSITIVE_INFINITY;
			double north = Double.NEGATIVE_INFINITY;
			double west = Double.NaN;
			double east = Double.NaN;
			for (LatLng latLng : routePoints) {
				Objects.requireNonNull(latLng, "point must not be null");
				south = Math.min(south, latLng.latitude);
				north = Math.max(north, latLng.latitude);
				double lng = latLng.longitude;
				if (Double.isNaN(west)) {
					west = lng;
					east = lng;
				} else if (west <= east ? !(west <= lng && lng <= east) : !(west <= lng || lng <= east)) {
					// The arc grows on whichever side needs the shorter extension, e.g. west=170,
					// east=175, lng=-175: (170+175+360)%360=345 versus (-175-175+360)%360=10, so
					// east becomes -175 and the box crosses the antimeridian.
					if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) {
						west = lng;
					} else {
						east = lng;
					}
				}
			}
			// With trip set, the two points just added always set west, so this only guards an
			// empty list.
			if (Double.isNaN(west)) throw new IllegalStateException("no included points");

			// LatLngBounds takes the south-west and north-east corners; when west > east it spans
			// the antimeridian.
			LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
			// Insets of 24dp on the left and right, 60dp at the top and 10dp at the bottom,
			// converted to pixels for the screen density, keep the markers away from those edges.
			int padLeft = AppUtils.dpToPx(getContext(), 24);
			int padTop = AppUtils.dpToPx(getContext(), 60);
			int padRight = AppUtils.dpToPx(getContext(), 24);
			int padBottom = AppUtils.dpToPx(getContext(), 10);

			Objects.requireNonNull(map);
			map.setPadding(padLeft, padTop, padRight, padBottom);

			// The padding argument is 0 because setPadding already insets the map; this form of
			// newLatLngBounds needs the map to have a size, so the move waits for layout.
			com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 0);

			final View mapView = getChildFragmentManager().findFragmentById(gov.ny.thruway.nysta.R.id.map).getView();
			if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// The listener removes itself first so the camera moves only on
								// the first layout pass; with no live map view the camera stays
								// where it is.
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								map.moveCamera(cameraUpdate);
							}
						});
			}
		}

		// The overlay is loaded whether or not trip is set, so the route lines appear even without
		// trip data.
		try {
			JSONObject geoJson = new JSONObject(loadGeoJson());
			geoJsonLayer = new GeoJsonLayer(map, geoJson);
			// Colour the layer's default line style
			geoJsonLayer.getDefaultLineStringStyle().setColor(ContextCompat.getColor(getContext(), gov.ny.thruway.nysta.R.color.twyBlue));
			geoJsonLayer.addLayerToMap();
		} catch (JSONException je){
			ErrorLogger.getInstance().logException(je);
		}
	}
	
}
