/*
 * Holds the settings shared by the REST tasks: content-type strings, millisecond timeouts, the
 * success code and one static ObjectMapper. Each task also keeps its endpoint and a listener that
 * must not be null.
 */
package it.openreply.qmaplibrary.net.task.abstracts;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.NetworkListener;

/**
 * Basic class that represent a network task
 */
public abstract class NetworkTask<T> implements Runnable {

	public static final String CONST_APPLICATION_JSON = "application/json";
	public static final String CONST_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
	/**
	 * Timeouts are in milliseconds: 30000 is 30 seconds, and the long variants of 300000 are five
	 * minutes.
	 */
	public static final int TIMEOUT_CONNECT = 30000;
	public static final int TIMEOUT_READ = 30000;
	public static final int LONG_TIMEOUT_CONNECT = 300000;
	public static final int LONG_TIMEOUT_READ = 300000;
	protected static final int RESPONSE_OK = 200;
	/**
	 * One mapper is shared by every task. The static block makes it skip JSON fields the target
	 * class lacks instead of failing.
	 */
	protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	static {
		OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	protected NetworkListener<T> mListener;
	protected String mEndpoint;

	public NetworkTask(String endpoint, NetworkListener<T> listener) {
		// Runs before any field is assigned, so a null listener throws RuntimeException and the
		// task is never built.
		checkListener(listener);
		this.mEndpoint = endpoint;
		this.mListener = listener;
	}

	private void checkListener(NetworkListener<T> listener) {
		if (listener == null) {
			throw new RuntimeException("NetworkListener can't be null.");
		}
	}
	
	

}
