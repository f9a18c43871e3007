/*
 * Gson model for the top of a five-level issue category tree: an ID, a name, and first-level
 * subcategories.
 */
package gov.ny.thruway.nysta.gson_objects.issue_category_objects;

import com.google.gson.annotations.SerializedName;

public class ReportIssueCategory {

    @SerializedName("categoryID1")
    private int categoryID1;

    @SerializedName("categoryName1")
    private String categoryName1;

    /**
     * Initialised empty so an absent key yields a zero-length array instead of null.
     */
    @SerializedName("subCategory1")
    private SubReportIssueCategory1[] subCategory1 = new SubReportIssueCategory1[0];

    public int getCategoryID1() {
        return categoryID1;
    }

    public String getCategoryName1() {
        return categoryName1;
    }

    public SubReportIssueCategory1[] getSubCategory1() {
        return subCategory1;
    }

}
