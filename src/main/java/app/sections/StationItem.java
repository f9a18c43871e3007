package app.sections;

import app.adapters.NavNode;

/**
 * An item row whose label comes from the station's description.
 */
public class StationItem extends ItemRow
{
    public NavNode station;

    /**
     * station must be non-null, since its description becomes the row label.
     */
    public StationItem(SectionRow section, int position, NavNode station)
    {
        super(section, station.description, position);
        this.station = station;
    }
}
