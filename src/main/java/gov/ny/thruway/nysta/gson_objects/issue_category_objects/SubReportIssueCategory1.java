/*
 * First subcategory level of the issue tree, parsed from each entry of the parent's subCategory1
 * array.
 */
package gov.ny.thruway.nysta.gson_objects.issue_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubReportIssueCategory1 {

    @SerializedName("subCategoryID1")
    private int subCategoryID1;

    @SerializedName("subCategoryName1")
    private String subCategoryName1;

    /**
     * Empty unless the JSON supplies subCategory2; the getter hands back this array itself.
     */
    @SerializedName("subCategory2")
    private SubReportIssueCategory2[] subCategory2 = new SubReportIssueCategory2[0];

    public SubReportIssueCategory2[] getSubCategory2() {
        return subCategory2;
    }

    public int getSubCategoryID1() {
        return subCategoryID1;
    }

    public String getSubCategoryName1() {
        return subCategoryName1;
    }

}
