/*
 * Third level of the feedback category tree, under a level-1 subcategory, with its children in the
 * level-3 array.
 */
package gov.ny.thruway.nysta.gson_objects.feedback_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubFeedbackCategory2 {

    @SerializedName("subFeedbackID2")
    private int subFeedbackID2;

    @SerializedName("subFeedbackName2")
    private String subFeedbackName2;

    /**
     * Keeps this empty default when the key is absent; getSubFeedback3 returns this same array,
     * not a copy.
     */
    @SerializedName("subFeedback3")
    private SubFeedbackCategory3[] subFeedback3 = new SubFeedbackCategory3[0];

    public SubFeedbackCategory3[] getSubFeedback3() {
        return subFeedback3;
    }

    public int getSubFeedbackID2() {
        return subFeedbackID2;
    }

    public String getSubFeedbackName2() {
        return subFeedbackName2;
    }

}
