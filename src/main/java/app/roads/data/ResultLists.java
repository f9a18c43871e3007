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
    /**
     * The field defaults give the no-argument constructor six empty, non-null lists.
     */
    public ArrayList<AlertEntity> list1 = new ArrayList<AlertEntity>();
    public ArrayList<ServicePlaza> list2 = new ArrayList<ServicePlaza>();
    public ArrayList<RestAreaEntity> list3 = new ArrayList<RestAreaEntity>();
    public ArrayList<InterchangeEntity> list4 = new ArrayList<InterchangeEntity>();
    public ArrayList<CameraEntity> list5 = new ArrayList<CameraEntity>();
    public ArrayList<CommuterLotEntity> list6 = new ArrayList<CommuterLotEntity>();

    public ResultLists() {

    }

    public ResultLists(ArrayList<AlertEntity> list1, ArrayList<ServicePlaza> list2, ArrayList<RestAreaEntity> list3, ArrayList<InterchangeEntity> list4, ArrayList<CameraEntity> list5, ArrayList<CommuterLotEntity> list6) {
        // The lists passed in are stored as given, so a null argument leaves that field null
        // instead of empty.
        this.list1 = list1;
        this.list2 = list2;
        this.list3 = list3;
        this.list4 = list4;
        this.list5 = list5;
        this.list6 = list6;
    }

}
