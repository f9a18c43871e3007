/*
 * List entry that adds a note, an enabled flag and a background color. The color applies only once
 * setColor sets hasColor.
 */
package app.adapters;

public class NoteEntry extends ListEntry {
    public String note;
    public boolean enabled = true;
    public int color;
    public boolean hasColor = false;
    public NoteEntry(String  title,String note,int color)
    {
        super(title);
        this.note = note;

    }

    public void setColor(int color)
    {
        this.hasColor = true;
        this.color = color;
    }
}
