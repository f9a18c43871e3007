/*
 * Gson model for one service entry, holding its id, category and distance, which are read only
 * through the getters.
 */
package gov.ny.thruway.nysta.gson_objects.service_objects;

import com.google.gson.annotations.SerializedName;

public class ServiceResult {

    /**
     * One entry of the Services array. Its keys are capitalised like the other keys of
     * ServicesSearchResultGson. A missing key leaves a string null and the distance 0.0.
     */
    @SerializedName("Id")
    private String id;

    @SerializedName("Category")
    private String category;

    @SerializedName("Distance")
    private double distance;

    public String getCategory() {
        return category;
    }

    public double getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

}
