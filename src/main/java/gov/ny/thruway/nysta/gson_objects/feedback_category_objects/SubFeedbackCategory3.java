/*
 * Leaf of the feedback category tree: an ID and a name, with no further children.
 */
package gov.ny.thruway.nysta.gson_objects.feedback_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubFeedbackCategory3 {

    @SerializedName("subFeedbackID3")
    private int subFeedbackID3;

    @SerializedName("subFeedbackName3")
    private String subFeedbackName3;

    /**
     * Reads 0 when the JSON has no ID key, because Gson leaves the int at its default.
     */
    public int getSubFeedbackID3() {
        return subFeedbackID3;
    }

    public String getSubFeedbackName3() {
        return subFeedbackName3;
    }

}
