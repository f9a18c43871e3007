/*
 * Wraps a list adapter and inserts header rows at given positions, so the result can be shown in a
 * pinned-section list. Sections are stored in a SparseArray keyed by their position in the
 * combined list, which keeps them sorted by key. Every row lookup first checks whether the
 * position is a header; if not, it maps the position back to the wrapped adapter by subtracting
 * the number of headers at or before it. Headers use one extra view type, the last one, and that
 * type is the one reported as pinned. A DataSetObserver passes the wrapped adapter's changes on
 * and hides all rows while its data is empty or invalidated.
 */
package ui.sections;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import dev.dworks.libs.astickyheader.ui.PinnedSectionListView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    public int headerLayoutRes;
    public int headerTextId;
    public LayoutInflater inflater;
    /**
     * While false, getCount reports zero rows, headers included.
     */
    public boolean dataValid = true;

    public ListAdapter wrappedAdapter;
    public SparseArray<Section> sections = new SparseArray<>();

    public SectionedAdapter(Context context, BaseAdapter baseAdapter, int headerLayoutRes, int headerTextId) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextId = headerTextId;
        wrappedAdapter = baseAdapter;

        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // An empty wrapped adapter also counts as invalid data, so its headers are hidden
                // too.
                dataValid = !wrappedAdapter.isEmpty();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                dataValid = false;
                notifyDataSetInvalidated();
            }
        });
    }

    public boolean isSection(int position) {
        return (sections.get(position) != null);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Any header makes this false, because headers are never enabled.
        return sections.size() == 0 && wrappedAdapter.areAllItemsEnabled();
    }

    /**
     * Headers return -1. For example, with headers at combined positions 0 and 4, position 5
     * passes both, so it gives 5 - 2 = 3, and position 2 gives 2 - 1 = 1.
     */
    public int toWrappedPosition(int position) {
        if (isSection(position))
            return -1;

        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // This relies on the SparseArray iterating keys in ascending order, so the loop can
            // stop at the first header past the position.
            if (sections.valueAt(i).sectionedPosition > position) {
                break;
            }

            --offset;
        }
        return position + offset;
    }

    /**
     * The array passed in is sorted in place, and each Section object gets its sectionedPosition
     * overwritten.
     */
    public void setSections(Section... sectionsArray) {
        sections.clear();
        notifyDataSetChanged();

        Arrays.sort(sectionsArray, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0;
        for (Section section : sectionsArray) {
            // Each header shifts the ones after it down by one. For example, firstPosition values
            // 0 and 3 become combined positions 0 and 4.
            section.sectionedPosition = section.firstPosition + offset;
            // append is valid here because the keys arrive in increasing order; sections sharing a
            // firstPosition still get distinct keys.
            sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == getViewTypeCount() - 1;
    }

    @Override
    public int getCount() {
        return dataValid ? wrappedAdapter.getCount() + sections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return isSection(position)
                ? sections.get(position)
                : wrappedAdapter.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isSection(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? getViewTypeCount() - 1 : wrappedAdapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSection(position)) {
            View view;

            if (convertView == null) {
                view = inflater.inflate(headerLayoutRes, parent, false);
            } else {
                // A recycled view lacking the header text view is replaced, so a row view from the
                // wrapped adapter is never reused as a header.
                if (convertView.findViewById(headerTextId) == null) {
                    view = inflater.inflate(headerLayoutRes, parent, false);
                } else {
                    view = convertView;
                }
            }

            ((TextView) view.findViewById(headerTextId)).setText(sections.get(position).title);
            return view;
        } else {
            return wrappedAdapter.getView(toWrappedPosition(position), convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Checks only the wrapped data, so headers alone do not make the adapter non-empty.
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return (isSection(position) ? false : wrappedAdapter.isEnabled(toWrappedPosition(position)));
    }

    public static class Section {
        /**
         * firstPosition is the index in the wrapped adapter that the header precedes;
         * sectionedPosition is filled in by setSections.
         */
        public int firstPosition;
        public int sectionedPosition;
        public CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }
}
