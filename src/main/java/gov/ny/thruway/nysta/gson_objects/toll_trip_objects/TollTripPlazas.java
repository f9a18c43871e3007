/*
 * Gson model holding a single plaza identifier from a toll trip's plaza list.
 */
package gov.ny.thruway.nysta.gson_objects.toll_trip_objects;

import com.google.gson.annotations.SerializedName;

public class TollTripPlazas {

    @SerializedName("plazaId")
    private String plazaid;

    public String getPlazaId() {
        return plazaid;
    }

}
