/*
 * Pages through cameras by id, binding each one to a VideoPageViewHolder inflated from
 * video_pager_layout. On each bind it looks up the CameraEntity in RoadDatabase and fills in the
 * description and direction. It shows a filled or outlined star depending on whether the database
 * lists the camera as a favorite. It then attaches a VideoPageFavoriteListener for that holder and
 * entity.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.ui.VideoPageViewHolder;
import app.camera.ui.VideoPageFavoriteListener;
import app.camera.ui.IdMap;
import app.roads.data.RoadDatabase;
import app.model.service.CameraEntity;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter
{
    /**
     * Gives each camera id the same long every time, which stable ids require.
     */
    public final IdMap stableIds = new IdMap();

    public final ArrayList<String> cameraIds;
    public final LayoutInflater inflater;

    public VideoListAdapter(Context context, ArrayList<String> cameraIds)
    {
        this.cameraIds = cameraIds;
        this.inflater = LayoutInflater.from(context);
        // Required because getItemId returns mapped values rather than positions.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount()
    {
        return cameraIds.size();
    }

    @Override
    public long getItemId(int position)
    {
        final String cameraId = cameraIds.get(position);

        return stableIds.getOrAddId(cameraId);
    }

    //
    // called by RecyclerView to display the data at the specified position
    //
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
    {
        VideoPageViewHolder holder = (VideoPageViewHolder)vh;
        String id = cameraIds.get(position);

        // The holder is stored in its root view's tag, so it can be recovered from the view alone.
        holder.rootView.setTag(holder);

        final RoadDatabase database = RoadDatabase.getInstance(holder.context);
        final CameraEntity entity = database.getCamera(id);

        holder.descriptionText.setText(entity.description);
        holder.directionText.setText(entity.directionDesc);
        // The favorite state is read from the database again on each bind, so a rebind after a
        // change shows the current star.
        if (database.isFavoriteCamera(entity.cameraId)) {
            holder.favoriteIcon.setImageDrawable(
                ContextCompat.getDrawable(holder.context, R.drawable.ic_star_blue_24dp));
        } else {
            holder.favoriteIcon.setImageDrawable(
                ContextCompat.getDrawable(holder.context, R.drawable.ic_star_border_blue_24dp));
        }

        holder.favoriteIcon.setOnClickListener(new VideoPageFavoriteListener(holder, entity));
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
        final View view = inflater.inflate(R.layout.video_pager_layout, parent, false);

        return new VideoPageViewHolder(view);
    }
}
