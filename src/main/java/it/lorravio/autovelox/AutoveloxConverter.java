/*
 * Maps each incoming POI to a new AutoveloxBean that keeps only its id and coordinates and fills
 * speed limit, type and description with fixed values. The result list has the same size and order
 * as the input.
 */
package it.lorravio.autovelox;

import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.ArrayList;
import java.util.List;

public class AutoveloxConverter {

    public static List<POI> toAutoveloxBeans(List<POI> speedCameraBeans) {
        // Pre-sized to the input size; a null input list throws NullPointerException here.
        List<POI> autoveloxBeanList = new ArrayList<>(speedCameraBeans.size());
        for (POI speedCameraBean : speedCameraBeans) {
            AutoveloxBean autoveloxBean = new AutoveloxBean();
            autoveloxBean.setId(speedCameraBean.getId());
            autoveloxBean.setLat(speedCameraBean.getLat());
            autoveloxBean.setLon(speedCameraBean.getLon());

            // limite di velocità fisso per tutti gli autovelox
            autoveloxBean.setSpeedLimit(50);
            autoveloxBean.setType("autovelox");
            autoveloxBean.setDescription("Autovelox");

            autoveloxBeanList.add(autoveloxBean);
        }
        return autoveloxBeanList;
    }
}
