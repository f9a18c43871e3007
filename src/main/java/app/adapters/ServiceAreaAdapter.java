/*
 * Binds a list of service plazas to cards in a RecyclerView. Each card gets the plaza image,
 * title, distance, route and location text, and two rows of up to twelve icons: one for
 * restaurants, one for fuel and other services. Icons load through the shared RequestManager with
 * a cache key taken from the LogosLastUpdate preference. Each icon gets a touch listener that runs
 * a TooltipRunnable after the long-press timeout. The adapter holds one tooltip, its pending
 * dismiss task, the touch coordinates and the slop, which TooltipTouchListener, TooltipRunnable
 * and DismissTooltipRunnable all read and write, so only one tooltip is tracked at a time.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.util.ErrorLogger;
import app.model.service.FuelEntity;
import app.model.service.OtherServiceEntity;
import app.model.service.ServiceEntity;
import app.model.service.ServicePlaza;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every holder is a ServiceViewHolder, since onCreateViewHolder creates only that type; the casts
 * in bind and recycle rely on this.
 */
public class ServiceAreaAdapter extends RecyclerView.Adapter {

        /**
         * Loads the plaza image and every icon; onViewRecycled calls clear on it to cancel a
         * card's plaza image request.
         */
        public RequestManager requestManager;
        public List<ServicePlaza> services;
        public ItemClickListener listener;

        /**
         * Created in the constructor on the thread that builds the adapter. It runs the delayed
         * dismiss that dismissTooltip removes.
         */
        public Handler handler;
        /**
         * The tooltip currently tracked, or null. TooltipRunnable sets it; dismissTooltip and
         * DismissTooltipRunnable clear it.
         */
        public PopupWindow tooltip = null;
        /**
         * The last delayed dismiss posted on finger lift, kept so dismissTooltip can cancel it
         * before it fires.
         */
        public Runnable dismissTask;
        /**
         * Raw screen coordinates of the last down and move events, written by TooltipTouchListener
         * and compared against touchSlop.
         */
        public float downX, downY, moveX, moveY;
        /**
         * Starts at 30 pixels, but every bind replaces it with the system's scaled touch slop.
         */
        public int touchSlop = 30;

