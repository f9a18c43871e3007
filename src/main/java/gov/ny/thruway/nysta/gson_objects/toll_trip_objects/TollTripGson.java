/*
 * Gson model for a toll trip response: error status, whether any toll or plaza applies,
 * approximate distance, three toll totals, and the plazas and per-point tolls behind them. Several
 * Java field names differ from the JSON keys, so the SerializedName values, not the field names,
 * decide the mapping.
 */
package gov.ny.thruway.nysta.gson_objects.toll_trip_objects;

import com.google.gson.annotations.SerializedName;

public class TollTripGson {

    @SerializedName("errorAnyFound")
    private boolean ErrorAnyFound;

    @SerializedName("errorMessageIfFound")
    private String ErrorMessageIfFound;

    @SerializedName("isThereAnyToll")
    private boolean isThereAnyToll;

    @SerializedName("isThereAnyPlazaOrAreaPassed")
    private boolean isThereAnyPlazaOrAreaPassed;

    /**
     * The key must match the response exactly; a mismatch leaves the distance at its default of 0.
     */
    @SerializedName("aproximateTravelDistanceInMiles")
    private double AproximateTravelDistanceInMiles;

    @SerializedName("totalNYEzpassToll")
    private double totalNYEzpassToll;

    /**
     * Exposed through getTotalOOSEzpassToll, so the getter name differs from both the key and the
     * field.
     */
    @SerializedName("totalNonNYEzpassToll")
    private double totalNonNYEzpassToll;

    @SerializedName("totalTBMToll")
    private double totalTBMToll;

    /**
     * Both arrays default to empty, so a trip with no plazas or toll points reads as zero-length
     * rather than null.
     */
    @SerializedName("plazasAndAreas")
    private TollTripPlazas[] PlazasAndAreas = new TollTripPlazas[0];

    @SerializedName("individualCollectionTollPoints")
    private TollTripTollPoints[] IndividualCollectionTollPoints = new TollTripTollPoints[0];

    public double getDistance() {
        return AproximateTravelDistanceInMiles;
    }

    public String getErrorMessage() {
        return ErrorMessageIfFound;
    }

    public TollTripPlazas[] getPlazasAndAreas() {
        return PlazasAndAreas;
    }

    public TollTripTollPoints[] getTollPoints() {
        return IndividualCollectionTollPoints;
    }

    public double getTotalNYEzpassToll() {
        return totalNYEzpassToll;
    }

    public double getTotalOOSEzpassToll() {
        return totalNonNYEzpassToll;
    }

    public double getTotalTBMToll() {
        return totalTBMToll;
    }

    public boolean hasError() {
        return ErrorAnyFound;
    }

    public boolean isThereAnyPlazaOrAreaPassed() {
        return isThereAnyPlazaOrAreaPassed;
    }

    public boolean isThereAnyToll() {
        return isThereAnyToll;
    }

}
