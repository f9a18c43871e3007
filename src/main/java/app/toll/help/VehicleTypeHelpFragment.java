package app.toll.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.l.b.m;

/**
 * Static help page for vehicle types: inflates fragment_help_vehicle_type and keeps no state or
 * arguments.
 */
public class VehicleTypeHelpFragment extends m
{

	public VehicleTypeHelpFragment(){
		super();
	}

	@Override
	public void c0(Bundle savedInstanceState){
		super.c0(savedInstanceState);
	}

	@Override
	public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_help_vehicle_type, container, false);
	}

}
