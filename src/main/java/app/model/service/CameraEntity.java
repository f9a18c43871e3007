/*
 * Holds one camera and maps it to the CAMERAS table, keyed by cameraId. Fields are filled either
 * by the full constructor or one by one after the empty constructor, and toContentValues reads
 * whatever they hold at call time. The active flag stays as text and is read through isActive.
 */
package app.model.service;

import android.content.ContentValues;

import java.util.Objects;

public class CameraEntity extends Entity {

    public String description, videoUrl, directionDesc, route, groupId;
    public String cameraId;

    public String active;

    public double milepost, latitude, longitude;
    public long lastUpdated;

    public CameraEntity() {}

    /**
     * description goes to CAMERA_DESC and lastUpdated to CAMERA_LAST_UPDATED, while
     * DB_LAST_UPDATED gets the current clock time on each call.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("CAMERA_ID", cameraId);
        values.put("CAMERA_DESC", description);
        values.put("VIDEO_URL", videoUrl);
        values.put("ACTIVE", active);
        values.put("DIRECTION_DESC", directionDesc);
        values.put("ROUTE", route);
        values.put("GROUP_ID", groupId);
        values.put("MILEPOST", milepost);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("CAMERA_LAST_UPDATED", lastUpdated);
        values.put("DB_LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "CAMERAS";
    }

    @Override public String getId() {
        return cameraId;
    }

    /**
     * Only the exact text "1" counts as active, so null, "0", "true" and " 1" all give false.
     * Objects.equals keeps a null active from throwing.
     */
    public boolean isActive() {
        return Objects.equals(active, "1");
    }

    public CameraEntity(String cameraId, String description,
                        String videoUrl, String active,
                        String directionDesc, String route,
                        String groupId, double milepost,
                        double latitude, double longitude, long lastUpdated) {
        this.cameraId = cameraId;
        this.description = description;
        this.videoUrl = videoUrl;
        this.active = active;
        this.directionDesc = directionDesc;
        this.route = route;
        this.groupId = groupId;
        this.milepost = milepost;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastUpdated = lastUpdated;
    }
}
