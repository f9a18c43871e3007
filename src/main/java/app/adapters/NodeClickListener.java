package app.adapters;

import android.view.View;

import androidx.core.view.ViewCompat;

import app.feedback.CategoryFragment;
import e.a.a.a.listeners.ListenerMarker;

/**
 * Hands the clicked node to the category fragment's node handler after a delay.
 */
public class NodeClickListener implements View.OnClickListener {

    public final NavNode node;
    public final ListenerMarker categoryFragment;

    public NodeClickListener(NodeAdapter.ItemHolder holder, ListenerMarker fragment, NavNode navNode) {
        categoryFragment = fragment;
        node = navNode;
    }

    @Override
    public void onClick(View v) {
        // Run the selection 100 ms after the click
        Runnable buttonAction = new Runnable() {
            // categoryFragment must be a CategoryFragment. A wrong type throws
            // ClassCastException only when the delayed action runs.
            @Override
            public void run() {
                ((CategoryFragment) categoryFragment).listener.onCategorySelected(node);
            }
        };
        ViewCompat.postOnAnimationDelayed(v, buttonAction, 100L);
    }
}
