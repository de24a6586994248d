package it.openreply.qmaplibrary.net.model.abstracts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the map polygons: the properties come from the JSON row, the rings from its geometry
 * (PolygonParser), the outer ring first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Polygon implements Serializable {

    @JsonIgnore
    private List<List<LatLng>> pathList;

    public List<List<LatLng>> getPathList() {
        return pathList;
    }

    public void setPathList(List<List<LatLng>> pathList) {
        this.pathList = pathList;
    }
}
