/*
 * Base row with a label and a position, which is used as its index in the row list.
 */
package app.sections;

public class ListRow
{
    public String label;
    public int position;

    public ListRow(String label, int position)
    {
        this.label = label;
        this.position = position;
    }
}
