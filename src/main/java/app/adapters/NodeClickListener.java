package app.adapters;

import android.view.View;

import androidx.core.view.ViewCompat;

import app.feedback.CategoryFragment;
import e.a.a.a.listeners.ListenerMarker;

/**
 * Hands the clicked node to the presenter's node handler after a delay.
 */
public class NodeClickListener implements View.OnClickListener {

    public final NavNode node;
    public final ListenerMarker presenter;

    public NodeClickListener(NodeAdapter.ItemHolder myHolder, ListenerMarker feedbackPresenter, NavNode navNode) {
        presenter = feedbackPresenter;
        node = navNode;
    }

    @Override
    public void onClick(View v) {
        // Run the selection 100 ms after the click
        Runnable buttonAction = new Runnable() {
            // The presenter must be a CategoryFragment. A wrong type throws
            // ClassCastException only when the delayed action runs.
            @Override
            public void run() {
                ((CategoryFragment) presenter).listener.onCategorySelected(node);
            }
        };
        ViewCompat.postOnAnimationDelayed(v, buttonAction, 100L);
    }
}
