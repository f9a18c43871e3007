/*
 * A list row that keeps a reference to the SectionRow it belongs under.
 */
package app.sections;

public class ItemRow extends ListRow
{
    public SectionRow section;

    public ItemRow(SectionRow section, String label, int position)
    {
        super(label, position);
        this.section = section;
    }
}
