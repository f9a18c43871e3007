/*
 * Shows the user a read-only summary of a report before it is sent. onCreate copies each value
 * from the arguments into fields, reading a variable number of category selections under keys
 * numbered View0, View1 and so on. onCreateView turns those fields into a vertical column of
 * header and detail rows built by createDetailRow. onActivityCreated asks the host
 * ReportIssueActivity to hide its progress indicator, and onResume sets the action bar title and a
 * white home icon.
 */
package e.a.a.a.report;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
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
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import app.adapters.NavNode;
import app.util.AppUtils;

import gov.ny.thruway.nysta.R;
import gov.ny.thruway.nysta.ReportIssueActivity;

import java.util.HashMap;

/**
 * <code>Fragment</code> providing review of the user's report before submission<br>
 *
 * Layout file: fragment_submission_confirm
 */
public class ReportIssueConfirmFragment extends Fragment
{

    /**
     * <code>String</code> parameter for first-level category selection
     */
    public String category;

    /**
     * <code>String</code> parameter for sub-category selection
     */
    public String subCategory;

    /**
     * <code>int</code> parameter for size of category selections to show
     */
    public int viewSize;

    /**
     * <code>String</code> parameter for comment(s) selection
     */
    public String comments;

    /**
     * <code>String</code> parameter representing first name of the reporting user
     */
    public String profileFirstName;

    /**
     * <code>String</code> parameter representing last name of the reporting user
     */
    public String profileLastName;

    /**
     * <code>String</code> parameter representing phone number of the reporting user
     */
    public String profilePhone;

    /**
     * <code>String</code> parameter representing email address of the reporting user
     */
    public String profileEmail;

    /**
     * <code>HashMap</code> containing values of user-selected categories
     */
    public HashMap<String, NavNode> viewCategories = new HashMap<>();

    /**
     * <code>HashMap</code> containing supplemental text for user-selected categories
     */
    public HashMap<String, String> viewTexts = new HashMap<>();

    /**
     * <code>HashMap</code> containing values for user-selected categories
     */
    public HashMap<String, Integer> viewValues = new HashMap<>();

