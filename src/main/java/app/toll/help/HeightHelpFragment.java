/*
 * Shows the height help page as a stateless fragment that only inflates fragment_help_height.
 */
package app.toll.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class HeightHelpFragment extends Fragment
{
	public HeightHelpFragment()
	{
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container after onCreateView returns.
		return inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_help_height, container, false);
	}
	
	
}
