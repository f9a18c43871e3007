/*
 * Gson-mapped response holding an error flag and message, a category id and a milepost; fields
 * absent from the JSON keep their defaults of null, false, 0 and 0.0.
 */
package app.camera.ui;

import com.google.gson.annotations.SerializedName;

public class NearbyResult {

    @SerializedName("ErrorMessageIfFound")
    private String errorMessage;

    @SerializedName("ErrorAnyFound")
    private boolean errorAnyFound;

    @SerializedName("categoryId")
    private int categoryId;

    @SerializedName("milepost")
    private double milepost;

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public double getMilepost() {
        return milepost;
    }

    public boolean isErrorAnyFound() {
        return errorAnyFound;
    }
}
