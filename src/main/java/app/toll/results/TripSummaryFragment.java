package app.toll.results;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import b.l.b.c0;
import b.l.b.m;

import c.c.a.c.i.b_2;
import c.c.a.c.i.d_2;
import c.c.a.c.i.j.h_2;
import c.c.a.c.i.j.n;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.camera.ui.CameraInfo;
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

/**
 * Summary tab: both trip endpoints, distance and toll totals from the "TripPar" argument, plus a
 * map with endpoint markers and the route GeoJSON.
 */
public class TripSummaryFragment extends m implements d_2{


	public CameraInfo trip;

	public String fromRouteExit, toRouteExit,
			fromExitDesc, toExitDesc;

	public LatLng fromLatLng, toLatLng;
	public double distance, tbmTolls, nyEzpassTolls;
	public b_2 map;
	public ArrayList<LatLng> routePoints;
	public c.c.e.a.a.j.d_2 geoJsonLayer;

	/**
	 * Reads the whole raw resource as UTF-8 in 1024-char chunks. On a read error it returns
	 * whatever was read so far, possibly nothing. The JSON parse in p then fails and is logged.
	 */
	public final String loadGeoJson(){
		InputStream is = L().openRawResource(gov.ny.thruway.nysta.R.raw.twygeojson);
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try{
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while((n = reader.read(buffer)) != -1){
				writer.write(buffer, 0, n);
			}
		} catch (IOException ie){
			ErrorLogger.getInstance().logException(ie);
		} finally {
			try{
				is.close();
			} catch (IOException ie){
				ErrorLogger.getInstance().logException(ie);
			}
		}

		return writer.toString();
	}

    @Override
    public void c0(Bundle savedInstanceState){
        super.c0(savedInstanceState);
        trip = r.getParcelable("TripPar");

        // Without "TripPar", all fields stay null or zero, and g0 skips filling the text views.
        if(trip != null){
            fromRouteExit =
                    L().getString(gov.ny.thruway.nysta.R.string.start_end_route_exit,
                            trip.videoUrl, trip.name);

            fromExitDesc = trip.direction;

            toRouteExit =
                    L().getString(gov.ny.thruway.nysta.R.string.start_end_route_exit,
                            trip.status, trip.description);

            toExitDesc = trip.imageUrl;

			fromLatLng = new LatLng(trip.latitude, trip.longitude);
			toLatLng = new LatLng(trip.toLatitude, trip.toLongitude);

			distance = trip.distance;
			tbmTolls = trip.tbmTolls;
			nyEzpassTolls = trip.nyEzpassTolls;
        }


    }

