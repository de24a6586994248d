/*
 * Singleton façade over the library's network calls: each method builds one task from its
 * arguments and listener and starts it, so results and errors come back only through that
 * listener. Most tasks go to the standard pool of NetworkServiceSeed; geocoding goes to its
 * single-thread executor and returns a Future; the route, GPX-creation and route-load tasks are
 * started through their own execute method instead. NetworkServiceSeed.getInstance() is looked up
 * on each call, so after a seed shutdown the next request runs on freshly created executors.
 */
package it.openreply.qmaplibrary.net;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.openreply.qmaplibrary.geocoding.GetGeocodingTask;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.task.GetFuelPriceTask;
import it.openreply.qmaplibrary.net.task.GetPOIConfigTask;
import it.openreply.qmaplibrary.net.task.GetPOITask;
import it.openreply.qmaplibrary.net.task.GetReminderListTask;
import it.openreply.qmaplibrary.net.task.GetResetPushTask;
import it.openreply.qmaplibrary.net.task.GetRouteCreateGpxTask;
import it.openreply.qmaplibrary.net.task.GetRouteDeleteTask;
import it.openreply.qmaplibrary.net.task.GetRouteLoadTask;
import it.openreply.qmaplibrary.net.task.GetRouteSaveTask;
import it.openreply.qmaplibrary.net.task.GetRouteTask;
import it.openreply.qmaplibrary.net.task.GetServiceAreaDetailTask;
import it.openreply.qmaplibrary.net.task.GetTravelTimeTask;
import it.openreply.qmaplibrary.net.task.GetWebcamADSListTask;
import it.openreply.qmaplibrary.net.task.GetWebcamDetailTask;
import it.openreply.qmaplibrary.net.task.GetWebcamListTask;
import it.openreply.qmaplibrary.net.task.PostBluPointDetailTask;
import it.openreply.qmaplibrary.net.task.PostBluPointListTask;
import it.openreply.qmaplibrary.net.task.PostDeleteReminderTask;
import it.openreply.qmaplibrary.net.task.PostGenericPOITask;
import it.openreply.qmaplibrary.net.task.PostInitPushTask;
import it.openreply.qmaplibrary.net.task.PostInsertReminderTask;
import it.openreply.qmaplibrary.net.task.PostKeepAliveTask;
import it.openreply.qmaplibrary.net.task.PostMonitorListTask;
import it.openreply.qmaplibrary.net.task.PostRouteCreateTask;
import it.openreply.qmaplibrary.net.task.PostTrackGpsTask;
import it.openreply.qmaplibrary.net.task.PostUpdateReminderTask;
import it.openreply.qmaplibrary.net.task.PostUpdateTokenTask;
import it.openreply.qmaplibrary.net.task.PostWonderfulPlaceInfoTask;

import java.util.List;
import java.util.concurrent.Future;

public final class NetworkService {
	/**
	 * Created lazily by getInstance and never cleared in this class.
	 */
	private static NetworkService _instance;
	
	/**
	 * Synchronized on the class, so concurrent first calls still end up sharing a single instance.
	 */
	public static synchronized NetworkService getInstance() {
		if ( _instance != null ) {
			return _instance;
		}	
		_instance = new NetworkService();
		return _instance;
	}
	
	
	/**
	 * Private so callers must go through getInstance.
	 */
	private NetworkService() {
	}
	
