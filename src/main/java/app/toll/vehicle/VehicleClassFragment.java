/*
 * Lets the user choose a vehicle height and axle count from radio buttons and stores the choice in
 * the default SharedPreferences. The keys are TollCalcVehicleHeight, TollCalcVehicleAxles and
 * TollCalcVehicleClass, which is built from both. onCreate loads the preferences. onCreateView
 * builds the buttons from the static label maps, checks and re-saves the stored values, then
 * registers change listeners. Height "H" allows up to 7 axles and any other height up to 4. Axle
 * buttons above the limit are disabled, and if the checked one is among them the selection moves
 * to the first axle button. Each title's help icon opens HelpActivity with a topic number.
 */
package app.toll.vehicle;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import common.util.text.concat.StringBuilderHelper;

import app.util.AppUtils;
import app.util.ErrorLogger;

import gov.ny.thruway.nysta.HelpActivity;
import gov.ny.thruway.nysta.PreferenceTitle;
import gov.ny.thruway.nysta.TextViewWithHelp;

import java.util.HashMap;
import java.util.Map;

public class VehicleClassFragment extends Fragment
{

    /**
     * Assigned in onCreate; saveSelection reads it too, so it must not be called before onCreate.
     */
    public SharedPreferences prefs;

    /**
     * Highest enabled axle count: 4 for height "L", 7 for "H"; recomputed from the stored height
     * in onCreateView and on each height change.
     */
    public int maxAxles = 4;
    /**
     * Maps a button's child index in the axles group to its count; this matches the order the
     * buttons are added, 2 through 7.
     */
    public int[] axleCounts = {2, 3, 4, 5, 6, 7};

    /**
     * A HashMap, so the height buttons appear in its iteration order, not in the order the labels
     * were put.
     */
    public static HashMap<String, String> heightLabels;
    /**
     * SparseArray keeps its keys sorted, so the axle buttons are added in ascending count order
     * and keyAt(i) walks them from 2 to 7.
     */
    public static SparseArray<String> axleLabels;
    static
    {
        heightLabels = new HashMap<>();
        heightLabels.put("L", "Under 7 feet 6 inches");
        heightLabels.put("H", "7 feet 6 inches or higher");

        axleLabels = new SparseArray<>();
        axleLabels.append(2, "2 axles");
        axleLabels.append(3, "3 axles");
        axleLabels.append(4, "4 axles");
        axleLabels.append(5, "5 axles");
        axleLabels.append(6, "6 axles");
        axleLabels.append(7, "7 axles");

    }

    /**
     * A null or empty argument keeps the stored value for that part, and a non-empty one is
     * written; e.g. saveSelection(null, "H") with no stored axles writes only the height and
     * leaves the class unchanged.
     */
    public final void saveSelection(String axles, String height){
        SharedPreferences.Editor editor = prefs.edit();

        String storedAxles = prefs.getString("TollCalcVehicleAxles", "");
        if(axles == null || axles.equals("")){
            axles = storedAxles;
        } else {
            editor.putString("TollCalcVehicleAxles", axles);
        }

        String storedHeight= prefs.getString("TollCalcVehicleHeight", "");
        if(height == null || height.equals("")){
            height = storedHeight;
        } else {
            editor.putString("TollCalcVehicleHeight", height);
        }

        String vehicleClass = StringBuilderHelper.concat(axles, height);
        // The class is written only when both parts are known, so a stored class never lacks its
        // axles or its height.
        if(!axles.equals("") && !height.equals("")){
            editor.putString("TollCalcVehicleClass", vehicleClass);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later prefs.getString calls already see the new values.
        editor.apply();
    }

    public VehicleClassFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Must be set here: the view built in onCreateView reads and writes these preferences throughout.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_toll_calc_vehicle_class, container, false);

        PreferenceTitle heightTitle = (PreferenceTitle) rootView.findViewById(gov.ny.thruway.nysta.R.id.height_title);

        heightTitle.setOnHelpClickedListener(new TextViewWithHelp.OnHelpClickListener() {
            @Override
            public void onHelpClicked() {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                // The height title sends help topic 1 and the axles title sends topic 2 in the
                // "helpTopic" extra.
                intent.putExtra("helpTopic", 1);
                startActivity(intent);
            }
        });

        PreferenceTitle axlesTitle = (PreferenceTitle) rootView.findViewById(gov.ny.thruway.nysta.R.id.axles_title);

        axlesTitle.setOnHelpClickedListener(new TextViewWithHelp.OnHelpClickListener() {
            @Override
            public void onHelpClicked() {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                intent.putExtra("helpTopic", 2);
                startActivity(intent);
            }
        });

        //Now build up the list for height
        RadioGroup heightGroup = (RadioGroup) rootView.findViewById(gov.ny.thruway.nysta.R.id.radio_group_height);

