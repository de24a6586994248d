/*
 * A POI for a tutor section. It carries the group id, the sequence id, the starting kilometre, an
 * end marker and a speed limit. The POI type id is disabled: the getter always returns null and
 * the setter drops its argument. The title adds an id suffix unless Constants.FINALIZED is true.
 * The subtitle renders the speed limit through Android's HTML parser.
 */
package it.openreply.qmaplibrary.net.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TutorBean extends POI {


	private static final long serialVersionUID = -9017835366672842265L;

	/**
	 * Has no setter, so Jackson fills this private field directly through its annotation.
	 */
	@JsonProperty("tutor_group")
	private String commonTutorId;

	@JsonProperty("seq_tutor")
	private String idSeqTutor;

	@JsonProperty("id_tutor")
	private String idTutor;

	@JsonProperty("km_start")
	private long kmStart;

	@JsonProperty("tutor_len")
	@Deprecated
	private float nextTutorDistance;

	/**
	 * Has no JsonProperty, so it binds from a key named "speedLimit" through its setter.
	 */
	private int speedLimit;

	@JsonProperty("tutor_end")
	private int tutorEnd;


	public String getCommonTutorId() {
		return commonTutorId;
	}

	/**
	 * Always returns null, and the matching setter discards its input, so no POI type id is ever
	 * stored for a tutor.
	 */
	@Deprecated
	@Override
	public String getPOITypeId() {
		return null;
	}

	@Deprecated
	@Override
	public void setPOITypeId(String poiTypeId) {

	}

	public int getSpeedLimit() {
		return speedLimit;
	}

	public void setSpeedLimit(int speedLimit) {
		this.speedLimit = speedLimit;
	}


	public long getKmStart() {
		return kmStart;
	}

	public void setKmStart(long kmStart) {
		this.kmStart = kmStart;
	}

	public String getIdSeqTutor() {
		return idSeqTutor;
	}

	public void setIdSeqTutor(String idSeqTutor) {
		this.idSeqTutor = idSeqTutor;
	}

	public int getTutorEnd() {
		return tutorEnd;
	}

	public void setTutorEnd(int tutorEnd) {
		this.tutorEnd = tutorEnd;
	}

	public float getNextTutorDistance() {
		return nextTutorDistance;
	}

	public void setNextTutorDistance(float nextTutorDistance) {
		this.nextTutorDistance = nextTutorDistance;
	}

	@Override
	public String getTitle() {
		// With FINALIZED false, a description "A1", group "G" and complex id "K" give "A1_G_K".
		// With FINALIZED true, only "A1" is shown.
		return getDescription() + (Constants.FINALIZED ? "" : "_" + getCommonTutorId() + "_" + getComplexId());
	}

	@Override
	public String getSubTitle() {
		// Html.fromHtml turns the &agrave; entity into "à", and toString drops any spans, so a
		// limit of 130 gives "Velocità massima 130 km/h".
		return Html.fromHtml("Velocit&agrave; massima " + this.getSpeedLimit() + " km/h").toString();
	}

}
