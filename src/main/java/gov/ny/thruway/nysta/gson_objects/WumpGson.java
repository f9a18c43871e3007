/*
 * Gson fills the urgent message id, description and URL from the snake_case JSON keys, and the
 * getters only read them. A missing id reads as 0.
 */
package gov.ny.thruway.nysta.gson_objects;

import com.google.gson.annotations.SerializedName;

public class WumpGson {
    @SerializedName(value="urgent_msg_id")
    private int urgent_msg_id;
    @SerializedName(value="urgent_msg_desc")
    private String urgent_msg_desc;
    @SerializedName(value="urgent_msg_url")
    private String urgent_msg_url;

    public String getUrgentMsgDesc() {
        return urgent_msg_desc;
    }

    public int getUrgentMsgId() {
        return urgent_msg_id;
    }

    public String getUrgentMsgUrl() {
        return urgent_msg_url;
    }
}