	/**
	 * Queues the POI configuration request on the standard pool; its result is what
	 * QMapConfiguration-based lookups depend on.
	 */
	public void getPOIConfig(GetPOIConfigTask.GetPOIConfigTaskListener listener) {
		GetPOIConfigTask task = new GetPOIConfigTask(listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}
	
	/**
	 * Variant that passes a type string ahead of the POI types; poiTypes may be empty because it
	 * is varargs.
	 */
	public void getPOI(String type, GetPOITask.GetPOITaskListener listener, String... poiTypes){
		GetPOITask task = new GetPOITask(type, listener, poiTypes);
		NetworkServiceSeed.getInstance().executeTask(task);
	}
	
	/**
	 * Variant without a type or bounds; only the listener and POI types reach the task.
	 */
	public void getPOI(GetPOITask.GetPOITaskListener listener, String... poiTypes){
		GetPOITask task = new GetPOITask(listener, poiTypes);
		NetworkServiceSeed.getInstance().executeTask(task);
	}
	
	/**
	 * Variant that limits the request to the given map bounds, for example the visible viewport.
	 */
	public void getPOI(LatLngBounds bounds, GetPOITask.GetPOITaskListener listener, String... poiTypes){
		GetPOITask task = new GetPOITask(bounds, listener, poiTypes);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Queues the GPS track request for the given path id on the standard pool.
	 */
	public void postGetGpxTracking(String idPath, PostTrackGpsTask.PostTrackGpsListener postGpsListener) {
		PostTrackGpsTask task = new PostTrackGpsTask(idPath, postGpsListener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Does not use the shared pool; the boolean is turned into the numeric argument 1.0 for true
	 * or 0.0 for false passed to the task's execute.
	 */
	public void getRoute(GetRouteTask.GetRouteListener getRouteListener, LatLng[] latLngFromZero, Context context, boolean b) {
		GetRouteTask task = new GetRouteTask(latLngFromZero, context, getRouteListener);
		task.execute(b ? 1.0 : 0.0);
	}

	/**
	 * Started through the task's own execute; the progress listener receives byte counts while the
	 * media file's form data is written.
	 */
	public void getGetRouteCreateGpx(GetRouteCreateGpxTask.GetRouteCreateGpxListener routeCreateGpxListener, UrlEncodedFormEntityWithProgress.ProgressListener listener, String mediaPath) {
		GetRouteCreateGpxTask task = new GetRouteCreateGpxTask(mediaPath,routeCreateGpxListener, listener);
		task.execute();
	}

	/**
	 * Started through the task's own execute rather than the shared pool.
	 */
	public void getRouteActionLoad(GetRouteLoadTask.GetRouteLoadListener getRouteLoadListener, String id_path) {
		GetRouteLoadTask task = new GetRouteLoadTask(id_path, getRouteLoadListener);
		task.execute();
	}

	/**
	 * The name and the already-existing flag are passed straight to the task, which decides
	 * between creating and overwriting.
	 */
	public void getRouteActionSave(GetRouteSaveTask.GetRouteSaveListener getRouteSaveListener, String nomePercorso, boolean isPercorsoGiaEsistente) {
		GetRouteSaveTask task = new GetRouteSaveTask(getRouteSaveListener, nomePercorso, isPercorsoGiaEsistente);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Queues deletion of the path with the given id on the standard pool.
	 */
	public void getRouteActionDelete(GetRouteDeleteTask.GetRouteDeleteListener listener, String id_path) {
		GetRouteDeleteTask task = new GetRouteDeleteTask(listener, id_path);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Geocoding runs on a single-thread executor, so requests are processed one at a time in
	 * submission order; the returned Future lets the caller cancel an outdated search.
	 */
	public Future<?> getGeocodingByAddress(Context context, GetGeocodingTask.GetGeocodingListener listener, String text) {
		GetGeocodingTask task = new GetGeocodingTask(context, listener, text);
		Future<?> instance = NetworkServiceSeed.getInstance().submitTask(task, NetworkServiceSeed.EXECUTOR.GEOCODING);
		return instance;
	}

	/**
	 * Same as getGeocodingByAddress, with the search also given a bounding box.
	 */
	public Future<?> getGeocodingByAddressAndBounds(Context context, GetGeocodingTask.GetGeocodingListener listener, String text, LatLngBounds bound) {
		GetGeocodingTask task = new GetGeocodingTask(context, listener, text, bound);
		Future<?> instance = NetworkServiceSeed.getInstance().submitTask(task, NetworkServiceSeed.EXECUTOR.GEOCODING);
		return instance;
	}

	/**
	 * Reverse lookup from a Location; shares the single geocoding thread with the forward
	 * searches.
	 */
	public Future<?> getGeocodingReverse(Context context, GetGeocodingTask.GetGeocodingListener listener, Location location) {
		GetGeocodingTask task = new GetGeocodingTask(context, listener, location);
		Future<?> instance = NetworkServiceSeed.getInstance().submitTask(task, NetworkServiceSeed.EXECUTOR.GEOCODING);
		return instance;
	}

	/**
	 * The TYPE tells the task whether the first argument is an email or a push token.
	 */
	public void postKeepAlive(String emailOrPushToken, PostKeepAliveTask.TYPE type, PostKeepAliveTask.PostKeepAliveListener listener) {
		PostKeepAliveTask task = new PostKeepAliveTask(emailOrPushToken, type, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Same as the previous overload, plus an explicit platform string for the task.
	 */
	public void postKeepAlive(String emailOrPushToken, PostKeepAliveTask.TYPE type, String platform, PostKeepAliveTask.PostKeepAliveListener listener) {
		PostKeepAliveTask task = new PostKeepAliveTask(emailOrPushToken, type, platform, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Kept for existing callers; still queues the monitor list request on the standard pool.
	 */
	@Deprecated
	public void postMonitorList(String url, PostMonitorListTask.PostMonitorListListener listener) {
		PostMonitorListTask task = new PostMonitorListTask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * The caller supplies the full URL; the task only fetches and parses it.
	 */
	public void getWebcamList(String url, GetWebcamListTask.GetWebcamListListener listener) {
		GetWebcamListTask task = new GetWebcamListTask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Same pattern as getWebcamList, for the ADS webcam list.
	 */
	public void getWebcamADSList(String url, GetWebcamADSListTask.GetWebcamADSListListener listener) {
		GetWebcamADSListTask task = new GetWebcamADSListTask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Fetches the details for one webcam from the caller-supplied URL.
	 */
	public void getWebcamDetail(String url, GetWebcamDetailTask.GetWebcamDetailListener listener) {
		GetWebcamDetailTask task = new GetWebcamDetailTask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Posts to the given base URL for the list of blue points.
	 */
	public void postBluPointList(String baseUrl, PostBluPointListTask.PostBluPointListListener listener) {
		PostBluPointListTask task = new PostBluPointListTask(baseUrl, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Generic POI list request against a caller-supplied URL.
	 */
	public void postGenericPOIList(String url, PostGenericPOITask.PostGenericPOITaskListener listener) {
		PostGenericPOITask task = new PostGenericPOITask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Requests the detail for one PuntoBlu object, which the task reads for its parameters.
	 */
	public void postBluPointDetail(PuntoBlu puntoBlu, PostBluPointDetailTask.PostBluPointDetailListener listener) {
		PostBluPointDetailTask task = new PostBluPointDetailTask(puntoBlu, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * The context and push token key are handed to the task, which uses them to register the
	 * device for reminders.
	 */
	public void postInitReminder(Context context, String pushTokenKey, PostInitPushTask.PostInitPushListener listener) {
		PostInitPushTask task = new PostInitPushTask(context, pushTokenKey, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Same arguments as postInitReminder, for inserting a reminder.
	 */
	public void postInsertReminder(Context context, String pushTokenKey, PostInsertReminderTask.PostInsertReminderListener listener) {
		PostInsertReminderTask task = new PostInsertReminderTask(context, pushTokenKey, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Like postInsertReminder, with the id of the reminder to update.
	 */
	public void postUpdateReminder(Context context, String pushTokenKey, String reminderId, PostUpdateReminderTask.PostUpdateReminderListener listener) {
		PostUpdateReminderTask task = new PostUpdateReminderTask(context, pushTokenKey, reminderId, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Deletes a reminder identified through the context and push token key.
	 */
	public void postDeleteReminder(Context context, String pushTokenKey, PostDeleteReminderTask.PostDeleteReminderListener listener) {
		PostDeleteReminderTask task = new PostDeleteReminderTask(context, pushTokenKey, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Note the argument order differs from the other reminder calls: the listener comes before the
	 * token key.
	 */
	public void getReminderList(Context context, GetReminderListTask.GetReminderListListener listener, String pushTokenKey){
		GetReminderListTask task = new GetReminderListTask(context, listener, pushTokenKey);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Sends the push token key so the server can update its stored token.
	 */
	public void postUpdateToken(Context context, String pushTokenKey, PostUpdateTokenTask.PostUpdateTokenListener listener) {
		PostUpdateTokenTask task = new PostUpdateTokenTask(context, pushTokenKey, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Needs only the context; the task derives anything else it sends.
	 */
	public void getResetToken(Context context, GetResetPushTask.GetResetPushListener listener) {
		GetResetPushTask task = new GetResetPushTask(context, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Queues the detail request for one service area id.
	 */
	public void getServiceAreaDetail(GetServiceAreaDetailTask.GetServiceAreaDetailListener listener, String serviceAreaId) {
		GetServiceAreaDetailTask task = new GetServiceAreaDetailTask(serviceAreaId, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Sends a service area id and a position to the route-creation task.
	 */
	public void postCreatePath(String serviceAreaId, LatLng latLng, PostRouteCreateTask.PostRouteCreateListener listener) {
		PostRouteCreateTask task = new PostRouteCreateTask(serviceAreaId, latLng, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * URL-based overload: the task fetches prices from the given address.
	 */
	public void getFuelPrice(String url, GetFuelPriceTask.GetFuelPriceListener listener) {
		GetFuelPriceTask task = new GetFuelPriceTask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * List-based overload: the task takes the service areas as input instead of a URL.
	 */
	public void getFuelPrice(List<ServiceAreaBean> serviceAreaBeen, GetFuelPriceTask.GetFuelPriceListener listener) {
		GetFuelPriceTask task = new GetFuelPriceTask(serviceAreaBeen, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Fetches travel times from the caller-supplied URL.
	 */
	public void getTravelTime(String url,GetTravelTimeTask.GetTravelTimeListener listener) {
		GetTravelTimeTask task = new GetTravelTimeTask(url, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

	/**
	 * Despite the get prefix, the underlying task is a POST for the given POI id.
	 */
	public void getWonderfulPlaceInfo(String idPoi, PostWonderfulPlaceInfoTask.PostWonderfulPlaceInfoListener listener){
		PostWonderfulPlaceInfoTask task = new PostWonderfulPlaceInfoTask(idPoi, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}

}
