/*
 * Builds the detail screen for one service plaza: onCreate reads the plaza id from the fragment
 * arguments, and onCreateView looks the plaza up in RoadDatabase and fills the inflated layout.
 * The layout gets a heading, then rows for fuel, restaurants, other services and the database-wide
 * universal services, each shown as a link when it has a non-blank URL. For each restaurant, a
 * scheduled time slot whose day string holds today's letter from getDayCode has its hours range
 * split by parseHours into numbers. Those numbers are compared with the current New York time to
 * show an open or closed status. When no id or no plaza is found, the layout is returned unfilled.
 */
package app.camera.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;
import app.model.service.FuelEntity;
import app.model.service.OtherServiceEntity;
import app.model.service.RestaurantEntity;
import app.model.service.ServicePlaza;
import app.model.service.UniversalService;
import common.util.text.concat.StringBuilderHelper;
import gov.ny.thruway.nysta.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class PlazaDetailFragment extends Fragment {
    /**
     * Set from the "plazaId" argument in onCreate, but public, so it can also be assigned directly
     * before the view is created; while null, onCreateView skips all data loading.
     */
    public String plazaId;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the parent; this same view is returned whether or not any
        // data was found.
        View rootView = layoutInflater.inflate(R.layout.fragment_plaza_detail, viewGroup, false);
        if (this.plazaId != null) {
            RoadDatabase database = RoadDatabase.getInstance(getContext());
            // A null result, when no plaza matches the id, leaves every section of the layout at
            // its inflated defaults.
            ServicePlaza servicePlaza = database.getPlaza(this.plazaId);
            if (servicePlaza != null) {
                TextView locationView = (TextView) rootView.findViewById(R.id.text_plaza_location1);
                // For a plaza titled "Plaza A" with direction "Eastbound" the heading reads "Plaza
                // A (Eastbound)".
                String plazaDetailHeading = servicePlaza.getTitle() + " (" + servicePlaza.getDirection() + ")";
                TextView exitsView = (TextView) rootView.findViewById(R.id.text_plaza_location2);
                String betweenExits = getString(R.string.between_exits, servicePlaza.getLocation());
                LinearLayout fuelContainer = (LinearLayout) rootView.findViewById(R.id.fuel_container);
                ArrayList<FuelEntity> fuels = servicePlaza.getFuel();
                LinearLayout restaurantsContainer = (LinearLayout) rootView.findViewById(R.id.restaurants_container);
                ArrayList<RestaurantEntity> restaurants = servicePlaza.getRestaurants();
                LinearLayout otherServicesContainer = (LinearLayout) rootView.findViewById(R.id.other_services_container);
                ArrayList<OtherServiceEntity> otherServices = servicePlaza.getOtherServices();
                LinearLayout servicesContainer = (LinearLayout) rootView.findViewById(R.id.services_container);
                // Taken from the database rather than from the plaza, so every plaza shows the
                // same universal services list.
                ArrayList<UniversalService> universalServices = database.getUniversalServices();
                // Only these two views are null-checked; the containers and the other-services
                // title are used directly, so the layout must contain them.
                if (locationView != null) {
                    locationView.setText(plazaDetailHeading);
                }
                if (exitsView != null) {
                    exitsView.setText(betweenExits);
                }
                // A blank or whitespace-only URL gives
                // plain text instead of a link.
                for (FuelEntity fuel : fuels) {
                    String fuelName = fuel.name;
                    String additionalInfo = fuel.getAdditionalInfo();
                    // Extra info is appended after a single space, for example a name "Diesel"
                    // with info "Available" becomes "Diesel Available".
                    if (additionalInfo != null) {
                        fuelName = StringBuilderHelper.concat(fuelName, " ", additionalInfo);
                    }
                    String fuelUrl = fuel.infoUrl;
                    TextView fuelView = new TextView(getContext());
                    fuelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (fuelUrl == null || fuelUrl.trim().equals("")) {
                        fuelView.setText(fuelName);
                    } else {
                        // The name is inserted into the HTML as is, so characters such as < or &
                        // inside it are read as markup by Html.fromHtml.
                        String link = String.format("<a href=\"%s\">%s</a>", fuelUrl, fuelName);
                        // The overload with a mode flag exists only from API 24; older devices use
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fuelView.setText(Html.fromHtml(link, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            fuelView.setText(Html.fromHtml(link));
                        }
                        // Without LinkMovementMethod the link would be styled but would not
                        // respond to taps.
                        fuelView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // A failed addView is logged and the loop goes on with the next fuel entry.
                    try {
                        fuelContainer.addView(fuelView);
                    } catch (Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    }
                }
                // Each restaurant carries up to four schedule slots, each with a day string, an
                // hours range for parsing and a display text.
                for (RestaurantEntity restaurant : restaurants) {
                    String restaurantName = restaurant.name;
                    String restaurantUrl = restaurant.infoUrl;
                    String firstDays = restaurant.days1;
                    String secondDays = restaurant.days2;
                    String thirdDays = restaurant.days3;
                    String fourthDays = restaurant.days4;
                    String firstHoursRange = restaurant.hours1;
                    String secondHoursRange = restaurant.hours2;
                    String thirdHoursRange = restaurant.hours3;
                    String fourthHoursRange = restaurant.hours4;
                    String firstHoursText = restaurant.hoursDisplay1;
                    String secondHoursText = restaurant.hoursDisplay2;
                    String thirdHoursText = restaurant.hoursDisplay3;
                    String fourthHoursText = restaurant.hoursDisplay4;
                    String openText;
                    int open;
                    // Status is worked out only when slot 1 has non-empty days, range and display
                    // text; otherwise openText stays empty and the status view is hidden.
                    if (firstDays != null && firstDays.length() != 0 && firstHoursRange != null && firstHoursRange.length() != 0
                            && firstHoursText != null && firstHoursText.length() != 0) {
                        // The 24-hour flag skips the schedule entirely and always yields an open
                        // status.
                        if (restaurant.open24Hours) {
                            openText = "Open 24 Hours";
                            open = 1;
                        } else {
                            // Current time as hhmm
                            int now = Calendar.getInstance(TimeZone.getTimeZone("America/New_York")).get(Calendar.HOUR_OF_DAY) * 100
                                    + Calendar.getInstance(TimeZone.getTimeZone("America/New_York")).get(Calendar.MINUTE);
                            // Starts closed; any slot that matches today and the current time sets
                            // it to 1, and no later slot sets it back.
                            open = 0;
                            if (firstDays.contains(getDayCode())) {
                                int[] hours = parseHours(firstHoursRange);
                                // Converts to hhmm like the current time: "09:30am-05:00pm" parses
                                // to {9, 30, 17, 0}, giving start 930 and end 1700.
                                int start = (hours[0] * 100) + hours[1];
                                int end = (hours[2] * 100) + hours[3];
                                // When end is not after start the range wraps past midnight: with
                                // start 2200 and end 200, 2330 and 100 count as open. Equal values
                                // such as 0 and 0 make the test true at every time of day. An
                                // unparsed start hour gives -101, so the slot is skipped.
                                if (start >= 0 && end >= 0 && (end > start ? now >= start && now < end : now >= start || now < end)) {
                                    open = 1;
                                }
                            }
                            // Slots 2 to 4 need only days and a range, not display text, and each
                            // is checked only when the slot before it has days and a range.
                            if (secondDays != null && secondDays.length() > 0 && secondHoursRange != null && secondHoursRange.length() > 0) {
                                if (secondDays.contains(getDayCode())) {
                                    int[] hours2 = parseHours(secondHoursRange);
                                    int start2 = (hours2[0] * 100) + hours2[1];
                                    int end2 = (hours2[2] * 100) + hours2[3];
                                    if (start2 >= 0 && end2 >= 0 && (end2 > start2 ? now >= start2 && now < end2 : now >= start2 || now < end2)) {
                                        open = 1;
                                    }
                                }
                                if (thirdDays != null && thirdDays.length() > 0 && thirdHoursRange != null && thirdHoursRange.length() > 0) {
                                    if (thirdDays.contains(getDayCode())) {
                                        int[] hours3 = parseHours(thirdHoursRange);
                                        int start3 = (hours3[0] * 100) + hours3[1];
                                        int end3 = (hours3[2] * 100) + hours3[3];
                                        if (start3 >= 0 && end3 >= 0 && (end3 > start3 ? now >= start3 && now < end3 : now >= start3 || now < end3)) {
                                            open = 1;
                                        }
                                    }
                                    if (fourthDays != null && fourthDays.length() > 0 && fourthHoursRange != null && fourthHoursRange.length() > 0 && fourthDays.contains(getDayCode())) {
                                        int[] hours4 = parseHours(fourthHoursRange);
                                        int start4 = (hours4[0] * 100) + hours4[1];
                                        int end4 = (hours4[2] * 100) + hours4[3];
                                        if (start4 >= 0 && end4 >= 0 && (end4 > start4 ? now >= start4 && now < end4 : now >= start4 || now < end4)) {
                                            open = 1;
                                        }
                                    }
                                }
                            }
                            // Any matching slot yields "Open", and no match yields "| Closed"; the
                            // 24-hour case never reaches here.
                            if (open != 0) {
                                openText = "Open";
                            } else {
                                openText = "| Closed";
                            }
                        }
                    } else {
                        // Marks the status as unknown; the empty text later hides the status view.
                        open = 0;
                        openText = "";
                    }
                    String hoursText;
                    // Display texts are joined with "; " in slot order, stopping at the first
                    // empty one, for example "Hours: Mon-Fri 7am-9pm; Sat 8am-8pm"; 24-hour
                    // restaurants get no hours line.
                    if (firstHoursText != null && firstHoursText.length() > 0 && !restaurant.open24Hours) {
                        String hours = StringBuilderHelper.concat("Hours: ", firstHoursText);
                        if (secondHoursText != null && secondHoursText.length() > 0) {
                            String withSeparator = StringBuilderHelper.concat(hours, "; ");
                            hours = StringBuilderHelper.concat(withSeparator, secondHoursText);
                            if (thirdHoursText != null && thirdHoursText.length() > 0) {
                                String withSeparator2 = StringBuilderHelper.concat(hours, "; ");
                                hours = StringBuilderHelper.concat(withSeparator2, thirdHoursText);
                                if (fourthHoursText != null && fourthHoursText.length() > 0) {
                                    hours = StringBuilderHelper.concat(StringBuilderHelper.concat(hours, "; "), fourthHoursText);
                                }
                            }
                        }
                        // Appending an empty string leaves the text unchanged.
                        hoursText = StringBuilderHelper.concat(hours, "");
                    } else {
                        hoursText = "";
                    }
                    // Inflated without a parent so it can be added to the restaurants container
                    // afterwards.
                    View restaurantView = layoutInflater.inflate(R.layout.restaurant_detail, null);
                    TextView nameView = (TextView) restaurantView.findViewById(R.id.restaurant_name);
                    if (restaurantUrl == null || restaurantUrl.trim().equals("")) {
                        nameView.setText(restaurantName);
                    } else {
                        String restaurantLink = String.format("<a href=\"%s\">%s</a>", restaurantUrl, restaurantName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            nameView.setText(Html.fromHtml(restaurantLink, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            nameView.setText(Html.fromHtml(restaurantLink));
                        }
                        nameView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // Width is wrap-content, unlike the full-width rows built for fuel and
                    // services.
                    nameView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView openView = (TextView) restaurantView.findViewById(R.id.restaurant_open);
                    // An empty openText means no status could be worked out, so the view is
                    // removed (GONE) rather than left blank (VISIBLE).
                    if (openText.length() > 0) {
                        if (open != 0) {
                            // Green or red styling comes from the two color resources, chosen by
                            // the same open flag that picked the text.
                            openView.setTextColor(ContextCompat.getColor(getContext(), R.color.service_open));
                        } else {
                            openView.setTextColor(ContextCompat.getColor(getContext(), R.color.service_closed));
                        }
                        openView.setText(openText);
                        openView.setVisibility(View.VISIBLE);
                    } else {
                        openView.setVisibility(View.GONE);
                    }
                    TextView hoursView = (TextView) restaurantView.findViewById(R.id.restaurant_hours);
                    // An empty hours text, such as for a 24-hour restaurant, hides the hours line
                    // instead of showing a blank one.
                    if (hoursText.length() > 0) {
                        hoursView.setText(hoursText);
                        hoursView.setVisibility(View.VISIBLE);
                    } else {
                        hoursView.setVisibility(View.GONE);
                    }
                    try {
                        restaurantsContainer.addView(restaurantView);
                    } catch (Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    }
                }
                // The title and container are hidden or shown together; the fuel and restaurant
                // sections have no such empty-list handling.
                TextView otherServicesTitle = (TextView) rootView.findViewById(R.id.other_services_title);
                if (otherServices.size() == 0) {
                    otherServicesContainer.setVisibility(View.GONE);
                    otherServicesTitle.setVisibility(View.GONE);
                } else {
                    otherServicesContainer.setVisibility(View.VISIBLE);
                    otherServicesTitle.setVisibility(View.VISIBLE);
                    for (OtherServiceEntity otherService : otherServices) {
                        String serviceName = otherService.name;
                        String serviceUrl = otherService.infoUrl;
                        String serviceInfo = otherService.additionalInfo;
                        // Info is appended after a space, and a seasonal service then gets the
                        // seasonal resource string in parentheses, giving "Name Info (<seasonal
                        // text>)".
                        if (serviceInfo != null) {
                            serviceName = StringBuilderHelper.concat(serviceName, " ", serviceInfo);
                        }
                        if (otherService.seasonal) {
                            String seasonal = getResources().getString(R.string.seasonal);
                            StringBuilder builder = StringBuilderHelper.newBuilder(serviceName, " (");
                            builder.append(seasonal);
                            builder.append(")");
                            serviceName = builder.toString();
                        }
                        TextView serviceView = new TextView(getContext());
                        serviceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        if (serviceUrl == null || serviceUrl.trim().equals("")) {
                            serviceView.setText(serviceName);
                        } else {
                            String serviceLink = String.format("<a href=\"%s\">%s</a>", serviceUrl, serviceName);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                serviceView.setText(Html.fromHtml(serviceLink, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                serviceView.setText(Html.fromHtml(serviceLink));
                            }
                            serviceView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        try {
                            // A failed addView is logged and the remaining services are still
                            // added.
                            otherServicesContainer.addView(serviceView);
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        }
                    }
                }
                // These rows go into services_container and are added whenever a plaza was found,
                // whatever its own service lists hold.
                for (UniversalService universalService : universalServices) {
                    String universalName = universalService.name;
                    String universalUrl = universalService.url;
                    TextView universalView = new TextView(getContext());
                    universalView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (universalUrl == null || universalUrl.trim().equals("")) {
                        universalView.setText(universalName);
                    } else {
                        String universalLink = String.format("<a href=\"%s\">%s</a>", universalUrl, universalName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            universalView.setText(Html.fromHtml(universalLink, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            universalView.setText(Html.fromHtml(universalLink));
                        }
                        universalView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    try {
                        servicesContainer.addView(universalView);
                    } catch (Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    }
                }
            }
        }
        return rootView;
    }

    // Day letter used in the schedule day strings (U = Sunday, R = Thursday, S = Saturday)
    public final String getDayCode() {
        // DAY_OF_WEEK runs from SUNDAY through SATURDAY. The final return covers any
        // other value with Sunday.
        int day = Calendar.getInstance(TimeZone.getTimeZone("America/New_York")).get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            return "U";
        }
        if (day == Calendar.MONDAY) {
            return "M";
        }
        if (day == Calendar.TUESDAY) {
            return "T";
        }
        if (day == Calendar.WEDNESDAY) {
            return "W";
        }
        if (day == Calendar.THURSDAY) {
            return "R";
        }
        if (day == Calendar.FRIDAY) {
            return "F";
        }
        if (day == Calendar.SATURDAY) {
            return "S";
        }
        return "U";
    }

    // Parses "hh:mmam-hh:mmpm" into {startHour, startMinute, endHour, endMinute} (24h); -1 where unparsed
    public final int[] parseHours(String str) {
        // Needs exactly one hyphen and 7 characters on each side, as in "09:30am"; "9:30am-5:00pm"
        // fails this test and returns all -1.
        String[] parts = str.split("-");
        int startHour = -1;
        int startMinute = -1;
        int endMinute = -1;
        int endHour = -1;
        if (parts.length == 2 && parts[0].length() == 7 && parts[1].length() == 7) {
            String[] startParts = parts[0].split(":");
            String[] endParts = parts[1].split(":");
            if (startParts.length == 2 && endParts.length == 2) {
                try {
                    startHour = Integer.valueOf(startParts[0]).intValue();
                } catch (Exception unused) {
                }
                // Twelve becomes 0 before the pm shift, so "12:15am" gives hour 0 and "12:15pm"
                // gives hour 12.
                if (startHour == 12) {
                    startHour = 0;
                }
                // The part after the colon must be two digits followed by a two-letter suffix,
                // four characters in all.
                if (startHour >= 0 && startParts[1].length() == 4) {
                    try {
                        startMinute = Integer.valueOf(startParts[1].substring(0, 2)).intValue();
                    } catch (Exception unused) {
                    }
                    if (startMinute >= 0) {
                        // Only a literal "pm" adds 12; any other suffix is read as morning.
                        if (startParts[1].substring(2, 4).equals("pm")) {
                            startHour += 12;
                        }
                        // The end side is parsed only after the start hour and minute both
                        // succeed, so a bad start leaves all end values at -1.
                        try {
                            endHour = Integer.valueOf(endParts[0]).intValue();
                        } catch (Exception unused) {
                        }
                        if (endHour == 12) {
                            endHour = 0;
                        }
                        if (endHour >= 0 && endParts[1].length() == 4) {
                            try {
                                endMinute = Integer.valueOf(endParts[1].substring(0, 2)).intValue();
                            } catch (Exception unused) {
                            }
                            // An unparsed end minute also skips the pm shift, leaving the end hour
                            // in 12-hour form.
                            if (endMinute >= 0 && endParts[1].substring(2, 4).equals("pm")) {
                                endHour += 12;
                            }
                        }
                    }
                }
            }
        }
        // Order is start hour, start minute, end hour, end minute, matching the indexes used when
        // building hhmm values.
        return new int[]{startHour, startMinute, endHour, endMinute};
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The id is read here because onCreate runs before onCreateView; without arguments plazaId
        // keeps any value set directly.
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.plazaId = arguments.getString("plazaId");
        }
    }
}
