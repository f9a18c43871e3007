/*
 * Gson model for one voice announcement location: an ID, a category, the text to announce, a
 * distance, and two repeat-related mile values.
 */
package gov.ny.thruway.nysta.gson_objects.voice_mode_objects;

import com.google.gson.annotations.SerializedName;

public class VoiceModeLocationGson {

    @SerializedName("id")
    private String id;

    @SerializedName("category")
    private String category;

    @SerializedName("announceString")
    private String announceString;

    /**
     * Numeric fields stay 0 when their keys are absent, while the string fields stay null.
     */
    @SerializedName("distance")
    private double distance;

    @SerializedName("repeatWithinMiles")
    private double repeatWithinMiles;

    @SerializedName("repeatEveryMiles")
    private double repeatEveryMiles;

    /**
     * Returns the stored text as is, or null if the key was missing.
     */
    public String getAnnounceString() {
        return announceString;
    }

    public String getCategory() {
        return category;
    }

    public double getDistance() {
        return distance;
    }

    public String getId() {
        return id;
    }

    public double getRepeatEveryMiles() {
        return repeatEveryMiles;
    }

    public double getRepeatWithinMiles() {
        return repeatWithinMiles;
    }

}
