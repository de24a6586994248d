package it.lorravio.data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A bean containing the data fetched from the emergency availability and status request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SosAvailabilityCheck implements Serializable {

	/**
	 * NON_NULL only affects writing JSON: null fields are left out. Primitive fields such as
	 * resultCode are always written, and read as 0 when the key is absent.
	 */
	@JsonProperty("return_code")
	private int resultCode;
	/**
	 * Reached only through the annotation, which lets Jackson fill the private field; within this
	 * class it is read by toString.
	 */
	@JsonProperty("return_msg")
	private String resultMessage;
	@JsonProperty("return_msg_meccanico")
	private String resultMessageMeccanico;
	@JsonProperty("return_msg_sanitario")
	private String resultMessageSanitario;
	@JsonProperty("return_msg_call")
	private String resultMessageCall;

	/**
	 * The annotation on the field renames the whole property, so getRoadDataItemList and
	 * setRoadDataItemList map to lista_autostrade as well. HighwayData uses the same key. The
	 * field is null when the key is missing.
	 */
	@JsonProperty("lista_autostrade")
    private List<HighwayDataItem> roadDataItemList;
	/**
	 * Null when the response has no call object, so callers must check before reading it.
	 */
	@JsonProperty("call")
    private SosCallInfo callInfo;

    // data loaded locally
	private boolean isLocalRoadLoaded;

    /**
     * Gets the code of the operation result.
     * @return the result code
     */
	public int getResultCode() {
		return resultCode;
	}
    /**
     * Sets the code of the operation result.
     * @param resultCode the result code to set
     */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
    /**
     * Gets the availability message of the mechanic service.
     * @return the mechanic service availability
     */
	public String getResultMessageMeccanico() {
		return resultMessageMeccanico;
	}
    /**
     * Sets the availability message of the mechanic service.
     * @param resultMessageMeccanico the mechanic service availability to set
     */
	public void setResultMessageMeccanico(String resultMessageMeccanico) {
		this.resultMessageMeccanico = resultMessageMeccanico;
	}
    /**
     * Gets the availability message of the ambulance service.
     * @return the ambulance service availability
     */
	public String getResultMessageSanitario() {
		return resultMessageSanitario;
	}
    /**
     * Sets the availability message of the ambulance service.
     * @param resultMessageSanitario the ambulance service availability to set
     */
	public void setResultMessageSanitario(String resultMessageSanitario) {
		this.resultMessageSanitario = resultMessageSanitario;
	}
    /**
     * Gets the availability message of the direct call service.
     * @return the direct call service availability
     */
	public String getResultMessageCall() {
		return resultMessageCall;
	}
    /**
     * Sets the availability message of the direct call service.
     * @param resultMessageCall the direct call service availability to set
     */
	public void setResultMessageCall(String resultMessageCall) {
		this.resultMessageCall = resultMessageCall;
	}
    /**
     * Gets the list of the highways, with their directions.
     * @return the list of the highways
     */
	public List<HighwayDataItem> getRoadDataItemList() {
		return roadDataItemList;
	}
    /**
     * Sets the list of the highways, with their directions.
     * @param roadDataItemList the list of the highways to set
     */
    public void setRoadDataItemList(List<HighwayDataItem> roadDataItemList) {
		this.roadDataItemList = roadDataItemList;
	}
    /**
     * Gets the description of the service calls.
     * @return the call info object
     */
	public SosCallInfo getCallInfo() {
		return callInfo;
	}
    /**
     * Sets the description of the service calls.
     * @param callInfo the call info object to set
     */
	public void setCallInfo(SosCallInfo callInfo) {
		this.callInfo = callInfo;
	}

    /**
     * Returns true if the highways list was loaded locally.
     * @return true if the local data was loaded, false otherwise
     */
    public boolean isLocalRoadLoaded() {
        // The flag has no annotation. Jackson sees it through the is/set accessor pair as a
        // property named localRoadLoaded, so it is included when this bean is written to JSON.
        return isLocalRoadLoaded;
    }
    /**
     * Sets the internal flag that indicates if the highways list was loaded locally.
     * @param isLocalRoadLoaded true if the local data was loaded, false otherwise
     */
    public void setLocalRoadLoaded(boolean isLocalRoadLoaded) {
        this.isLocalRoadLoaded = isLocalRoadLoaded;
    }

	
	@Override
	public String toString() {
		return "SosAvailabilityCheckBean{" +
				"resultCode=" + resultCode +
				", resultMessage='" + resultMessage + '\'' +
				", resultMessageMeccanico='" + resultMessageMeccanico + '\'' +
				", resultMessageSanitario='" + resultMessageSanitario + '\'' +
				", resultMessageCall='" + resultMessageCall + '\'' +
				", roadDataItemList=" + roadDataItemList +
				", callInfo=" + callInfo +
				", _isLocalRoadLoaded=" + isLocalRoadLoaded +
				'}';
	}
}
