/*
 * Gson model for a services search response: an error flag with its message, and a list of service
 * results.
 */
package gov.ny.thruway.nysta.gson_objects.service_objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServicesSearchResultGson {

    @SerializedName("ErrorAnyFound")
    private boolean ErrorAnyFound;

    @SerializedName("ErrorMessageIfFound")
    private String ErrorMessageIfFound;

    /**
     * Starts as an empty list, so a response without this key gives zero results rather than null.
     */
    @SerializedName("Services")
    private ArrayList<ServiceResult> Services = new ArrayList<>();

    public String getErrorMessage() {
        return ErrorMessageIfFound;
    }

    public ArrayList<ServiceResult> getServiceResults() {
        return Services;
    }

    public boolean hasError() {
        return ErrorAnyFound;
    }

}
