/*
 * Runs a blocking HTTP GET inside run() and turns a 200 JSON body into a T. Each constructor
 * assigns only one of mTarget, mTargetReference or mParser, and run() tries them in that order. A
 * run normally ends in one of four ways: contentRetrieved, handleServiceError, handleException, or
 * the listener's customResponseError when isResponseOk rejects the tree.
 */
package it.openreply.qmaplibrary.net.task.abstracts;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.utils.URLConnectionUtils;
import it.openreply.qmaplibrary.parser.interfaces.CustomJSONParser;
import it.openreply.qmaplibrary.utils.Utils;

import java.net.HttpURLConnection;

public abstract class GetRestTask<T> extends NetworkTask<T> {

	protected Class<? extends T> mTarget;
	protected TypeReference<? extends T> mTargetReference;
	protected CustomJSONParser<? extends T> mParser;
	/**
	 * When true, the connect and read timeouts are 300000 ms instead of 30000. Only the
	 * four-argument Class constructor can set it; the other constructors leave it false.
	 */
	private boolean mIsLongTimeout;

	public GetRestTask(String endpoint, Class<? extends T> target, NetworkListener<T> listener) {
		this(endpoint, target, listener, false);
	}

	public GetRestTask(String endpoint, TypeReference<? extends T> target, NetworkListener<T> listener) {
		super(endpoint, listener);
		mTargetReference = target;
	}
	
	public GetRestTask(String endpoint, Class<? extends T> target, NetworkListener<T> listener, boolean isLongTimeout) {
		super(endpoint, listener);
		mTarget = target;
		mIsLongTimeout = isLongTimeout;
	}
	
	public GetRestTask(String endpoint, CustomJSONParser<? extends T> parser, NetworkListener<T> listener) {
		super(endpoint, listener);
		mParser = parser;
	}

	@Override
	public void run() {
		// Starts as null so the finally block can tell whether a connection was ever obtained.
		HttpURLConnection urlConn = null;
		JsonNode node;
		
		T result = null;

		try {
			Utils.d("Remote GET", mEndpoint);

			urlConn = URLConnectionUtils.getInstance().getOpenedConnection(mEndpoint);
			urlConn.setRequestMethod("GET");
			urlConn.setRequestProperty("Content-length", "0");
			// Both timeouts follow mIsLongTimeout. The read timeout's negated test gives the same
			// pairing, so true yields LONG_TIMEOUT_CONNECT and LONG_TIMEOUT_READ.
			urlConn.setConnectTimeout( mIsLongTimeout ? LONG_TIMEOUT_CONNECT : TIMEOUT_CONNECT);
			urlConn.setReadTimeout( !mIsLongTimeout ?  TIMEOUT_READ : LONG_TIMEOUT_READ);
			urlConn.setUseCaches(false);
			urlConn.setAllowUserInteraction(false);
			
			urlConn.connect();
			final int respCode = urlConn.getResponseCode();

			// Only exactly 200 counts as success, so a 201 or 204 also goes to handleServiceError.
			if (respCode == RESPONSE_OK) {
				// The body is parsed into a tree first so isResponseOk can inspect it. The typed
				// branches then serialize the tree back with toString and parse it a second time.
				node = OBJECT_MAPPER.readTree(urlConn.getInputStream());
				if(!isResponseOk(node)){
					if(mListener!=null){
						mListener.customResponseError(node);
					}
					return;
				}
				// A Void.class target skips mapping. If no reference or parser is set either,
				// result stays null and contentRetrieved(null) still runs.
				if (mTarget != null && mTarget != Void.class) {
					result = (T) OBJECT_MAPPER.readValue(node.toString(), mTarget);
				} else if (mTargetReference != null) {
					result = (T) OBJECT_MAPPER.readValue(node.toString(), mTargetReference);
				} else if (mParser != null) {
					result = (T) mParser.parse(node);
				}
			} else {
				// Like a failure, this ends the run without contentRetrieved.
				handleServiceError(respCode);
				// This return still passes through finally, so the connection is disconnected.
				return;
			}

			urlConn.disconnect();

		} catch (Exception ex) {
			Utils.hardLog("Error on URL: " + mEndpoint);
			Utils.d("service error", ex.getCause() + " " + ex.getMessage());
			Utils.printStackTrace(ex);
			Utils.hardLog("Error");
			ex.printStackTrace();
			// Covers failures in connecting, reading and mapping, and also any exception thrown by
			// hooks called inside the try.
			this.handleException(ex);
			return;
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}

		// Reached only after a 200 that passed isResponseOk. It sits outside the try, so an
		// exception from contentRetrieved propagates out of run.
		contentRetrieved(result);
	}

	protected abstract void handleException(Throwable throwable);
	
	protected abstract void handleServiceError(int respCode);

	/**
	 * Check if response is valid.
	 */
	public boolean isResponseOk(JsonNode node) {
		// The default accepts every tree. Returning false sends the node to
		// mListener.customResponseError and skips contentRetrieved.
		return true;
	}
	
	/**
	 * Content parsed callback
	 */
	protected abstract void contentRetrieved(T result);
}
