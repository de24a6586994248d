/*
 * A point of interest read from JSON. Its detail lists (sections, services and express entries)
 * start empty and can be filled later by copying them from another instance. isDetailRetrieved
 * reports whether any of the three lists has content. mergeData copies only those three lists and
 * leaves the name, the info URL and the inherited fields unchanged. The JSON key tipo goes to the
 * inherited type setter, the type id reuses the inherited complex id, and the super type is fixed.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.POIDataUtils;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PuntoBlu extends POI {

    private static final long serialVersionUID = -7967223894900048540L;

    @JsonProperty("name")                   private String name;
    @JsonProperty("sezioni")                private List<Sezioni> sezioni = new ArrayList<>();
    @JsonProperty("servizi")                private List<Servizi> servizi = new ArrayList<>();
    @JsonProperty("express")                private List<Express> express = new ArrayList<>();
    @JsonProperty("info_url")               private String infoUrl;

    public boolean isDetailRetrieved(){
        // Null and empty lists count the same; a single non-empty list out of the three is enough
        // to return true.
        return (servizi != null && !servizi.isEmpty()) || (sezioni != null && !sezioni.isEmpty()) || (express != null && !express.isEmpty());
    }

    public void mergeData(PuntoBlu puntoBlu) {
        if (puntoBlu != null) {
            // The lists are taken by reference, so both objects then share them. A null list in
            // the source replaces the current list with null, and a null source changes nothing.
            servizi = puntoBlu.getServizi();
            sezioni = puntoBlu.getSezioni();
            express = puntoBlu.getExpress();
        }
    }

    /*
     *****************************************
     * GETTERS AND SETTERS
     *****************************************
     */

    public List<Sezioni> getSezioni() {
        return sezioni;
    }

    public void setSezioni(List<Sezioni> sezioni) {
        this.sezioni = sezioni;
    }

    public List<Servizi> getServizi() {
        return servizi;
    }

    public void setServizi(List<Servizi> servizi) {
        this.servizi = servizi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Express> getExpress() {
        return express;
    }

    public void setExpress(List<Express> express) {
        this.express = express;
    }

    @Override
    public String getPOITypeId() {
        return super.getComplexId();
    }

    @Override
    public String getTitle() {
        // The title is derived from name through POIDataUtils.capitalize rather than stored
        // separately.
        return POIDataUtils.capitalize(getName());
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    /**
     * Annotated here so that the JSON key tipo binds to the inherited type.
     */
    @JsonProperty("tipo")
    @Override
    public void setType(String type) {
        super.setType(type);
    }

    @Override
    public String getSuperType() {
        return "punto_blu";
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    @Override
    public String toString() {
        return "PuntoBlu{" +
                "name='" + name + '\'' +
                ", infoUrl='" + infoUrl + '\'' +
                ", sezioni=" + sezioni +
                ", servizi=" + servizi +
                ", express=" + express +
                "} " + super.toString();
    }

}
