package app.toll.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.l.b.y0;

import app.camera.ui.CameraInfo;
import app.adapters.TollAdapter;
import app.adapters.TollRow;
import app.model.service.LocationEntity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * List tab: one row per toll item from the "TripPar" argument, with a footer of trip totals added
 * once the view exists.
 */
public class TollsListFragment extends y0{
	public double nyEzpassTolls, oosEzpassTolls, tbmTolls;
	public List<LocationEntity> tollItems;

    @Override
    public void c0(Bundle savedInstanceState){
        super.c0(savedInstanceState);
		CameraInfo params = r.getParcelable("TripPar");

		if(params != null) {
			nyEzpassTolls = params.nyEzpassTolls;
			oosEzpassTolls = params.oosEzpassTolls;
			tbmTolls = params.tbmTolls;
			tollItems = params.nearbyEvents;
		}


	}

	@Override
	public View g0(LayoutInflater inflater,
					ViewGroup container,
					Bundle savedInstanceState)
	{
		ArrayList<TollRow> tollRows = new ArrayList<>();

      	// Create the adapter to convert the array to views
		TollAdapter adapter = new TollAdapter(w(), tollRows);
        View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_toll_calc_results_tolls, container, false);


        b1(adapter);

		// Relies on c0 having found "TripPar". Otherwise tollItems is null here.
		for (LocationEntity tollItem : tollItems) {
			// The amount columns come from latitude, longitude and milepost, in that order. Each
			// is formatted as currency in the default locale.
			adapter.add(new TollRow(tollItem.label,
					NumberFormat.getCurrencyInstance().format(tollItem.latitude),
					NumberFormat.getCurrencyInstance().format(tollItem.longitude),
					NumberFormat.getCurrencyInstance().format(tollItem.milepost)));
		}

		return rootView;
	}

	@Override
	public void y0(){
		super.y0();

		View footerView = r().getLayoutInflater().inflate(
				gov.ny.thruway.nysta.R.layout.toll_list_footer, null);

		TextView textInterchange =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_interchange);
		textInterchange.setText(gov.ny.thruway.nysta.R.string.toll_calc_total_tolls);

		TextView textTollTBM =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_tbm_tolls);
		textTollTBM.setText(
				NumberFormat.getCurrencyInstance().format(tbmTolls));

		TextView textTollNYEZPass =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_ny_ezpass_tolls);
		textTollNYEZPass.setText(
				NumberFormat.getCurrencyInstance().format(nyEzpassTolls));

		TextView textTollOOSEZPass =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_oos_ezpass_tolls);
		textTollOOSEZPass.setText(
				NumberFormat.getCurrencyInstance().format(oosEzpassTolls));

		Z0();

		// The footer shows the trip-level totals from "TripPar", not a sum of the rows above.
		k0.addFooterView(footerView);
	}
}
