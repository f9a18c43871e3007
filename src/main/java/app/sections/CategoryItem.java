/*
 * Binds a NavNode category to an item row, so a click handler can cast the row back and read the
 * node.
 */
package app.sections;

import app.adapters.NavNode;

/**
 * An item row whose label comes from the report-issue category's name.
 */
public class CategoryItem extends ItemRow
{
    public NavNode category;

    /**
     * category must be non-null, since its name becomes the row label.
     */
    public CategoryItem(SectionRow section, int position, NavNode category)
    {
        super(section, category.name, position);
        this.category = category;
    }
}
