/*
 * Implemented by ReportIssueActivity, which casts the row to CategoryItem.
 */
package app.sections;

/**
 * Receives the item row tapped in a SectionedListAdapter.
 */
public interface ItemClickListener
{
    void onItemClick(ItemRow row);
}
