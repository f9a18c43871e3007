/*
 * Second subcategory level of the issue tree, holding an ID, a name and third-level children.
 */
package gov.ny.thruway.nysta.gson_objects.issue_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubReportIssueCategory2 {

    @SerializedName("subCategoryID2")
    private int subCategoryID2;

    @SerializedName("subCategoryName2")
    private String subCategoryName2;

    /**
     * Keeps the empty default when subCategory3 is missing from the JSON, so callers never see
     * null here for that case.
     */
    @SerializedName("subCategory3")
    private SubReportIssueCategory3[] subCategory3 = new SubReportIssueCategory3[0];

    public SubReportIssueCategory3[] getSubCategory3() {
        return subCategory3;
    }

    public int getSubCategoryID2() {
        return subCategoryID2;
    }

    public String getSubCategoryName2() {
        return subCategoryName2;
    }

}
