package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of the deprecated monitor-list request; nothing of it is read.
 */
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorList implements Serializable {

	private static final long serialVersionUID = -5262851046287960313L;
}
