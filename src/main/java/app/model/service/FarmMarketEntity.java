/*
 * Holds one farm market and maps it to the FARM_MARKETS table, keyed by farmMarketId. The
 * constructor sets every field except distance. toContentValues copies the thirteen constructor
 * values one-to-one into matching columns and adds LAST_UPDATED as the clock time at the call.
 */
package app.model.service;

import android.content.ContentValues;

public class FarmMarketEntity extends Entity {

    public String farmMarketId, tpid, tpName, type, farm, hours, products,
            routeId, route, direction;
    /**
     * distance starts at -1 and is not a constructor parameter. It is written to no column, so
     * only in-memory code sees it.
     */
    public double milepost, latitude, longitude, distance = -1;

    public FarmMarketEntity(String farmMarketId, String tpid, String tpName,
                            String type, String farm, String hours, String products,
                            String routeId, String route, String direction,
                            double milepost, double latitude, double longitude) {
        this.farmMarketId = farmMarketId;
        this.tpid = tpid;
        this.tpName = tpName;
        this.type = type;
        this.farm = farm;
        this.hours = hours;
        this.products = products;
        this.routeId = routeId;
        this.route = route;
        this.direction = direction;
        this.milepost = milepost;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("FARM_MARKET_ID", farmMarketId);
        values.put("TPID", tpid);
        values.put("TP_NAME", tpName);
        values.put("TYPE", type);
        values.put("FARM", farm);
        values.put("HOURS", hours);
        values.put("PRODUCTS", products);
        values.put("ROUTE_ID", routeId);
        values.put("ROUTE", route);
        values.put("DIRECTION", direction);
        values.put("MILEPOST", milepost);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "FARM_MARKETS";
    }

    @Override public String getId() {
        return farmMarketId;
    }
}
