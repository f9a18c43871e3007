/*
 * Feeds a navigation drawer list from its own items list, which addItem builds, with section
 * headers and regular rows. sectionPositions records which indexes are headers, and
 * getItemViewType and getView read it. isEnabled reads each item's section flag, so headers use a
 * separate layout and cannot be clicked. getView stores a DrawerViewHolder in each row's tag, so
 * recycled rows skip view lookups.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class DrawerAdapter extends ArrayAdapter  {

    /**
     * The list that getCount, getItem and getView read; addItem is what appends to it.
     */
    public ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();

    /**
     * Indexes of header rows in items. They stay in step with items because addItem records the
     * index right after appending.
     */
    public TreeSet<Integer> sectionPositions = new TreeSet<Integer>();

    public DrawerAdapter(Context context, ArrayList<DrawerItem> items) {
        super(context, 0, items);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void addItem(DrawerItem item) {
        if(item.section)
        {
            items.add(item);
            // The new item's index is size minus one, so adding a header after three rows records
            // 3.
            sectionPositions.add(items.size()-1);
        }
        else
        {
            items.add(item);
        }
        // Makes the list query counts and rows again, so the new entry appears.
        notifyDataSetChanged();

    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for rows and 1 for headers, matching getItemViewType. The list keeps a
        // separate pool of recycled views for each type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (sectionPositions.contains(position) ?1 :0);
    }

    @Override
    public boolean isEnabled(int position)
    {
        DrawerItem item = items.get(position);
        // Headers are disabled; a null entry counts as enabled.
        return ((item!=null)?!item.section:true);
    }

    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list ask isEnabled for each row, which is how headers stay
        // unclickable.
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // The header check uses sectionPositions, the same source as getItemViewType, so the
        // layout chosen here matches the pool the view is recycled into.
        boolean isSection = sectionPositions.contains(position);
        DrawerItem item = items.get(position);

        if(item!=null) {
            // Check if an existing view is being reused, otherwise inflate the view
            DrawerViewHolder holder;
            if (convertView == null) {
                holder = new DrawerViewHolder();
                if(isSection)
                {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_drawer_section, parent, false);
                    holder.labelView = convertView.findViewById(R.id.nav_drawer_section_label);
                    holder.iconView = null;
                    holder.badgeView = null;
                }
                else
                {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.nav_drawer_item, parent, false);
                    holder.labelView = convertView.findViewById(R.id.nav_drawer_item_label);
                    holder.iconView = convertView.findViewById(R.id.nav_drawer_item_icon);
                    holder.badgeView = (TextView)convertView.findViewById(R.id.alert_badge);
                }
                convertView.setTag(holder);
            }
            else
            {
                // The cast holds because headers and rows have separate recycle pools, so a reused
                // view carries the holder of its own kind.
                holder = (DrawerViewHolder) convertView.getTag();
            }
            if (isSection) {
                holder.labelView.setText(item.label);
            } else {
                holder.labelView.setText(item.label);
                // Visibility is set both ways because a recycled row may still show an earlier
                // row's icon.
                if (item.hasIcon) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(item.iconRes);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    public static class DrawerViewHolder {
        public TextView labelView;
        public ImageView iconView;
        public TextView badgeView;
    }
}
