/*
 * A row that starts a section. Its position is used as the index of the header's label.
 */
package app.sections;

public class SectionRow extends ListRow
{
    public SectionRow(String label, int position)
    {
        super(label, position);
    }
}
