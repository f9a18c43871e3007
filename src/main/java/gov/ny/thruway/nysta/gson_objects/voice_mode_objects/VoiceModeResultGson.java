/*
 * Gson model for a voice mode response: an error flag and message plus an array of locations.
 */
package gov.ny.thruway.nysta.gson_objects.voice_mode_objects;

import com.google.gson.annotations.SerializedName;

public class VoiceModeResultGson {

    @SerializedName("ErrorAnyFound")
    private boolean ErrorAnyFound;

    @SerializedName("ErrorMessageIfFound")
    private String ErrorMessageIfFound;

    /**
     * Empty by default; getLocations returns this array itself, so changes to it affect this
     * object.
     */
    @SerializedName("Locations")
    private VoiceModeLocationGson[] Locations = new VoiceModeLocationGson[0];

    public String getErrorMessage() {
        return ErrorMessageIfFound;
    }

    public VoiceModeLocationGson[] getLocations() {
        return Locations;
    }

    public boolean hasError() {
        return ErrorAnyFound;
    }

}
