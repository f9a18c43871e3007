// Stand-in for astickyheader's PinnedSectionListView: no layout or class uses the view itself, so it only holds the
// nested adapter interface that SectionedAdapter implements.
package dev.dworks.libs.astickyheader.ui;

import android.widget.ListAdapter;

public class PinnedSectionListView {

    /** An adapter whose header rows are of a view type for which isItemViewTypePinned is true. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
