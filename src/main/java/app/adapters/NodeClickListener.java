package app.adapters;

import android.view.View;

import app.feedback.FeedbackFragment;
import e.a.a.a.listeners.ListenerMarker;

import java.util.concurrent.atomic.AtomicInteger;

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
            // The presenter must be a FeedbackFragment.FeedbackPresenter. A wrong type throws
            // ClassCastException only when the delayed action runs.
            @Override
            public void run() {
                ((FeedbackFragment.FeedbackPresenter) presenter).this$0.nodeHandler.nodeSelected(node);
            }
        };
        AtomicInteger nextViewId = b.h.j.w.a;
        b.h.j.w.c_2.n(v, buttonAction, 100L);
    }
}
