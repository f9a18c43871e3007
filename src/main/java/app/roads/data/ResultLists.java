/*
 * Bundles six lists, one for each entity type, so they can be passed around together as a single
 * value.
 */
package app.roads.data;

import app.model.service.AlertEntity;
import app.model.service.CameraEntity;
import app.model.service.CommuterLotEntity;
import app.model.service.InterchangeEntity;
import app.model.service.RestAreaEntity;
import app.model.service.ServicePlaza;

import java.util.ArrayList;

/**
 * Holds one result list for each kind of entity.
 */
public class ResultLists {
    public ArrayList<AlertEntity> alerts = new ArrayList<AlertEntity>();
    public ArrayList<ServicePlaza> plazas = new ArrayList<ServicePlaza>();
    public ArrayList<RestAreaEntity> restAreas = new ArrayList<RestAreaEntity>();
    public ArrayList<InterchangeEntity> interchanges = new ArrayList<InterchangeEntity>();
    public ArrayList<CameraEntity> cameras = new ArrayList<CameraEntity>();
    public ArrayList<CommuterLotEntity> commuterLots = new ArrayList<CommuterLotEntity>();

    /**
     * Leaves every field as its own new, empty list.
     */
    public ResultLists() {

    }

    /**
     * Stores the given references as they are, so the caller's lists are shared rather than
     * copied, and a null argument replaces the default empty list with null.
     */
    public ResultLists(ArrayList<AlertEntity> alerts, ArrayList<ServicePlaza> plazas, ArrayList<RestAreaEntity> restAreas, ArrayList<InterchangeEntity> interchanges, ArrayList<CameraEntity> cameras, ArrayList<CommuterLotEntity> commuterLots) {
        this.alerts = alerts;
        this.plazas = plazas;
        this.restAreas = restAreas;
        this.interchanges = interchanges;
        this.cameras = cameras;
        this.commuterLots = commuterLots;
    }

}
