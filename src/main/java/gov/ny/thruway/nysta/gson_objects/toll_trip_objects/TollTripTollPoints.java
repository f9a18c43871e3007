/*
 * Gson model for one collection point on a toll trip: its identifier, interchange name, and the
 * toll under three payment categories.
 */
package gov.ny.thruway.nysta.gson_objects.toll_trip_objects;

import com.google.gson.annotations.SerializedName;

public class TollTripTollPoints {

    @SerializedName("tollPoint")
    private String TollPoint;

    @SerializedName("interchangeName")
    private String InterchangeName;

    /**
     * Each double defaults to 0 when its key is absent, so a missing toll reads the same as a zero
     * toll.
     */
    @SerializedName("nyEzpassToll")
    private double NYEzpassToll;

    @SerializedName("nonNYEzpassToll")
    private double NonNYEzpassToll;

    @SerializedName("tbmToll")
    private double TBMToll;

    public String getInterchangeName () {
        return InterchangeName;
    }

    public double getNYEzpassToll () {
        return NYEzpassToll;
    }

    public double getNonNYEzpassToll () {
        return NonNYEzpassToll;
    }

    public double getTBMToll () {
        return TBMToll;
    }

    public String getTollPoint () {
        return TollPoint;
    }

}
