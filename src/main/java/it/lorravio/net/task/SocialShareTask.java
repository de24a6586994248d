/*
 * Fetches share information for either a point of interest or a map position with a GET to a fixed
 * service address; the constructor overload decides which query is built. isResponseOk accepts a
 * body only when its status field reads ok, ignoring case. The listener turns a body passed to
 * customResponseError into an onFailed call that carries the body's JSON text.
 */
package it.lorravio.net.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;

import it.lorravio.model.SocialShareInfo;
import it.lorravio.routing.RouteMapper;
import it.open.androidlab.util.UrlUtils;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.net.task.abstracts.GetRestTask;

public class SocialShareTask extends GetRestTask {

	public abstract static class SocialShareListener extends NetworkListener<SocialShareInfo>{
		
		@Override
		public void customResponseError(JsonNode root){
			
			// Wrapping the bad body in a RuntimeException lets callers handle it through the same
			// onFailed(Throwable) path used for thrown errors.
			onFailed(new RuntimeException("Error: invalid response -> " + root.toString()));
		}
	}
	
	public SocialShareTask(POI poi, SocialShareListener listener) {
		// Blu points are sent with type punti_blu instead of their own type. Only the id is
		// URL-encoded; the type is appended as it is.
		super("http://api.example/services/route/truck/social/poi.php?type=" 
				+ (RouteMapper.isBluPoint(poi) ? "punti_blu" : poi.getType()) 
				+ "&id=" + UrlUtils.encode(poi.getId()), SocialShareInfo.class, listener);
	}
	
	public SocialShareTask(LatLng position, SocialShareListener listener) {
		// Coordinates use Java's default double-to-text form, so 45.07 and 7.68 give
		// lat=45.07&lng=7.68.
		super("http://api.example/services/route/truck/social/position.php?lat=" + position.latitude + "&lng=" + position.longitude, SocialShareInfo.class, listener);
	}
	
	@Override
	protected void contentRetrieved(Object content) {
		deliverSocialShare((SocialShareInfo) content);
	}

	protected void deliverSocialShare(SocialShareInfo content) {
		mListener.onPerformed(content);

	}

	@Override
	protected void handleException(Throwable t) {
		mListener.onFailed(t);


	}

	@Override
	protected void handleServiceError(int statusCode) {
		mListener.onFailed(statusCode);


	}
	
	@Override
	public boolean isResponseOk(JsonNode root){
		
		// findPath searches the whole tree for the first field named status, so a nested one can
		// match. A missing field gives empty text from asText, which fails the check.
		return "ok".equalsIgnoreCase(root.findPath("status").asText());
	}

}
