/*
 * Wraps the outcome of one request: either a parsed JSON body or an ApiError, together with a
 * status code and a connection. The constructor used decides hasError, and BootstrapTask also uses
 * the code field to mark the no-redirect case.
 */
package com.torrivia.c4wsdk;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Representation of an API response.
 */
public class ApiResponse {
	// Fields
	private int responseCode;
	private JSONObject responseJsonObj;
	private ApiError requestError;
	private HttpURLConnection urlConnection;

	public ApiResponse(int responseCode, JSONObject responseJsonObj, HttpURLConnection urlConnection) {
		this.responseCode = responseCode;
		this.urlConnection = urlConnection;
		this.responseJsonObj = responseJsonObj;
		this.requestError = null;
	}

	public ApiResponse(int responseCode, Throwable error, HttpURLConnection urlConnection) {
		this.responseCode = responseCode;
		this.responseJsonObj = null;
		this.urlConnection = urlConnection;

		// An exception message may itself be JSON. If it parses and has a string "message" key,
		// only that text is kept, so {"message":"timeout"} gives "timeout"; otherwise the raw
		// message is used.
		try {
            JSONObject errorObject = new JSONObject( error.getMessage() );
            this.requestError = new ApiError( ApiError.REQUEST_EXECUTION_FAILED , errorObject.getString("message") );
        } catch (Exception e) {
		    this.requestError = new ApiError( ApiError.REQUEST_EXECUTION_FAILED , error.getMessage() );
        }
	}

	public ApiResponse(int responseCode, ApiError error, HttpURLConnection urlConnection) {
		this.responseCode = responseCode;
		this.responseJsonObj = null;
		this.urlConnection = urlConnection;
		this.requestError = error;
	}

	// Getters
	public ApiError getRequestError() {
		return this.requestError;
	}

	/**
	 * Failure is judged only by whether an ApiError was stored, never by the response code, so a
	 * 4xx code passed with a JSON body still counts as success.
	 */
	public boolean hasError() {
		return this.requestError != null;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public JSONObject getResponseJson() {
		return this.responseJsonObj;
	}


	@Override
	public String toString() {
		return "ApiResponse{" +
				"" +
				", responseCode=" + responseCode +
				", responseJsonObj=" + responseJsonObj +
				", requestError=" + requestError +
				", urlConnection=" + urlConnection +
				'}';
	}
}
