/*
 * Subclasses supply the three outcome hooks and may override getContentType, getAcceptProperty and
 * isResponseOk. Three constructors take form pairs together with a Class, TypeReference or parser;
 * the fourth takes a prebuilt body string with a Class. Unlike GetRestTask, the timeouts here are
 * always the 30000 ms defaults.
 */
package it.openreply.qmaplibrary.net.task.abstracts;

import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.utils.URLConnectionUtils;
import it.openreply.qmaplibrary.parser.interfaces.CustomJSONParser;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Sends a POST with either form parameters or a raw body, and parses a 200 response the same way
 * as GetRestTask. Non-200 codes go to handleServiceError only, without contentRetrieved.
 */
public abstract class PostRestTask<T> extends NetworkTask<T> {

	/**
	 * These pairs are encoded by URLConnectionUtils.getQuery. A non-empty list takes precedence
	 * over mBody.
	 */
	protected List<Pair<String, String>> mPostParameters;
	protected Class<? extends T> mTarget;
	protected TypeReference<? extends T> mTargetReference;
	protected CustomJSONParser<? extends T> mParser;
	protected String mBody;

	public PostRestTask(String endpoint, Class<? extends T> target, List<Pair<String, String>> postParameters, NetworkListener<T> listener) {
		super(endpoint, listener);
		mTarget = target;
		mPostParameters = postParameters;
	}

	public PostRestTask(String endpoint, TypeReference<? extends T> targetReference , List<Pair<String, String>> postParameters, NetworkListener<T> listener) {
		super(endpoint, listener);
		mTargetReference = targetReference;
		mPostParameters = postParameters;
	}
	
	public PostRestTask(String endpoint, CustomJSONParser<? extends T> parser, List<Pair<String, String>> postParameters, NetworkListener<T> listener) {
		super(endpoint, listener);
		mParser = parser;
		mPostParameters = postParameters;
	}

	/**
	 * Leaves mPostParameters null, so run() sends mBody exactly as given.
	 */
	public PostRestTask(String endpoint, String body, Class<? extends T> target, NetworkListener<T> listener) {
		super(endpoint, listener);
		mTarget = target;
		mBody = body;
	}
	
	/**
	 * Return the content type. Default behavior is to post data as json.
	 */
	protected String getContentType() {
		return CONST_APPLICATION_JSON;
	}

	/**
	 * Return the accept property. Default behavior is to accept json data.
	 */
	protected String getAcceptProperty() {
		return CONST_APPLICATION_JSON;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		HttpURLConnection urlConn = null;
		DataOutputStream printout = null;
		JsonNode node;
		String parameters = "";
		
		T result = null;

		try {
			Utils.d("Remote POST", mEndpoint);

			urlConn = URLConnectionUtils.getInstance().getOpenedConnection(mEndpoint);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setConnectTimeout(TIMEOUT_CONNECT);
			urlConn.setReadTimeout(TIMEOUT_READ);
			
			urlConn.setRequestProperty("Accept", getAcceptProperty());
			
			// The Content-Type header depends only on whether a field is non-null, not on whether
			// it is empty. An empty parameter list still sends the header even though the body
			// written is empty, and with both fields null no Content-Type is sent.
			if (mPostParameters != null || mBody != null) {
				urlConn.setRequestProperty("Content-Type", getContentType());
			}		

			// For example, pairs [(q, "a b")] give q=a+b. With neither a non-empty list nor a
			// body, parameters stays the empty string and a zero-length body is written.
			if (mPostParameters != null && mPostParameters.size() > 0) {
				parameters = URLConnectionUtils.getQuery(mPostParameters);
			} else if (mBody != null) {
				parameters = mBody;
			}

			// The body is written before connect(). getOutputStream already connects, so the later
			// connect() call has no further effect.
			printout = new DataOutputStream(urlConn.getOutputStream());
			// The body is always encoded as UTF-8, whatever getContentType returns.
			printout.write(parameters.getBytes("UTF-8"));
			printout.flush();
			printout.close();

			urlConn.connect();

			final int respCode = urlConn.getResponseCode();

			if (respCode == RESPONSE_OK) {
				node = OBJECT_MAPPER.readTree(urlConn.getInputStream());
				if(!isResponseOk(node)){
					if(mListener!=null){
						mListener.customResponseError(node);
					}
					return;
				}
				// Same selection as GetRestTask: a Void.class target, or no mapper at all, leaves
				// result null, and that null still reaches contentRetrieved.
				if (mTarget != null && mTarget != Void.class) {
					result = (T) OBJECT_MAPPER.readValue(node.toString(), mTarget);
				} else if (mTargetReference != null) {
					result = (T) OBJECT_MAPPER.readValue(node.toString(), mTargetReference);
				} else if (mParser != null) {
					result = (T) mParser.parse(node);
				}
			} else {
				handleServiceError(respCode);
				return;
			}

			urlConn.disconnect();
		} catch (Exception ex) {
			Utils.hardLog("Error on URL: " + mEndpoint);
			Utils.d("service error", ex.getCause() + " " + ex.getMessage());
			Utils.printStackTrace(ex);
			Utils.hardLog("Error");
			ex.printStackTrace();
			this.handleException(ex);
			return;
		} finally {
			// Closes the stream when an exception skipped the close above. Any failure while
			// closing here is ignored.
			if (printout != null) {
				try {
					printout.close();
				} catch (IOException ignored) {
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}

		// Reached only after a 200 response accepted by isResponseOk.
		contentRetrieved(result);
	}

	protected abstract void handleException(Throwable throwable);
	
	protected abstract void handleServiceError(int respCode);

	protected abstract void contentRetrieved(T result);
	
	/**
	 * Check if response is valid.
	 */
	protected boolean isResponseOk(JsonNode node) {
		// The default accepts every tree. Returning false routes the node to
		// mListener.customResponseError instead of contentRetrieved.
		return true;
	}

}
