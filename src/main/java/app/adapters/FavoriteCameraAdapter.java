/*
 * Lists favorite cameras by id. When a row is bound, it looks up the camera's description and
 * direction in RoadDatabase. Rows are inflated from favorite_camera and held by CameraViewHolder.
 * Item ids come from an IdMap keyed by each favorite's id string rather than by position. Each
 * bind attaches an OverflowMenuListener carrying the remove listener and a CameraClickListener
 * carrying the favorite listener.
 */
package app.adapters;

import android.content.Context;
import android.view.MenuItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.ui.CameraClickListener;
import app.camera.ui.CameraViewHolder;
import app.camera.ui.IdMap;
import app.camera.ui.OverflowMenuListener;
import app.roads.data.RoadDatabase;
import app.model.service.CameraEntity;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class FavoriteCameraAdapter extends RecyclerView.Adapter
{
   public CameraRemoveListener removeListener = null;
   public FavoriteListener favoriteListener = null;

   /**
    * Maps favorite id strings to the long values that getItemId returns.
    */
   public IdMap stableIds = new IdMap();

   public ArrayList<String> favorites;
   public LayoutInflater inflater;

   /**
    * FavoriteListener declares no methods; it only types the object passed on to the listeners.
    * CameraRemoveListener receives the overflow menu choice made on a row.
    */
   public interface FavoriteListener
   {
   }

   public interface CameraRemoveListener
   {
      boolean onMenuItemClick(CameraViewHolder viewHolder, MenuItem item);
   }

   public FavoriteCameraAdapter(final Context context, ArrayList<String> favorites,
        final CameraRemoveListener removeListener, final FavoriteListener listener)
   {
      this.favorites = favorites;
      this.inflater = LayoutInflater.from(context);
      this.removeListener = removeListener;
      this.favoriteListener = listener;

      // Stable ids are turned on because getItemId returns values from stableIds, not positions.
      setHasStableIds(true);
   }

    @Override
    public int getItemCount()
    {
        return this.favorites.size();
    }

    @Override
    public long getItemId(int position)
    {
        final String favoriteId = this.favorites.get(position);

        return stableIds.getOrAddId(favoriteId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        // The cast holds because onCreateViewHolder creates only CameraViewHolder objects.
        CameraViewHolder holder = (CameraViewHolder)vh;
        String id = this.favorites.get(position);
        final CameraRemoveListener source = this.removeListener;
        final FavoriteListener listener = this.favoriteListener;

        //
        // Keep the view holder in the tag attribute of its root view
        //
        holder.rootView.setTag(holder);

        // The camera is fetched from the database on every bind, keyed by the id at this position.
        final RoadDatabase database = RoadDatabase.getInstance(holder.context);
        final CameraEntity entity = database.getCamera(id);

        holder.descriptionText.setText(entity.description);
        holder.directionText.setText(entity.directionDesc);

        // Both listeners are built again on each bind, from this holder and the listener fields
        // read above.
        holder.overflowButton.setOnClickListener(new OverflowMenuListener(holder, source));
        holder.thumbnail.setOnClickListener(new CameraClickListener(holder, listener));

    }

    /**
     * Create new views (invoked by the layout manager)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //
        // Create a new ViewHolder object with a new view
        //
        final View view = this.inflater.inflate(R.layout.favorite_camera, parent, false);

        return new CameraViewHolder(view);
    }
}
