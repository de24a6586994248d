/*
 * Generic callback base for network requests: one success method, two failure methods and an
 * optional no-op hook.
 */
package it.openreply.qmaplibrary.net;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * REST Generic Callbacks
 * 
 */
public abstract class NetworkListener<T> {
	public abstract void 	onPerformed				(T result);
	public abstract void 	onFailed				(int code);
	public abstract void	onFailed				(Throwable throwable);
	/**
	 * Default does nothing; subclasses override it to handle an error payload returned as JSON.
	 */
	public void 		    customResponseError     (JsonNode node){}
	
}