        for(String key : heightLabels.keySet()){
            String label = heightLabels.get(key);
            RadioButton heightButton = new RadioButton(getContext());
            heightButton.setText(label);
            heightButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(getContext(), 48)));
            try{
                // RadioGroup gives a generated id to an added child that has none, which the check
                // call below relies on.
                heightGroup.addView(heightButton);
            } catch (Exception ce){
                ErrorLogger.getInstance().logException(ce);
            }
            // The stored height defaults to "L", so on first run the "L" button is checked and
            // saved.
            if(key.equals(prefs.getString("TollCalcVehicleHeight", "L"))){
                heightGroup.check(heightButton.getId());
                // Re-saving the stored key also writes the class when axles are already stored.
                saveSelection(null, key);
            }
        }

        // Registered after the initial check, so building the buttons does not trigger it.
        heightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton selectedButton = (RadioButton)radioGroup.findViewById(checkedId);
                String selectedLabel = selectedButton.getText().toString();
                // The key is recovered by matching the button text back to a label; if no label
                // matches, "L" is used.
                String selectedKey = "L";

                for(Map.Entry<String, String> entry : heightLabels.entrySet()){
                    if(entry.getValue().equals(selectedLabel)){
                        selectedKey = entry.getKey();
                        break;
                    }
                }

                if(selectedKey.equals("H")){
                    maxAxles = 7;
                } else {
                    maxAxles = 4;
                }

                saveSelection(null, selectedKey);
                View rootView = VehicleClassFragment.this.getView();
                if(rootView != null){
                    RadioGroup axlesGroup = (RadioGroup) rootView.findViewById(gov.ny.thruway.nysta.R.id.radio_group_axles);
                    // Each axle button is re-enabled or disabled against the new limit, e.g.
                    // switching to "L" disables the 5, 6 and 7 axle buttons.
                    for(int j = 0; j < axlesGroup.getChildCount(); j++){
                        RadioButton axleButton = (RadioButton)axlesGroup.getChildAt(j);
                        String axlesLabel = axleButton.getText().toString();
                        int axles = 0;
                        int axleIndex = axleLabels.indexOfValue(axlesLabel);
                        if(axleIndex >= 0)
                            axles = axleLabels.keyAt(axleLabels.indexOfValue(axlesLabel));
                        if(axles > maxAxles){
                            if(axleButton.isChecked()){
                                axleButton.setChecked(false);
                                if (axlesGroup.getChildCount() > 0) {
                                    // Checking child 0, the 2-axle button, fires the axles
                                    // listener, which saves "2" as the axle count.
                                    axlesGroup.check(axlesGroup.getChildAt(0).getId());
                                }
                            }
                            axleButton.setEnabled(false);
                        } else {
                            axleButton.setEnabled(true);
                        }
                    }
                }
            }
        });

        //Now axles
        RadioGroup axlesGroup = (RadioGroup) rootView.findViewById(gov.ny.thruway.nysta.R.id.radio_group_axles);

        // Uses the same "L" default as the height loop, so both agree on first run.
        String vehicleHeight = prefs.getString("TollCalcVehicleHeight", "L");
        if(vehicleHeight.equals("H")){
            maxAxles = 7;
        } else {
            maxAxles = 4;
        }

        for(int i = 0; i < axleLabels.size(); i++){
            int axleCount = axleLabels.keyAt(i);
            String label = axleLabels.get(axleCount);
            RadioButton axleButton = new RadioButton(getContext());
            axleButton.setText(label);
            axleButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(getContext(), 48)));

            // With height "L" the limit is 4, so the 5, 6 and 7 axle buttons start disabled.
            if(axleCount > maxAxles){
                axleButton.setEnabled(false);
            } else {
                axleButton.setEnabled(true);
            }

            try{
                axlesGroup.addView(axleButton);
            } catch (Exception ce){
                ErrorLogger.getInstance().logException(ce);
            }
            // Stored axles default to "2", so the 2-axle button is checked and saved on first run.
            if(String.valueOf(axleCount).equals(prefs.getString("TollCalcVehicleAxles", "2"))){
                axlesGroup.check(axleButton.getId());
                saveSelection(String.valueOf(axleCount), null);
            }
        }


        // Registered after the initial check, for the same reason as the height listener.
        axlesGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                RadioButton axleButton = (RadioButton)radioGroup.findViewById(checkedId);

                // The child index picks the count from axleCounts, e.g. the fourth button (index
                // 3) saves "5"; indexes past the six counts save nothing.
                int index = radioGroup.indexOfChild(axleButton);
                if(index < axleCounts.length)
                    saveSelection(String.valueOf(axleCounts[index]),  null);
            }
        });

        return rootView;
    }

    @Override
	public void onResume(){
		super.onResume();
		// The cast requires the host activity to be an AppCompatActivity.
		androidx.appcompat.app.ActionBar actionBar =
				((AppCompatActivity)getActivity()).getSupportActionBar();
		if (actionBar != null) {
			// The activity's own title stays as the main title, with the vehicle_type string shown
			// under it as the subtitle.
			String activityTitle = getActivity().getTitle().toString();
			String subtitle =
					getString(gov.ny.thruway.nysta.R.string.vehicle_type);
			try{
				actionBar.setTitle(activityTitle);
				actionBar.setSubtitle(subtitle);
			} catch (Exception ce){
				ErrorLogger.getInstance().logException(ce);
			}
		}
	}

}
