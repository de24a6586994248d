package it.lorravio.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contains the response to the emergency call service online request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SosServiceResponse implements Serializable {

    /**
     * response and time have no annotation and map by their own names through the getters and
     * setters.
     */
    private String response;
	/**
	 * Kept as the raw string from the response; nothing here parses it.
	 */
	private String time;
	/**
	 * Reads as 0 when return_code is absent, so a missing code cannot be told from a real 0.
	 */
	@JsonProperty("return_code")
    private int returnCode;
	@JsonProperty("return_msg")
    private String returnMessage;
	/**
	 * The annotation on the field renames the property, so getIdRegAll and setIdRegAll map to
	 * id_reg_all.
	 */
	@JsonProperty("id_reg_all")
    private String idRegAll;

    /**
     * Obtains the response value.
     * @return the type of response
     */
    public String getResponse() {
        return response;
    }
    /**
     * Sets the response value.
     * @param response the type of response to set
     */
    public void setResponse(String response) {
        this.response = response;
    }
    /**
     * Gets the time of the response.
     * @return the response time
     */
    public String getTime() {
        return time;
    }
    /**
     * Sets the time of the response.
     * @param time the response time to set
     */
    public void setTime(String time) {
        this.time = time;
    }
    /**
     * Gets the result code of the response.
     * @return the result code
     */
    public int getReturnCode() {
        return returnCode;
    }
    /**
     * Sets the result code of the response.
     * @param returnCode the result code to set
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
    /**
     * Gets the result description of the response.
     * @return the result description
     */
    public String getReturnMessage() {
        return returnMessage;
    }
    /**
     * Sets the result description of the response.
     * @param returnMessage the result description to set
     */
    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }
    /**
     * Gets the id of the response.
     * @return the response id
     */
    public String getIdRegAll() {
        return idRegAll;
    }
    /**
     * Sets the id of the response.
     * @param idRegAll the response id to set
     */
    public void setIdRegAll(String idRegAll) {
        this.idRegAll = idRegAll;
    }

    @Override
    public String toString() {
        return "SosServiceBean{" +
                "response='" + response + '\'' +
                ", time='" + time + '\'' +
                ", returnCode=" + returnCode +
                ", returnMessage='" + returnMessage + '\'' +
                ", idRegAll='" + idRegAll + '\'' +
                '}';
    }
}
