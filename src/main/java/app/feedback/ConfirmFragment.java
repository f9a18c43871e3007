/*
 * Shows a read-only summary of a feedback submission, built from the fragment arguments. onCreate
 * copies the arguments into fields. Each indexed "View{i}Cat" node becomes a rating entry when a
 * non-negative "View{i}Rating" exists, and a plain category row otherwise. onCreateView then adds
 * rows in a fixed order: main category, category rows by index, star ratings, comments and
 * contact. addDetailRow decides for each row between a star RatingView and an inflated label/value
 * layout, and onResume styles the action bar with a white clear icon.
 */
package app.feedback;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;

import app.camera.ui.RatingView;
import app.adapters.NavNode;
import app.util.AppUtils;

import gov.ny.thruway.nysta.FeedbackActivity;
import gov.ny.thruway.nysta.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass that shows a summary of the
 * feedback before it is submitted.
 */
public class ConfirmFragment extends Fragment {

    /**
     * Keyed by the same "View{i}Cat" strings as the arguments, so onCreateView can walk indexes 0
     * to viewCount-1 in order.
     */
    public HashMap<String, NavNode> categoryViews = new HashMap<>();
    /**
     * Rating rows, kept in argument index order.
     */
    public ArrayList<RatingEntry> ratings = new ArrayList<>();
    public String selectedCategory, comments, firstName, lastName, phone, email;
    /**
     * Number of indexed entries in the arguments; it is 0 when absent, which leaves both
     * collections empty.
     */
    public int viewCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the host's progress indicator once this summary is attached.
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        if(activity != null) {
            ((FeedbackActivity)activity).hideProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null) {
            // Missing strings default to "" (comments to "None"), so the equals checks in onCreateView never see
            // null. This holds only when arguments exist.
            this.selectedCategory = args.getString("Category", "");
            this.viewCount = args.getInt("ViewSize", 0);
            NavNode node;
            float rating;
            for(int i = 0; i < this.viewCount; i++) {
                node = args.getParcelable("View" + i + "Cat");
                // A value of -1 marks a missing rating, so any stored value of 0 or more turns the
                // node into a rating entry. Example: with ViewSize 2, View0 with rating 4.0
                // becomes a rating labelled by the node's name, and View1 without a rating becomes
                // a category row.
                rating = args.getFloat("View" + i + "Rating", -1f);
                if(node != null && rating >= 0) {
                    this.ratings.add(new RatingEntry(node.name, rating));
                }else if(node != null) {
                    this.categoryViews.put("View" + i + "Cat", args.getParcelable("View" + i + "Cat"));
                }
            }
            // Defaults to "None" when no comment was passed.
            this.comments = args.getString("Comments", "None");
            this.firstName = args.getString("ProfileFirstName", "");
            this.lastName = args.getString("ProfileLastName", "");
            this.phone = args.getString("ProfilePhone", "");
            this.email = args.getString("ProfileEmail", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_submission_confirm, container, false);
        LinearLayout confirmationDetails = rootView.findViewById(R.id.submission_detail_holder);
        if(confirmationDetails != null) {
            //This is the main category
            this.addDetailRow(confirmationDetails, "Category", this.selectedCategory, false);
            NavNode node;
            //Handle category views
            for(int i = 0; i < this.viewCount; i++) {
                node = this.categoryViews.get("View" + i + "Cat");
                if(node != null) {
                    // The node's parent title becomes the row label and its own name the value.
                    this.addDetailRow(confirmationDetails, node.parentTitle, node.name, false);
                }
            }

            View v;
            String ratingText;
            //Handle ratings views
            for(RatingEntry entry : this.ratings) {
                ratingText = String.format(String.valueOf(entry.rating), "0.0");
                v = this.addDetailRow(confirmationDetails, entry.label, ratingText, true);
                // indexOf matches by identity because RatingEntry does not override equals, so
                // only the final entry gets the extra 16dp bottom margin that separates ratings
                // from the comments row.
                if(this.ratings.indexOf(entry) + 1 == this.ratings.size()) {
                    //Add additional margin for the last rating
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
                    params.setMargins(0, 0, 0, AppUtils.dpToPx(this.getContext(), 16));
                }
            }

            //Handle comments
            String commentStr = this.comments.equals("") ? "None" : this.comments;
            this.addDetailRow(confirmationDetails, "Comments", commentStr, false);

            String contactText;

            //Handle profile details
            if(this.firstName.equals("") && this.lastName.equals("") && this.phone.equals("") && this.email.equals("")) {
                contactText = "Anonymous";
            }else {
                // Separators appear only between two non-empty parts. Example: if only the last
                // name and email are set, nameStr is the last name with no leading space, phoneStr
                // is the email with no leading newline, and contactText is the last name, a
                // newline, then the email.
                String nameStr = this.firstName + (!this.firstName.equals("") && !this.lastName.equals("") ? " " : "") + this.lastName;
                String phoneStr = this.phone + (!this.phone.equals("") && !this.email.equals("") ? "\n" : "") + this.email;

                contactText = (!nameStr.equals("") ? nameStr + "\n" : "") + phoneStr;
            }
            this.addDetailRow(confirmationDetails, "Contact", contactText, false);

        }
        return rootView;
    }

    // Numeric rating values are shown as a star rating, anything else as a label/value row
    public final View addDetailRow(LinearLayout confirmationDetails, String label, String value, boolean rating) {
        // A star row needs both the rating flag and a value that parses as a float. Any parse
        // failure falls back to a text row, so the caller's flag alone never forces a RatingView.
        boolean isNumeric = rating;
        float numericValue = 0f;
        try {
            numericValue = Float.parseFloat(value);
        }catch(Exception ex) {
            isNumeric = false;
        }

        if(isNumeric) {
            RatingView field = new RatingView(this.getContext());
            field.setLabelText(label);
            field.setRating(numericValue);
            field.setIsIndicator(true);
            field.setOrientation(LinearLayout.HORIZONTAL);
            field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            confirmationDetails.addView(field);
            // The added view is returned so the caller can adjust its layout params after it is
            // attached.
            return field;
        }else {
            LinearLayout view = (LinearLayout)View.inflate(this.getContext(), R.layout.confirm_category_display, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Text rows always get a 16dp bottom margin; star rows get none unless the caller adds
            // it.
            params.setMargins(0, 0, 0, AppUtils.dpToPx(this.getContext(), 16));
            view.setLayoutParams(params);

            view.setOrientation(LinearLayout.VERTICAL);
            TextView labelView = (TextView)view.findViewById(R.id.category_label);
            labelView.setText(label);

            TextView valueView = (TextView)view.findViewById(R.id.category_value);
            valueView.setText(value);
            confirmationDetails.addView(view);
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        if(activity != null) {
            ActionBar actionBar = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
            if(actionBar != null) {
                actionBar.setTitle(this.getString(R.string.submission_confirmation_title));
                actionBar.setSubtitle(null);
                // The clear icon is tinted white with SRC_ATOP and used as the up indicator; an
                // elevation of 0 removes the bar's shadow.
                Drawable icon = ContextCompat.getDrawable(this.getContext(), R.drawable.abc_ic_clear_material);
                icon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this.getContext(), R.color.white), BlendModeCompat.SRC_ATOP));
                actionBar.setHomeAsUpIndicator(icon);
                actionBar.setElevation(0f);
            }
        }
    }

    /**
     * Label and boxed rating for one star row; as an inner class, each instance holds a reference
     * to its fragment.
     */
    public class RatingEntry {

        public String label;
        public Float rating;

        public RatingEntry(String label, Float rating) {
            this.label = label;
            this.rating = rating;
        }
    }
}