        public ServiceAreaAdapter(RequestManager requestManager,
                        List<ServicePlaza> servicePlazas,
                        ItemClickListener listener) {
            this.requestManager = requestManager;
            this.services = servicePlazas;
            this.listener = listener;
            this.handler = new Handler();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every card uses the same layout, so viewType is not consulted.
            View serviceView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_card, parent, false);
            return new ServiceViewHolder(serviceView);
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
            // Any tooltip is closed because it may be anchored to an icon in the card being
            // recycled.
            if (tooltip != null) {
                dismissTooltip();
            }
            // Cancels the plaza image load so a late result cannot land in a card that now shows
            // another plaza.
            requestManager.clear(viewHolder.plazaImage);
        }

        @Override
        public int getItemCount() {
            return services.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ServiceViewHolder viewHolder = (ServiceViewHolder) holder;

            Context context = viewHolder.itemView.getContext();

            ViewConfiguration vc = ViewConfiguration.get(context);
            // Refreshed on each bind from the card's context. Every touch listener reads this one
            // value, so the movement threshold follows the device's density.
            touchSlop = vc.getScaledTouchSlop();

            // Get plaza data
            ServicePlaza service = services.get(position);
            String imageUrl = service.getImageUrl();
            String plazaId = service.getPlazaId();
            List<? extends ServiceEntity> restaurants = service.getRestaurants();
            ArrayList<FuelEntity> fuel = service.getFuel();
            ArrayList<OtherServiceEntity> otherList = service.getOtherServices();
            // Fuel entries come before other services, so fuel icons take the first slots of the
            // second row.
            ArrayList<ServiceEntity> fuelOtherList = new ArrayList<>();
            fuelOtherList.addAll(fuel);
            fuelOtherList.addAll(otherList);

            ArrayList<ServiceEntity> activeServices = new ArrayList<>();
            for(ServiceEntity fuelOtherListItem : fuelOtherList)
            {
                String itemImageUrl = fuelOtherListItem.getImageUrl();
                if(!(itemImageUrl == null || itemImageUrl.trim().equals("")))
                {
                    activeServices.add(fuelOtherListItem);
                }
            }
            int fuelOtherCount = activeServices.size();
            for(ServiceEntity restaurantListItem : restaurants)
            {
                String itemImageUrl = restaurantListItem.getImageUrl();
                if(!(itemImageUrl == null || itemImageUrl.trim().equals("")))
                {
                    activeServices.add(restaurantListItem);
                }
            }
            // Bind data to view objects
            RequestOptions options = new RequestOptions()
                    .centerInside();

            // centerInside scales the plaza image to fit without cropping. This request has no
            // logo signature.
            requestManager
                    .load(imageUrl)
                    .apply(options)
                    .into(viewHolder.plazaImage);

            // The plaza title is formatted into the service_area_name string.
            String serviceName = context.getString(R.string.service_area_name, service.getTitle());
            viewHolder.titleView.setText(serviceName);


            // Only display a non-negative distance
            double distance = service.distance;
            // For example, 12.5 is passed as the text "12.5" to number_of_miles, while -1 sets
            // GONE so the line takes no space.
            if (distance >= 0) {
                String distanceText = context.getString(R.string.number_of_miles, String.valueOf(distance));
                viewHolder.distanceView.setText(distanceText);
                viewHolder.distanceView.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.distanceView.setVisibility(View.GONE);
            }

            viewHolder.routeView.setText(context.getString(R.string.plaza_route, service.getRoute(), service.getDirection()));
            // The location line repeats route and direction, then adds the location.
            viewHolder.locationView.setText(context.getString(R.string.service_location, service.getRoute(), service.getDirection(), service.getLocation()));

            // Get view references for restaurant panel
            ImageView rImg1 = viewHolder.serviceIcon1;
            ImageView rImg2 = viewHolder.serviceIcon2;
            ImageView rImg3 = viewHolder.serviceIcon3;
            ImageView rImg4 = viewHolder.serviceIcon4;
            ImageView rImg5 = viewHolder.serviceIcon5;
            ImageView rImg6 = viewHolder.serviceIcon6;
            ImageView rImg7 = viewHolder.serviceIcon7;
            ImageView rImg8 = viewHolder.serviceIcon8;
            ImageView rImg9 = viewHolder.serviceIcon9;
            ImageView rImg10 = viewHolder.serviceIcon10;
            ImageView rImg11 = viewHolder.serviceIcon11;
            ImageView rImg12 = viewHolder.serviceIcon12;

            // Restaurant slots, filled in order by loadServiceIcons.
            final ImageView[] rImgs = new ImageView[] { rImg1, rImg2, rImg3, rImg4, rImg5, rImg6, rImg7, rImg8, rImg9, rImg10, rImg11, rImg12 };

            // Get view references for fuel panel
            ImageView fImg1 = viewHolder.serviceIcon13;
            ImageView fImg2 = viewHolder.serviceIcon14;
            ImageView fImg3 = viewHolder.serviceIcon15;
            ImageView fImg4 = viewHolder.serviceIcon16;
            ImageView fImg5 = viewHolder.serviceIcon17;
            ImageView fImg6 = viewHolder.serviceIcon18;
            ImageView fImg7 = viewHolder.serviceIcon19;
            ImageView fImg8 = viewHolder.serviceIcon20;
            ImageView fImg9 = viewHolder.serviceIcon21;
            ImageView fImg10 = viewHolder.serviceIcon22;
            ImageView fImg11 = viewHolder.serviceIcon23;
            ImageView fImg12 = viewHolder.serviceIcon24;
            // Slots for fuel and other services, backed by icons 13 to 24.
            final ImageView[] fImgs = new ImageView[] { fImg1, fImg2, fImg3, fImg4, fImg5, fImg6, fImg7, fImg8, fImg9, fImg10, fImg11, fImg12 };
            // Every slot is made visible first because a recycled card may have slots hidden by an
            // earlier bind; loadServiceIcons then hides the unused tail.
            for (ImageView iv : rImgs) {
                iv.setVisibility(View.VISIBLE);
            }
            for (ImageView iv : fImgs) {
                iv.setVisibility(View.VISIBLE);
            }

            // Each call shows at most twelve icons and ignores further entries.
            loadServiceIcons(context, rImgs, restaurants);
            loadServiceIcons(context, fImgs, fuelOtherList);

            // Bind our onclick handler
            viewHolder.moreInfoButton.setOnClickListener(new PlazaInfoClickListener(this, plazaId));
        }

        /**
         * Cancels the pending delayed dismiss first, so it cannot later close a tooltip shown
         * after this one, then dismisses and clears the reference. Nothing happens when no tooltip
         * is tracked.
         */
        public void dismissTooltip() {
            if (tooltip != null) {
                handler.removeCallbacks(dismissTask);
                tooltip.dismiss();
                tooltip = null;
            }
        }

        /**
         * Fills imageViews in order with icons for entries whose image URL is not blank, then
         * hides the slots left over. counter advances only after an icon is requested and wired
         * up, so skipped entries leave no gap. For example, with entries A (URL), B (blank) and C
         * (URL) and twelve slots, A goes to slot 0 and C to slot 1, and slots 2 to 11 become GONE.
         * The lint suppression covers the touch listener set here.
         */
        @SuppressLint("ClickableViewAccessibility")
        public final void loadServiceIcons(Context context, ImageView[] imageViews,  List<? extends ServiceEntity> services) {
            int counter = 0;
            for (ServiceEntity service : services) {
                // Stop once every slot is filled
                if (counter >= imageViews.length) break;
                ImageView destination = imageViews[counter];
                if (destination == null) break;
                if (counter < imageViews.length) {
                    String imageUrl = service.getImageUrl();
                    String altText = service.getName();

                    // A null or blank URL is skipped here.
                    if (!(imageUrl == null || imageUrl.trim().equals(""))) {


                        // Reset to visible because the slot may have been hidden for another
                        // plaza.
                        destination.setVisibility(View.VISIBLE);

                        try {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // When the preference is absent, the current time becomes the key, so
                            // the signature differs on each call and earlier cached copies are not
                            // matched.
                            long lastUpdate = prefs.getLong("LogosLastUpdate", System.currentTimeMillis());

                            // The signature is part of Glide's cache key, so a new LogosLastUpdate
                            // value makes every icon load again instead of reusing cached files.
                            RequestOptions options = new RequestOptions()
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .signature(new ObjectKey(String.valueOf(lastUpdate)));

                            requestManager
                                    .load(imageUrl)
                                    .apply(options)
                                    .into(destination);
                        }
                        catch (Exception ex) {
                            // A failing request is logged and the entry skipped without advancing
                            // counter, so the next entry takes this slot.
                            ErrorLogger.getInstance().logException(ex);
                            continue;
                        }

                        // The service name serves as both the accessibility text and the tooltip
                        // text.
                        destination.setContentDescription(altText);

                        // Show the description as a tooltip on long press
                        Handler tooltipHandler = new Handler();
                        // Each icon gets its own Handler and long-press task; the task shows the
                        // service name anchored to this icon.
                        Runnable longPressTask = new TooltipRunnable(this, context, altText, destination);
                        // Replaces any listener set on this slot in an earlier bind, so a recycled
                        // card shows tooltips for its current services.
                        destination.setOnTouchListener(
                                new TooltipTouchListener(
                                        this, tooltipHandler, longPressTask
                                )
                        );




                    }
                    else {
                       // A blank URL uses no slot.
                       continue;
                    }
                }

                // Reached only after a slot has been filled.
                counter++;
            }

            // Hides the unused slots: with 5 of 12 filled, slots 5 to 11 become GONE.
            for (int ctr = counter; ctr < imageViews.length; ctr++) {
                imageViews[ctr].setVisibility(View.GONE);
            }

        }

        /**
         * Callback type for a plaza id, given to the adapter's constructor.
         */
        public interface ItemClickListener {
            void onItemClick(String plazaId);
        }

        /**
         * Looks up each view of a card once, so binding needs no lookups. serviceIcon1 to 12 form
         * the restaurant row, and 13 to 24 the fuel and other row.
         */
        public class ServiceViewHolder extends RecyclerView.ViewHolder {
            public ImageView plazaImage;
            public TextView titleView;
            public TextView distanceView;
            public TextView routeView;
            public TextView locationView;

            // Restaurant icons
            public ImageView serviceIcon1;
            public ImageView serviceIcon2;
            public ImageView serviceIcon3;
            public ImageView serviceIcon4;
            public ImageView serviceIcon5;
            public ImageView serviceIcon6;
            public ImageView serviceIcon7;
            public ImageView serviceIcon8;
            public ImageView serviceIcon9;
            public ImageView serviceIcon10;
            public ImageView serviceIcon11;
            public ImageView serviceIcon12;

            // Fuel icons
            public ImageView serviceIcon13;
            public ImageView serviceIcon14;
            public ImageView serviceIcon15;
            public ImageView serviceIcon16;
            public ImageView serviceIcon17;
            public ImageView serviceIcon18;
            public ImageView serviceIcon19;
            public ImageView serviceIcon20;
            public ImageView serviceIcon21;
            public ImageView serviceIcon22;
            public ImageView serviceIcon23;
            public ImageView serviceIcon24;
            public Button moreInfoButton;

            public ServiceViewHolder(View itemView) {
                super(itemView);
                plazaImage = (ImageView) itemView.findViewById(R.id.plaza_image);
                titleView = (TextView) itemView.findViewById(R.id.text_title);
                distanceView = (TextView) itemView.findViewById(R.id.text_distance);
                routeView = (TextView) itemView.findViewById(R.id.text_route);
                locationView = (TextView) itemView.findViewById(R.id.location);

                serviceIcon1 = (ImageView) itemView.findViewById(R.id.service_img1);
                serviceIcon2 = (ImageView) itemView.findViewById(R.id.service_img2);
                serviceIcon3 = (ImageView) itemView.findViewById(R.id.service_img3);
                serviceIcon4 = (ImageView) itemView.findViewById(R.id.service_img4);
                serviceIcon5 = (ImageView) itemView.findViewById(R.id.service_img5);
                serviceIcon6 = (ImageView) itemView.findViewById(R.id.service_img6);
                serviceIcon7 = (ImageView) itemView.findViewById(R.id.service_img7);
                serviceIcon8 = (ImageView) itemView.findViewById(R.id.service_img8);
                serviceIcon9 = (ImageView) itemView.findViewById(R.id.service_img9);
                serviceIcon10 = (ImageView) itemView.findViewById(R.id.service_img10);
                serviceIcon11 = (ImageView) itemView.findViewById(R.id.service_img11);
                serviceIcon12 = (ImageView) itemView.findViewById(R.id.service_img12);
               serviceIcon13 = (ImageView) itemView.findViewById(R.id.service_img13);
                serviceIcon14 = (ImageView) itemView.findViewById(R.id.service_img14);
                serviceIcon15 = (ImageView) itemView.findViewById(R.id.service_img15);
                serviceIcon16 = (ImageView) itemView.findViewById(R.id.service_img16);
                serviceIcon17 = (ImageView) itemView.findViewById(R.id.service_img17);
                serviceIcon18 = (ImageView) itemView.findViewById(R.id.service_img18);
                serviceIcon19 = (ImageView) itemView.findViewById(R.id.service_img19);
                serviceIcon20 = (ImageView) itemView.findViewById(R.id.service_img20);
                serviceIcon21 = (ImageView) itemView.findViewById(R.id.service_img21);
                serviceIcon22 = (ImageView) itemView.findViewById(R.id.service_img22);
                serviceIcon23 = (ImageView) itemView.findViewById(R.id.service_img23);
                serviceIcon24 = (ImageView) itemView.findViewById(R.id.service_img24);
                LinearLayout resicons = (LinearLayout)  itemView.findViewById(R.id.restaurants_container);
                LinearLayout fuelicons = (LinearLayout)  itemView.findViewById(R.id.fuel_other_container);
                HorizontalScrollView resscroll = (HorizontalScrollView) itemView.findViewById(R.id.scroll_restaurants);
                HorizontalScrollView fuelscroll = (HorizontalScrollView) itemView.findViewById(R.id.scroll_fuel_other);
                // The button that onBindViewHolder wires to the plaza's id.
                moreInfoButton = (Button) itemView.findViewById(R.id.more_info_button);

            }
        }
    }
