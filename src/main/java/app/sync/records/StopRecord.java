package app.sync.records;

import app.model.service.FuelEntity;
import app.model.service.RestaurantEntity;

import java.util.ArrayList;

public class StopRecord {

    public String stopId, title, type;
    public ArrayList<RestaurantEntity> restaurants;
    public ArrayList<FuelEntity> fuel;

    public StopRecord(String stopId, String title, String type,
                      ArrayList<RestaurantEntity> restaurants,
                      ArrayList<FuelEntity> fuel) {
        this.stopId = stopId;
        this.title = title;
        this.type = type;
        // The lists are stored by reference, not copied, so later changes made by the caller show
        // up through this record.
        this.restaurants = restaurants;
        this.fuel = fuel;
    }
}
