/*
 * Third subcategory level of the issue tree; its children in subCategory4 are the last level.
 */
package gov.ny.thruway.nysta.gson_objects.issue_category_objects;

import com.google.gson.annotations.SerializedName;

public class SubReportIssueCategory3 {

    @SerializedName("subCategoryID3")
    private int subCategoryID3;

    @SerializedName("subCategoryName3")
    private String subCategoryName3;

    /**
     * The empty default means a node without subCategory4 reports zero children rather than null.
     */
    @SerializedName("subCategory4")
    private SubReportIssueCategory4[] subCategory4 = new SubReportIssueCategory4[0];

    public SubReportIssueCategory4[] getSubCategory4() {
        return subCategory4;
    }

    public int getSubCategoryID3() {
        return subCategoryID3;
    }

    public String getSubCategoryName3() {
        return subCategoryName3;
    }

}