    /**
     * The framework needs this no-argument constructor to recreate the fragment; the data comes in
     * through the arguments Bundle read in onCreate.
     */
    public ReportIssueConfirmFragment()
    {
        /* Required empty public constructor */
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null)
        {
            // Absent keys fall back to empty strings, so onCreateView can compare with equals("")
            // and concatenate the values directly.
            category = args.getString("Category", "");
            subCategory = args.getString("SubCategory", "");
            viewSize = args.getInt("ViewSize", 0);
            // For i = 0 the keys are "View0Cat", "View0Text" and "View0Val", and each map stores
            // its value under the key it was read with. An absent text becomes "", an absent value
            // -1, and an absent node is stored as null.
            for(int i = 0; i < viewSize; i++)
            {
                viewCategories.put(String.format("View%sCat", String.valueOf(i)), args.getParcelable(String.format("View%sCat", String.valueOf(i))));
                viewTexts.put(String.format("View%sText", String.valueOf(i)), args.getString(String.format("View%sText", String.valueOf(i)), ""));
                viewValues.put(String.format("View%sVal", String.valueOf(i)), args.getInt(String.format("View%sVal", String.valueOf(i)), -1));
            }
            // The "None" default covers only an absent key; an empty comment is turned into "None"
            // later, when its row is built.
            comments = args.getString("Comments", "None");
            profileFirstName = args.getString("ProfileFirstName", "");
            profileLastName = args.getString("ProfileLastName", "");
            profilePhone = args.getString("ProfilePhone", "");
            profileEmail = args.getString("ProfileEmail", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Detail rows are added only when the holder layout is found; otherwise the inflated view
        // is returned without them.
        View fragmentView = inflater.inflate(R.layout.fragment_submission_confirm, container, false);
        LinearLayout detailHolder = (LinearLayout) fragmentView.findViewById(R.id.submission_detail_holder);

        if(detailHolder != null)
        {
            // Category
            detailHolder.addView(createDetailRow("Category", category + " - " + subCategory));

            // One row per selection, in index order; a null node still adds a row with blank
            // header and detail, so the row count always equals viewSize.
            for (int i = 0; i < viewSize; i++)
            {
                NavNode viewCategory = viewCategories.get(String.format("View%sCat", String.valueOf(i)));
                String headerText = "";
                String detailText = "";
                if (viewCategory != null)
                {
                    // The node's parentTitle becomes the heading and its own name the chosen value
                    // shown beneath it.
                    headerText = viewCategory.parentTitle;
                    detailText = viewCategory.name;
                }
                detailHolder.addView(createDetailRow(headerText, detailText));
            }

            detailHolder.addView(createDetailRow("Comments", comments.equals("") ? "None" : comments));

            String contact = "";
            // The contact row falls back to "Anonymous" only when all four profile fields are
            // empty.
            if (!profileFirstName.equals("") ||
                    !profileLastName.equals("") ||
                    !profilePhone.equals("") ||
                    !profileEmail.equals(""))
            {
                // A separator is inserted only between two non-empty parts: a first name with no
                // last name gives just the first name, and a phone with an email gives phone,
                // newline, email.
                String name = profileFirstName +
                        (!profileFirstName.equals("") && !profileLastName.equals("") ? " " : "") +
                        profileLastName;
                String phoneEmail = profilePhone +
                        (!profilePhone.equals("") && !profileEmail.equals("") ? "\n" : "") +
                        profileEmail;
                // The name line gets its trailing newline only when it is non-empty, so a profile
                // with only a phone shows just the phone, with no blank first line.
                contact = (!name.equals("") ? name + "\n" : "") +
                        phoneEmail;
            }
            else
            {
                contact = "Anonymous";
            }
            detailHolder.addView(createDetailRow("Contact", contact));
        }

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // When getActivity() is non-null it must be a ReportIssueActivity, or the cast throws
        // ClassCastException.
        if(getActivity() != null)
            ((ReportIssueActivity)getActivity()).hideProgress();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set up the action bar.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setTitle(getString(R.string.submission_confirmation_title));
            actionBar.setSubtitle(null);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_home);
            // SRC_ATOP tints the home icon white while keeping the drawable's shape.
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(getContext(), R.color.white),
                    BlendModeCompat.SRC_ATOP));
            actionBar.setHomeAsUpIndicator(drawable);
            // Elevation 0 removes the action bar's shadow on this screen.
            actionBar.setElevation(0.0F);
        }
    }

    /**
     * Builds one vertical block that is not yet attached, for the caller to add to its parent. The
     * block has a Subhead-styled header with 4 dp below it, then the detail in Body1 with the
     * secondary text colour, and the whole block sits 16 dp below the previous one.
     */
    public final LinearLayout createDetailRow(String header, String detail)
    {
        LinearLayout detailRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, AppUtils.dpToPx(getContext(), 16), 0, 0);
        detailRow.setLayoutParams(rowParams);
        detailRow.setGravity(Gravity.START | Gravity.TOP);
        detailRow.setOrientation(LinearLayout.VERTICAL);

        TextView headerView = new TextView(getContext());
        TextViewCompat.setTextAppearance(headerView, R.style.TextAppearance_AppCompat_Subhead);
        headerView.setText(header);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(0, 0, 0, AppUtils.dpToPx(getContext(), 4));
        headerView.setLayoutParams(headerParams);

        TextView detailView = new TextView(getContext());
        TextViewCompat.setTextAppearance(detailView, R.style.TextAppearance_AppCompat_Body1);
        detailView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        detailView.setText(detail);

        detailRow.addView(headerView);
        detailRow.addView(detailView);

        return detailRow;
    }
}
