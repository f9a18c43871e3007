/*
 * Binds a list of CommuterLotEntity records to cards inflated from commuter_lot_card, with one
 * card per list entry. onCreateViewHolder inflates a card, and LotViewHolder looks up its views
 * once. onBindViewHolder then fills those views from the entity at the bound position, using the
 * stored context to format strings. The list is held by reference, so its size and contents at
 * bind time decide what is shown.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.service.CommuterLotEntity;

import gov.ny.thruway.nysta.R;

import java.util.List;

public class CommuterLotAdapter extends RecyclerView.Adapter
{
    /**
     * Used only to resolve and format string resources while binding.
     */
    public Context context;
    public List<CommuterLotEntity> lots;

    public CommuterLotAdapter(Context context, List<CommuterLotEntity> lots)
      {
        this.context = context;
        this.lots = lots;
      }

    @Override
    public int getItemCount()
      {
        return this.lots.size();
      }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
      {
        // The cast holds because onCreateViewHolder returns a LotViewHolder in every case.
        final LotViewHolder viewHolder = (LotViewHolder) vh;
        CommuterLotEntity lot = this.lots.get(position);

        String name = lot.title;
        String road = lot.exitId;

        // The title and exit id become the two format arguments of lot_title.
        name = context.getString(R.string.lot_title, name, road);

        String comments = lot.comments;
        boolean lighted = lot.lighted;
        boolean paved = lot.paved;
        int spacesNum = lot.numSpaces;
        String runBy = lot.runBy;

        viewHolder.nameText.setText(name);

        // Null, empty or whitespace-only comments hide the view. The other branch must set it
        // VISIBLE again, because a reused card may still be GONE from an earlier lot.
        if (comments == null || (comments.trim().length() ==0)) {
            viewHolder.commentsText.setVisibility(View.GONE);
        } else {
            viewHolder.commentsText.setVisibility(View.VISIBLE);
            viewHolder.commentsText.setText(comments);
        }

        // The label and the "not" icon follow the same flag, so the icon shows only while the
        // label reads not lighted.
        viewHolder.lightedText.setText(context.getString((lighted) ? R.string.lot_lighted : R.string.lot_not_lighted));
        viewHolder.notLightedIcon.setVisibility((lighted) ? View.GONE :  View.VISIBLE);

        viewHolder.pavedText.setText(context.getString((paved) ? R.string.lot_paved : R.string.lot_not_paved));
        viewHolder.notPavedIcon.setVisibility((paved) ? View.GONE :  View.VISIBLE);

        viewHolder.spacesText.setText(context.getString(R.string.lot_spaces));
        // The count is written as plain digits in its own view, apart from the label. For example,
        // 40 becomes "40".
        viewHolder.spacesCountText.setText(String.valueOf(spacesNum));

        viewHolder.runByText.setText(context.getString(R.string.lot_run_by, runBy));

        final double distance = lot.distance;
        // A negative distance, such as -1.0, hides the view. A distance of 0.0 or more is shown;
        // for example, 3.5 is passed to number_of_miles as "3.5".
        if (distance >= 0.0d) {
            viewHolder.distanceText.setText(context.getResources().getString(R.string.number_of_miles, String.valueOf(distance)));
            viewHolder.distanceText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distanceText.setVisibility(View.GONE);
        }
      }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.commuter_lot_card, parent, false);

        return new LotViewHolder(view);
      }

    /**
     * Holds one card's views, found once per inflated card so that binding does no lookups.
     */
    public class LotViewHolder extends RecyclerView.ViewHolder
      {
        public TextView nameText;
        public TextView distanceText;
        public TextView commentsText;
        public TextView lightedText;
        public TextView pavedText;
        public TextView spacesText;
        public TextView runByText;
        public ImageView notLightedIcon;
        public ImageView notPavedIcon;
        public TextView spacesCountText;

        public LotViewHolder(final View view)
          {
            super(view);
            this.nameText = (TextView)view.findViewById(R.id.text_lot_name);
            this.distanceText = (TextView)view.findViewById(R.id.text_distance);
            this.commentsText = (TextView)view.findViewById(R.id.text_comments);
            this.lightedText = (TextView)view.findViewById(R.id.text_lighted);
            this.pavedText = (TextView)view.findViewById(R.id.text_paved);
            this.spacesText = (TextView)view.findViewById(R.id.text_spaces);
            this.runByText = (TextView)view.findViewById(R.id.text_run_by);
            this.notLightedIcon = (ImageView)view.findViewById(R.id.not_lighted_icon);
            this.notPavedIcon = (ImageView)view.findViewById(R.id.not_paved_icon);
            this.spacesCountText = (TextView)view.findViewById(R.id.num_spaces);
          }
      }
}
