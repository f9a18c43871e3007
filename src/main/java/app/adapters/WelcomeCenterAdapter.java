/*
 * Lists rest area entries as welcome center cards, each with a title, distance, location line and
 * extra info. The context is held through a WeakReference and read for every formatted string
 * during binding. onCreateViewHolder inflates welcome_center_card, and WelcomeCenterViewHolder
 * finds its four text views once.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.service.RestAreaEntity;

import gov.ny.thruway.nysta.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class WelcomeCenterAdapter extends RecyclerView.Adapter
{
    /**
     * The adapter does not keep the context alive through this reference. get() must still return
     * it while rows are being bound.
     */
    public WeakReference<Context> contextRef;
    public List<RestAreaEntity> centers;

    public WelcomeCenterAdapter(Context context, List<RestAreaEntity> centers)
    {
        this.contextRef = new WeakReference<>(context);
        this.centers = centers;
    }

    @Override
    public int getItemCount()
    {
        return this.centers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        final WelcomeCenterViewHolder viewHolder = (WelcomeCenterViewHolder) vh;
        RestAreaEntity center = this.centers.get(position);

        String title = center.title;
        String roadName = center.route;
        String direction = center.direction;
        String exitName = center.location;
        // A location that starts with "Exit" (case-sensitive) uses service_location. Any other
        // location uses service_location_not_between. Both get road, direction and location as
        // arguments.
        String location = (exitName.startsWith("Exit")) ? contextRef.get().getString(R.string.service_location, roadName, direction, exitName) :
           contextRef.get().getString(R.string.service_location_not_between, roadName, direction, exitName);
        String additional = center.additionalInfo;

        viewHolder.titleText.setText(title);

        final double distance = center.distance;
        // A negative distance hides the view. Zero or more is shown, passed to number_of_miles as
        // its string form.
        if (distance >= 0.0d) {
            viewHolder.distanceText.setText(contextRef.get().getString(R.string.number_of_miles, String.valueOf(distance)));
            viewHolder.distanceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distanceText.setVisibility(View.GONE);
        }

        viewHolder.locationText.setText(location);
        viewHolder.additionalText.setText(additional);
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.welcome_center_card, parent, false);

        return new WelcomeCenterViewHolder(view);
    }

    /**
     * Holds one card's views, found once after inflation.
     */
    public class WelcomeCenterViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public TextView distanceText;
        public TextView locationText;
        public TextView additionalText;

        public WelcomeCenterViewHolder(final View view)
        {
            super(view);
            this.titleText = (TextView)view.findViewById(R.id.title);
            this.distanceText = (TextView)view.findViewById(R.id.distance);
            this.locationText = (TextView)view.findViewById(R.id.location);
            this.additionalText = (TextView)view.findViewById(R.id.additional);
       }
    }
}
