/*
 * Gson fills these private fields from JSON keys ID, SHORTDESC, STARTDATETIME, EXPIRATIONDATETIME
 * and MESSAGEURL through @SerializedName, and the getters only read them. An absent key leaves a
 * string null and ID at 0.
 */
package gov.ny.thruway.nysta.gson_objects;

import com.google.gson.annotations.SerializedName;

public class InfoMsgGson {
    @SerializedName(value="ID")
    private int ID;
    @SerializedName(value="SHORTDESC")
    private String SHORTDESC;
    /**
     * Both date-times stay as raw strings, and nothing here parses them.
     */
    @SerializedName(value="STARTDATETIME")
    private String STARTDATETIME;
    @SerializedName(value="EXPIRATIONDATETIME")
    private String EXPIRATIONDATETIME;
    @SerializedName(value="MESSAGEURL")
    private String MESSAGEURL;

    public String getExpirationDateTime() {
        return EXPIRATIONDATETIME;
    }

    public int getID() {
        return ID;
    }

    public String getMessageUrl() {
        return MESSAGEURL;
    }

    public String getShortDesc() {
        return SHORTDESC;
    }

    public String getStartDateTime() {
        return STARTDATETIME;
    }
}
