/*
 * Shows a list of NavNode entries as RecyclerView rows built from list_item_large. Each bind
 * attaches a new NodeClickListener holding that row's node and the shared ListenerMarker, so a tap
 * passes the node on to the selection handler after a short delay.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import e.a.a.a.listeners.ListenerMarker;

import gov.ny.thruway.nysta.R;

import java.util.List;

/**
 * One row per entry in nodes, labelled with the node's name.
 */
public class NodeAdapter extends RecyclerView.Adapter {

    public List<NavNode> nodes;
    public ListenerMarker categoryFragment;

    public NodeAdapter(List<NavNode> nodes,
                       ListenerMarker categoryFragment) {
        this.nodes = nodes;
        this.categoryFragment = categoryFragment;
    }

    @Override
    public int getItemCount() {
        // nodes must be non-null; its size sets the range of positions passed to onBindViewHolder.
        return nodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemHolder.
        ItemHolder holder = (ItemHolder) viewHolder;
        NavNode node = nodes.get(position);
        // Shows name, not parentTitle.
        holder.label.setText(node.name);

        // The listener is replaced on every bind, so a recycled row never reports the node it
        // showed before.
        holder.rowView.setOnClickListener(new NodeClickListener(holder, categoryFragment, node));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with a null parent means the layout_ attributes on the XML root are not
        // applied.
        View view = inflater.inflate(R.layout.list_item_large, null);
        return new ItemHolder(view);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public TextView label;

        public ItemHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            // The label is looked up once per holder and reused on every later bind.
            this.label = (TextView) rowView.findViewById(R.id.item_text);
        }
    }
}
