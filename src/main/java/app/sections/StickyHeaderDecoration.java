/*
 * Draws the header of the section that the topmost visible row belongs to, on top of the list
 * after the rows are drawn. On each draw it finds the first child's adapter position and resolves
 * that row's section through the adapter's rows list. It inflates and measures a new list_section
 * view with the section label, then finds the child under the header's bottom edge. If that child
 * is a section row, the header is moved up to sit just above it, so the incoming section pushes it
 * out. Otherwise the header is drawn at the top. The adapter passed in must be a
 * SectionedListAdapter, since it is cast to one.
 */
package app.sections;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SectionedListAdapter;

import gov.ny.thruway.nysta.R;

/**
 * Draws a sticky header of the current section while scrolling
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    /**
     * A marker type with no methods.
     */
    public interface SectionAdapter
    {
    }

    public SectionAdapter adapter;

    public StickyHeaderDecoration(SectionAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        View topChild = parent.getChildAt(0);
        // An empty list has no child, so nothing is drawn.
        if (topChild == null)
            return;

        // stick a section header to the view when scrolling
        final int topChildPosition = parent.getChildAdapterPosition(topChild);
        // A child without an adapter position gets no header on this draw.
        if (topChildPosition == RecyclerView.NO_POSITION)
            return;

        ListRow sectionRow = ((SectionedListAdapter)adapter).rows.get(topChildPosition);
        int sectionRowPosition;
        if (sectionRow instanceof ItemRow) {
            // An item's header is found through its SectionRow's position, so every section's
            // position must equal its index in rows.
            sectionRowPosition = ((ItemRow)sectionRow).section.position;
        } else if (sectionRow instanceof SectionRow) {
            sectionRowPosition = sectionRow.position;
        } else {
            // Any other kind of ListRow falls back to the row at index 0.
            sectionRowPosition = 0;
        }
        // A new header view is inflated on every draw.
        View currentHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_section, parent, false);
        SectionedListAdapter sectionedAdapter = (SectionedListAdapter)adapter;
        ((TextView)currentHeader.findViewById(R.id.section_header_text))
                .setText(sectionedAdapter.rows.get(sectionRowPosition).label);
        // Must run before getBottom is read, because a view that has never been laid out reports
        // 0.
        fixLayoutSize(parent, currentHeader);
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);
        if (childInContact == null)
            return;

        int childPosition = parent.getChildAdapterPosition(childInContact);
        if (childPosition != RecyclerView.NO_POSITION && ((SectionedListAdapter)adapter).rows.get(childPosition) instanceof SectionRow) {
            c.save();
            // For example, with a header 48 tall and the next section's top at 30, the offset is
            // -18, so the header's bottom meets the incoming section.
            c.translate(0, childInContact.getTop() - currentHeader.getHeight());
            currentHeader.draw(c);
            c.restore();
            return;
        }
        c.save();
        // A zero translation keeps the header at the top edge.
        c.translate(0, 0);
        currentHeader.draw(c);
        c.restore();
    }

    private View getChildInContact(RecyclerView parent, int contactPoint)
    {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A child is in contact when its top is at or above the point and its bottom is below
            // it. For example, point 48 matches a child spanning 40 to 90. The first match in
            // child order is returned.
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    // This child overlaps the contactPoint
                    childInContact = child;
                    break;
                }
            }
        }
        return childInContact;
    }

    /**
     * Properly measures and layouts the top sticky header.
     * @param parent ViewGroup: RecyclerView in this case.
     */
    private void fixLayoutSize(ViewGroup parent, View view)
    {
        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // An UNSPECIFIED height lets the header take its own height instead of the list's.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // The header is placed at the origin; the canvas translation in onDrawOver moves it.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
