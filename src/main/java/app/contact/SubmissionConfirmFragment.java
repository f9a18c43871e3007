/*
 * Shows a read-only summary after a contact form is sent. onCreate copies the comment and profile
 * from the arguments, using the keys ContactFormFragment writes. onCreateView then turns those
 * fields into two title-and-text sections inside the holder layout. When the host activity is
 * created, the fragment tells the ContactActivity to hide its progress indicator, and onResume
 * sets the action bar title and a white-tinted profile icon.
 */
package app.contact;

import android.content.Context;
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

import app.util.AppUtils;

import gov.ny.thruway.nysta.ContactActivity;

public class SubmissionConfirmFragment extends Fragment {
    public String comments;
    public String firstName;
    public String lastName;
    public String phone;
    public String email;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity, and the next line needs it to be a
        // ContactActivity.
        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        if (hostActivity != null) {
            ((ContactActivity) hostActivity).hideProgress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView calls equals on every field, so arguments must be set before this runs, or
        // the fields stay null.
        Bundle args = getArguments();
        if (args != null) {
            // A missing comment key gives "None". An empty stored comment is also shown as "None"
            // in onCreateView.
            comments = args.getString("Comments" ,
                    "None");

            firstName = args.getString("ProfileFirstName" ,
                    "");

            lastName = args.getString("ProfileLastName" ,
                    "");

            phone = args.getString("ProfilePhone" ,
                    "");

            email = args.getString("ProfileEmail" ,
                    "");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_submission_confirm,
                container, false);

        LinearLayout panel = (LinearLayout) view.findViewById(gov.ny.thruway.nysta.R.id.submission_detail_holder);

        // If the layout has no holder, the view is returned without any sections.
        if (panel != null) {
            LinearLayout commentsHolder = addSection(
                    "Comments",
                    comments.equals("") ? "None" : comments,
                    true);

            panel.addView(commentsHolder);

            // The space is added only when both parts are present: "Ann" and "Lee" give "Ann Lee",
            // while "Ann" and "" give "Ann".
            String name = firstName
                    + (!firstName.equals("") && !lastName.equals("") ? " " : "")
                    + lastName;
            // The newline is added only when both are present: phone "555" and email "" give just
            // "555".
            String contact = phone
                    + (!phone.equals("") && !email.equals("") ? "\n" : "")
                    + email;

            // The name goes on its own line only when it is non-empty. If all four fields are
            // empty, the section text is "".
            LinearLayout contactHolder = addSection(
                    "Contact",
                    (!name.equals("") ? name + "\n" : "") + contact,
                    true);
            panel.addView(contactHolder);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
        if (hostActivity != null) {
            ActionBar actionBar = hostActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(
                        getString(gov.ny.thruway.nysta.R.string.submission_confirmation_title));
                actionBar.setSubtitle(null);

                Context context = getContext();
                // getDrawable's result is used without a null check, so this icon resource must
                // resolve.
                Drawable profileIcon = ContextCompat.getDrawable(
                        context,
                        gov.ny.thruway.nysta.R.drawable.ic_action_profile);
                // Tint the icon white
                profileIcon.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                ContextCompat.getColor(
                                        getContext(),
                                        gov.ny.thruway.nysta.R.color.white),
                                BlendModeCompat.SRC_ATOP));
                // SRC_ATOP paints only the icon's visible pixels white and keeps its transparent
                // areas.
                actionBar.setHomeAsUpIndicator(profileIcon);

                // Zero elevation removes the action bar's shadow.
                actionBar.setElevation(0.0F);
            }
        }
    }

    /**
     * Builds one detached section: the title in Subhead style, then the text in Body1 with the
     * secondary color. A vertical layout stacks the title above the text with a 4 dp gap below it.
     * A horizontal layout puts them side by side with a 4 dp gap to the right of the title.
     */
    public final LinearLayout addSection(String title, String text,
                                    boolean isVerticalLayout) {
        Context context = getContext();

        LinearLayout rowWidget = new LinearLayout(context);
        rowWidget.setLayoutParams(
                new android.widget.LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );

        // The margin cast that follows works because the params just set are
        // LinearLayout.LayoutParams. 32/2 gives a 16 dp top margin between sections.
        rowWidget.setGravity(Gravity.START | Gravity.TOP);

        ((ViewGroup.MarginLayoutParams) rowWidget.getLayoutParams()).setMargins(
                0,
                AppUtils.dpToPx(
                        context,
                        32/2),
                0,
                0);

        // These params go only on the title. The text widget keeps the defaults that addView
        // supplies.
        LinearLayout.LayoutParams layoutParams;

        if (isVerticalLayout) {
            rowWidget.setOrientation(LinearLayout.VERTICAL);

            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(
                    0,
                    0,
                    0,
                    AppUtils.dpToPx(
                            context,
                            4));
        }

        else {
            rowWidget.setOrientation(LinearLayout.HORIZONTAL);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(
                    0,
                    0,
                    AppUtils.dpToPx(
                            context,
                            4),
                    0);
        }

        TextView titleWidget = new TextView(context);
        TextViewCompat.setTextAppearance(
                titleWidget,
                gov.ny.thruway.nysta.R.style.TextAppearance_AppCompat_Subhead);

        titleWidget.setText(title);
        titleWidget.setLayoutParams(layoutParams);

        rowWidget.addView(titleWidget);

        TextView descWidget = new TextView(context);
        TextViewCompat.setTextAppearance(
                descWidget,
                gov.ny.thruway.nysta.R.style.TextAppearance_AppCompat_Body1);

        // The color is set after setTextAppearance, so it overrides any color that the appearance
        // style sets.
        descWidget.setTextColor(
                ContextCompat.getColor(
                        context,
                        gov.ny.thruway.nysta.R.color.textColorSecondary));

        descWidget.setText(text);

        // The title is added first, so it always comes before the text in the row.
        rowWidget.addView(descWidget);

        // The caller must add the row to a parent. getContext must be non-null here, so call this
        // only while the fragment is attached.
        return rowWidget;
    }
}
