/*
 * Gson maps a roadside lookup response onto these fields by @SerializedName: an error flag, an
 * error message, and a road name, direction and mile marker. The getters only read them, and a
 * missing key leaves a string null and a number at zero.
 */
package gov.ny.thruway.nysta.gson_objects;

import com.google.gson.annotations.SerializedName;

public class RoadsideObject {
    @SerializedName(value="ErrorAnyFound")
    private boolean ErrorAnyFound;

    @SerializedName(value="ErrorMessageIfFound")
    private String ErrorMessageIfFound;

    @SerializedName(value="RoadName")
    private String RoadName;

    @SerializedName(value="Direction")
    private String Direction;

    @SerializedName(value="MileMarker")
    private double MileMarker;

    public String getDirection() {
        return Direction;
    }

    public String getErrorMessage() {
        return ErrorMessageIfFound;
    }

    public double getMileMarker() {
        return MileMarker;
    }

    public String getRoadName() {
        return RoadName;
    }

    /**
     * Reads the ErrorAnyFound key, which defaults to false when absent.
     */
    public boolean hasError() {
        return ErrorAnyFound;
    }
}
