/*
 * Shows the axles help page as a stateless fragment that only inflates fragment_help_axles.
 */
package app.toll.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class AxlesHelpFragment extends Fragment
{
    public AxlesHelpFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and adding it here as well would attach it twice.
        return inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_help_axles, container, false);
    }


}
