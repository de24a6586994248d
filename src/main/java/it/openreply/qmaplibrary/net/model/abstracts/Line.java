package it.openreply.qmaplibrary.net.model.abstracts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the map lines: the properties come from the JSON row, the path from its geometry
 * (LineParser).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Line implements Serializable {

    @JsonIgnore
    private List<LatLng> path;

    public List<LatLng> getPath() {
        return path;
    }

    public void setPath(List<LatLng> path) {
        this.path = path;
    }
}
