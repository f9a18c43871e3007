/*
 * Shows farm market entries as cards from farm_market_card, filling in the name, distance,
 * products, hours, plaza and road location for each position. onBindViewHolder reads the
 * FarmMarketEntity at the bound position. When the entity has a tpid, it attaches a
 * MarketLinkClickListener built from this adapter and that value to the more-info button. On every
 * bind the visibility of the distance and plaza views is set again, and the button listener is
 * replaced, because holders are reused.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.service.FarmMarketEntity;

import gov.ny.thruway.nysta.R;

import java.util.List;

public class FarmMarketAdapter extends RecyclerView.Adapter
{
    public Context context;
    public List<FarmMarketEntity> farmMarkets;
    /**
     * Receives links from MarketLinkClickListener, which reads this field at click time.
     */
    public LinkListener listener;

    public interface LinkListener
    {
        void onLinkClick(final String url);
    }
    public FarmMarketAdapter(Context context, List<FarmMarketEntity> farmMarkets, LinkListener listener)
    {
        this.context = context;
        this.farmMarkets = farmMarkets;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return this.farmMarkets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        // The cast holds because onCreateViewHolder returns a FarmMarketViewHolder in every case.
        final FarmMarketViewHolder viewHolder = (FarmMarketViewHolder) vh;
        FarmMarketEntity market = this.farmMarkets.get(position);

        String name = market.farm;
        String products = market.products;
        String hours = market.hours;
        String link = market.tpid;
        String plazaName = market.tpName;
        String road = market.route;
        String direction = market.direction;
        // Joins route and direction; for example, "Route 5" and "East" give "Route 5 (East)".
        String location = road +" (" + direction +")" ;

        viewHolder.nameText.setText(name);

        final double distance = market.distance;
        // A negative distance hides the view. Zero or more is shown through number_of_miles; for
        // example, 2.0 is passed as "2.0".
        if (distance >= 0.0d) {
            viewHolder.distanceText.setText(context.getResources().getString(R.string.number_of_miles, String.valueOf(distance)));
            viewHolder.distanceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distanceText.setVisibility(View.GONE);
        }

        viewHolder.productsText.setText(products);
        viewHolder.hoursText.setText(hours);

        // Only a null plaza name hides the row. An empty name is still shown through
        // service_area_name.
        if (plazaName != null) {
            viewHolder.plazaText.setText(context.getResources().getString(R.string.service_area_name, plazaName));
            viewHolder.plazaText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.plazaText.setVisibility(View.GONE);
        }
        viewHolder.locationText.setText(location);

        // The tpid value is the link handed to the click listener for this row.
        if (link != null) {
            viewHolder.moreInfoButton.setOnClickListener(new MarketLinkClickListener(this, link));
        } else {
            // a recycled holder must not keep the link of another market
            viewHolder.moreInfoButton.setOnClickListener(null);
        }
    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.farm_market_card, parent, false);

        return new FarmMarketViewHolder(view);
    }

    /**
     * Holds one card's views, looked up once after inflation.
     */
    public class FarmMarketViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public TextView distanceText;
        public TextView productsText;
        public TextView hoursText;
        public TextView plazaText;
        public TextView locationText;
        public Button moreInfoButton;

        public FarmMarketViewHolder(final View view)
        {
            super(view);
            this.nameText = (TextView)view.findViewById(R.id.text_farm_name);
            this.distanceText = (TextView)view.findViewById(R.id.text_distance);
            this.productsText = (TextView)view.findViewById(R.id.text_products);
            this.hoursText = (TextView)view.findViewById(R.id.text_hours);
            this.plazaText = (TextView)view.findViewById(R.id.text_plaza_name);
            this.locationText = (TextView)view.findViewById(R.id.location);
            this.moreInfoButton = (Button)view.findViewById(R.id.more_info_button);
        }
    }
}
