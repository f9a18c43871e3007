/*
 * Base service row mapped to the SERVICES table, keyed by serviceId. FuelEntity,
 * OtherServiceEntity and RestaurantEntity extend it and replace its column mapping.
 */
package app.model.service;

import android.content.ContentValues;

/**
 * Generic service row. Subclasses keep their name and image URL in these fields too.
 */
public class ServiceEntity extends Entity {

    public String serviceId, name, type;
    public String imageUrl = null, infoUrl = null;

    public ServiceEntity() { }

    /**
     * NAME and IMAGE_URL are read through getName and getImageUrl, so a subclass override changes
     * what is stored, while the other columns read fields directly. SYNONYMS is always written as
     * an empty string.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("SERVICE_ID", serviceId);
        values.put("NAME", getName());
        values.put("TYPE", type);
        values.put("IMAGE_URL", getImageUrl());
        values.put("INFO_URL", infoUrl);
        values.put("SYNONYMS", "");
        return values;
    }

    @Override public String getTableName() {
        return "SERVICES";
    }

    @Override public String getId() {
        return serviceId;
    }

    public ServiceEntity(String serviceId, String name, String type) {
        this.serviceId = serviceId;
        this.name = name;
        this.type = type;
    }

    public ServiceEntity(String serviceId, String name, String type, String imageUrl, String infoUrl) {
        this.serviceId = serviceId;
        this.name = name;
        this.type = type;
        this.imageUrl = imageUrl;
        this.infoUrl = infoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