	@Override
	public View g0(LayoutInflater inflater,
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

			distanceText.setText(Q(gov.ny.thruway.nysta.R.string.number_of_miles,
					NumberFormat.getNumberInstance().format(distance)));

			TextView tbmTollsText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_tbm_tolls);
			TextView nyEzpassTollsText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_ny_ezpass_tolls);
			TextView ezpassSavingsText =
					(TextView)rootView.findViewById(gov.ny.thruway.nysta.R.id.text_ezpass_savings);


			tbmTollsText.setText(NumberFormat.getCurrencyInstance().format(tbmTolls));
			nyEzpassTollsText.setText(NumberFormat.getCurrencyInstance().format(nyEzpassTolls));

			// Shown as is, even when negative: 12.50 - 9.75 gives 2.75, and 9.75 - 12.50 gives
			// -2.75.
			double savings = tbmTolls - nyEzpassTolls;
			ezpassSavingsText.setText(NumberFormat.getCurrencyInstance().format(savings));

		}

		SupportMapFragment mapFragment =
				((SupportMapFragment) t().H(gov.ny.thruway.nysta.R.id.map));

		mapFragment.Z0(this);

		return rootView;
	}

	@Override
	public void i0()
	{
		super.i0();

		// Remove the map.
		SupportMapFragment fragment =
				((SupportMapFragment) t().H(gov.ny.thruway.nysta.R.id.map));

		// If the Map Fragment is not equal to null then remove it.
		if (fragment != null)
		{
			// Removing the map fragment along with this view keeps it from carrying over into the
			// next view created for this fragment.
			final c0 fragmentManager = t();
			final b.l.b.a_2 fragmentTransaction = new b.l.b.a_2(fragmentManager);

			fragmentTransaction.s(fragment);
			fragmentTransaction.f();
		}
	}

	@Override
	public void p(b_2 googleMap)
	{
		map = googleMap;
		if(trip != null) {
			// Points are appended on every call. Repeated points leave the bounds unchanged.
			if (routePoints == null) {
				routePoints = new ArrayList<>();
			}

			routePoints.add(fromLatLng);
			routePoints.add(toLatLng);

			h_2 startOptions = new h_2();
			h_2 endOptions = new h_2();

			startOptions.v(fromLatLng);
			endOptions.v(toLatLng);

			// Marker hues: green for the start, red for the end
			startOptions.o =
					c.c.a.b.j3.j0.E(120.0F);
			endOptions.o =
					c.c.a.b.j3.j0.E(0.0F);

			map.a(startOptions);
			map.a(endOptions);


			// Bounds around all route points; longitudes widen toward the nearer side
			double south = Double.POSITIVE_INFINITY;
			double north = Double.NEGATIVE_INFINITY;
			// NaN marks that no longitude has been seen yet.
			double west = Double.NaN;
			double east = Double.NaN;
			for (LatLng latLng : routePoints) {
				c.c.a.b.j3.j0.p(latLng, "point must not be null");
				south = Math.min(south, latLng.l);
				north = Math.max(north, latLng.l);
				double lng = latLng.m;
				if (Double.isNaN(west)) {
					west = lng;
					east = lng;
				} else if (west <= east ? !(west <= lng && lng <= east) : !(west <= lng || lng <= east)) {
					// Widens toward the smaller gap. Example: box 170..175 and lng -175. The west
					// gap is (170+175+360)%360 = 345 and the east gap is (-175-175+360)%360 = 10.
					// So east becomes -175, and the box spans 15 degrees across the meridian.
					if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) {
						west = lng;
					} else {
						east = lng;
					}
				}
			}
			// Throws only for an empty list. With a trip, there are always two points.
			c.c.a.b.j3.j0.t(!Double.isNaN(west), "no included points");

			LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
			// Padding is given in dp and converted to pixels: 24 left and right, 60 top, 10
			// bottom.
			int padLeft = AppUtils.dpToPx(w(), 24);
			int padTop = AppUtils.dpToPx(w(), 60);
			int padRight = AppUtils.dpToPx(w(), 24);
			int padBottom = AppUtils.dpToPx(w(), 10);

			Objects.requireNonNull(map);
			try {
				map.a.r0(padLeft, padTop, padRight, padBottom);
			} catch (RemoteException re) {
				throw new n(re);
			}

			c.c.a.c.i.a_2 cameraUpdate = c.c.a.b.j3.j0.f0(bounds, 0);

			// The camera move waits for the next layout pass so the map view has a size. The
			// listener removes itself so it runs only once. With no map view, the camera is left
			// as is.
			final View mapView = t().H(gov.ny.thruway.nysta.R.id.map).R;
			if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

								map.h(cameraUpdate);
							}
						});
			}
		}

		// Runs with or without a trip. A malformed or empty file is logged, and geoJsonLayer stays
		// unset.
		try {
			JSONObject geoJson = new JSONObject(loadGeoJson());
			geoJsonLayer = new c.c.e.a.a.j.d_2(map, geoJson);
			// Colour the layer's default line style
			geoJsonLayer.a.n.b(b.h.c.a_2.b(w(), gov.ny.thruway.nysta.R.color.twyBlue));
			geoJsonLayer.b();
		} catch (JSONException je){
			ErrorLogger.getInstance().logException(je);
		}
	}
	
}
