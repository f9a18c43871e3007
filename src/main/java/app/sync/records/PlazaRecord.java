/*
 * Plain holder for one service plaza: its id, name and direction plus the restaurant and fuel
 * lists passed in.
 */
package app.sync.records;

import app.model.service.FuelEntity;
import app.model.service.RestaurantEntity;

import java.util.ArrayList;

public class PlazaRecord {

    public String plazaId, plazaName, direction;
    /**
     * Null if the caller passes null; no empty list is put in its place.
     */
    public ArrayList<RestaurantEntity> restaurants;
    public ArrayList<FuelEntity> fuel;

    public PlazaRecord(String plazaId, String plazaName, String direction,
                      ArrayList<RestaurantEntity> restaurants,
                      ArrayList<FuelEntity> fuel) {
        this.plazaId = plazaId;
        this.plazaName = plazaName;
        this.direction = direction;
        // The lists are stored by reference, not copied, so later changes made by the caller show
        // up through this record.
        this.restaurants = restaurants;
        this.fuel = fuel;
    }
}
