/*
 * Second level of the feedback category tree, nested under a top-level category and holding its
 * own children in the level-2 array.
 */
package gov.ny.thruway.nysta.gson_objects.feedback_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubFeedbackCategory1 {

    @SerializedName("subFeedbackID1")
    private int subFeedbackID1;

    @SerializedName("subFeedbackName1")
    private String subFeedbackName1;

    /**
     * Empty by default, so a missing key reads as no children rather than null.
     */
    @SerializedName("subFeedback2")
    private SubFeedbackCategory2[] subFeedback2 = new SubFeedbackCategory2[0];

    public SubFeedbackCategory2[] getSubFeedback2() {
        return subFeedback2;
    }

    public int getSubFeedbackID1() {
        return subFeedbackID1;
    }

    public String getSubFeedbackName1() {
        return subFeedbackName1;
    }

}
