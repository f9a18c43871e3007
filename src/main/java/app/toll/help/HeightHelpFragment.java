package app.toll.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.l.b.m;

/**
 * Static help page for vehicle height: inflates fragment_help_height and keeps no state or
 * arguments.
 */
public class HeightHelpFragment extends m
{
	public HeightHelpFragment()
	{
		super();
	}
	
	@Override
	public void c0(Bundle savedInstanceState){
		super.c0(savedInstanceState);
	}
	
	@Override
	public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_help_height, container, false);
	}
	
	
}
