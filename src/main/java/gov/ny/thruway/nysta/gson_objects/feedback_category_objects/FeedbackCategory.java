/*
 * Gson model for the top of a feedback category tree: an ID, a name, and child categories one
 * level down.
 */
package gov.ny.thruway.nysta.gson_objects.feedback_category_objects;

import com.google.gson.annotations.SerializedName;

public class FeedbackCategory {

    @SerializedName("feedbackID1")
    private int feedbackID1;

    @SerializedName("feedbackName1")
    private String feedbackName1;

    /**
     * Stays an empty array when the JSON omits this key, so callers can loop over it without a
     * null check.
     */
    @SerializedName("subFeedback1")
    private SubFeedbackCategory1[] subFeedback1 = new SubFeedbackCategory1[0];

    public int getFeedbackID1() {
        return feedbackID1;
    }

    public String getFeedbackName1() {
        return feedbackName1;
    }

    public SubFeedbackCategory1[] getSubFeedback1() {
        return subFeedback1;
    }

}
