/*
 * Leaf of the issue category tree: just an ID and a name, with no child array.
 */
package gov.ny.thruway.nysta.gson_objects.issue_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubReportIssueCategory4 {

    @SerializedName("subCategoryID4")
    private int subCategoryID4;

    @SerializedName("subCategoryName4")
    private String subCategoryName4;

    /**
     * Returns 0 if the JSON lacked the ID key.
     */
    public int getSubCategoryID4() {
        return subCategoryID4;
    }

    public String getSubCategoryName4() {
        return subCategoryName4;
    }

}
