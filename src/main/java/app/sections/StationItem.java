package app.sections;

import app.adapters.NavNode;

/**
 * An item row whose label comes from the station's name.
 */
public class StationItem extends ItemRow
{
    public NavNode station;

    /**
     * station must be non-null, since its name becomes the row label.
     */
    public StationItem(SectionRow section, int position, NavNode station)
    {
        super(section, station.name, position);
        this.station = station;
    }
}
