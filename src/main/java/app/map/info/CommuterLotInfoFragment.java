/*
 * Commuter-lot card that copies a LotRecord's strings into the views. It hides the comments line
 * when it is blank, shows the not-lighted and not-paved icons only when the text equals the
 * matching string resource, and formats the operator line through a string resource. A saved
 * Bundle rebuilds the record from seven keys, which are the same keys onSaveInstanceState writes.
 * After the first layout pass, the card height is reported once to onHeightKnown.
 */
package app.map.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import app.sync.records.LotRecord;

import gov.ny.thruway.nysta.R;

/**
 * Info card for a commuter lot, built from a LotRecord. lot must be set before the view is
 * created, or come from saved state.
 */
public class CommuterLotInfoFragment extends BaseMapInfoFragment {
    /**
     * The lot shown on the card. It is replaced whenever saved state is present.
     */
    public LotRecord lot;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.map_info_commuter_lot, container, false);
        if (savedInstanceState != null) {
            String title = savedInstanceState.getString("title");
            String exitId = savedInstanceState.getString("exitid");
            String lighted = savedInstanceState.getString("lighted");
            String paved = savedInstanceState.getString("paved");
            String numSpaces = savedInstanceState.getString("numspaces");
            String runBy = savedInstanceState.getString("runby");
            String comments = savedInstanceState.getString("comments");
            lot = new LotRecord(title, exitId, lighted, paved, numSpaces, runBy, comments);
        }

        if (lot != null) {
            final ViewGroup viewGroup = layout.findViewById(R.id.container);
            viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before reporting, so onHeightKnown is called for
                    // the first layout only.
                    viewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onHeightKnown(viewGroup.getHeight());
                }
            });
            // consumes taps on the card
            viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            TextView title = layout.findViewById(R.id.title);
            TextView comments = layout.findViewById(R.id.comments);
            ImageView notLightedIcon = layout.findViewById(R.id.not_lighted_icon);
            TextView lighted = layout.findViewById(R.id.text_lighted);
            ImageView notPavedIcon = layout.findViewById(R.id.not_paved_icon);
            TextView paved = layout.findViewById(R.id.text_paved);
            TextView numSpaces = layout.findViewById(R.id.num_spaces);
            TextView runBy = layout.findViewById(R.id.operated_by);

            title.setText(lot.title);
            // The comments are shown trimmed. Text made only of whitespace, such as "   ", trims
            // to empty and the view is hidden instead of leaving a blank line.
            comments.setText(lot.comments.trim());
            if (lot.comments.trim().length() == 0) {
                comments.setVisibility(View.GONE);
            } else {
                comments.setVisibility(View.VISIBLE);
            }

            lighted.setText(lot.lighted);
            // The icon appears only on an exact, case-sensitive match with the text getString gives for
            // R.string.lot_not_lighted. Any other wording hides it.
            if (lot.lighted.equals(getString(R.string.lot_not_lighted))) {
                notLightedIcon.setVisibility(View.VISIBLE);
            } else {
                notLightedIcon.setVisibility(View.GONE);
            }

            paved.setText(lot.paved);
            // Same rule as the lighted icon: the icon shows only when the text exactly equals the
            // R.string.lot_not_paved text.
            if (lot.paved.equals(getString(R.string.lot_not_paved))) {
                notPavedIcon.setVisibility(View.VISIBLE);
            } else {
                notPavedIcon.setVisibility(View.GONE);
            }

            numSpaces.setText(lot.numSpaces);
            // The operator name is inserted into the lot_run_by format string rather than shown on
            // its own.
            runBy.setText(getString(R.string.lot_run_by, lot.runBy));
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no lot, nothing is written to the Bundle.
        if (lot == null) return;
        outState.putString("title", lot.title);
        outState.putString("exitid", lot.exitId);
        outState.putString("lighted", lot.lighted);
        outState.putString("paved", lot.paved);
        outState.putString("numspaces", lot.numSpaces);
        outState.putString("runby", lot.runBy);
        outState.putString("comments", lot.comments);
    }
}
