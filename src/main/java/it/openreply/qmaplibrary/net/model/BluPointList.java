/*
 * Jackson envelope that pairs a response string with a list of PuntoBlu entries and ignores
 * unknown keys; when serialized, response is written before puntiBlu, as set by the property
 * order.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "response",
    "puntiBlu"
})
public class BluPointList implements Serializable
{

    @JsonProperty("response")
    private String response;
    // Starts as an empty list, so getPuntiBlu returns a non-null list when the key is missing from
    // the JSON, until setPuntiBlu stores something else.
    @JsonProperty("puntiBlu")
    private List<PuntoBlu> puntiBlu = new ArrayList<PuntoBlu>();

    /**
     * 
     * @return
     *     The response
     */
    @JsonProperty("response")
    public String getResponse() {
        return response;
    }

    /**
     * 
     * @param response
     *     The response
     */
    @JsonProperty("response")
    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * 
     * @return
     *     The puntiBlu
     */
    @JsonProperty("puntiBlu")
    public List<PuntoBlu> getPuntiBlu() {
        return puntiBlu;
    }

    /**
     * 
     * @param puntiBlu
     *     The puntiBlu
     */
    @JsonProperty("puntiBlu")
    public void setPuntiBlu(List<PuntoBlu> puntiBlu) {
        // Keeps the caller's list reference as given.
        this.puntiBlu = puntiBlu;
    }

}
