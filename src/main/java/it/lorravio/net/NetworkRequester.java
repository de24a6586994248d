/*
 * Turns each app-level request into a network task and hands it to the shared NetworkServiceSeed
 * to run. Every public method does the same two steps: it builds the matching task from the
 * caller's arguments and listener, then passes it to executeTask. None of these methods returns a
 * result; the outcome reaches the caller only through the listener given to the task. The class
 * keeps no state apart from its single, lazily created instance.
 */
package it.lorravio.net;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.net.task.ComfortMessageTask;
import it.lorravio.net.task.ComfortMessageTask.ComfortMessageListener;
import it.lorravio.net.task.DeviceReportTask;
import it.lorravio.net.task.DeviceReportTask.DeviceReportListener;
import it.lorravio.net.task.GpxTask;
import it.lorravio.net.task.GpxTask.GpxListener;
import it.lorravio.net.task.InfoTask;
import it.lorravio.net.task.InfoTask.InfoListener;
import it.lorravio.net.task.PalinsestoTask;
import it.lorravio.net.task.PalinsestoTask.PalinsestoListener;
import it.lorravio.net.task.SocialShareTask;
import it.lorravio.net.task.SocialShareTask.SocialShareListener;
import it.openreply.qmaplibrary.net.NetworkServiceSeed;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public final class NetworkRequester {
	
	/**
	 * Created on the first call to getInstance; this class never clears it.
	 */
	private static NetworkRequester instance = null;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private NetworkRequester(){}
	
	/**
	 * Synchronized so that two threads calling at once cannot both see null and create separate
	 * instances.
	 */
	public static synchronized NetworkRequester getInstance(){
		if (instance != null) {
			return instance;
		} else {
			instance = new NetworkRequester();
			return instance;
		}
	}
	
	public void requestComfortMessage(String stradeToUse, ComfortMessageListener listener) {

		ComfortMessageTask task = new ComfortMessageTask(stradeToUse, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
		
	}
	
	public void requestPalinsesto(PalinsestoListener listener) {

		PalinsestoTask task = new PalinsestoTask(listener);
		NetworkServiceSeed.getInstance().executeTask(task);
		
	}	
	
	/**
	 * The POI and LatLng variants use different SocialShareTask constructors, so each builds a
	 * different query.
	 */
	public void requestSocialShareForPoi(POI poi, SocialShareListener listener) {

		SocialShareTask task = new SocialShareTask(poi, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
		
	}
	
	public void requestSocialShareForPosition(LatLng position, SocialShareListener listener) {

		SocialShareTask task = new SocialShareTask(position, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}	
	
	/**
	 * The argument becomes the complete request address of the InfoTask.
	 */
	public void requestInfo(String urls, InfoListener listener) {

		InfoTask task = new InfoTask(urls, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
		
	}
	
	/**
	 * status is sent as the c_sta form field and data as the gpxdata field.
	 */
	public void submitGpx(int status, String data, GpxListener listener) {
		GpxTask task = new GpxTask(status, data, listener);
		NetworkServiceSeed.getInstance().executeTask(task);
	}
	
	public void sendDeviceReport(
			String id_dev, String id_str, String desc,
			int c_str, int c_ram, String c_roa_lcd, String c_ver_per, String desc_dir, float km, String c_dir,
			boolean f_no_call, String c_tip_all, String targa, String n_tel, 
			DeviceReportListener listener) {
		// Arguments follow the task constructor's order exactly; many share the String type, so
		// swapping two would still compile but send wrong fields.
		DeviceReportTask task = new DeviceReportTask(id_dev, id_str, desc, c_str, c_ram, c_roa_lcd, c_ver_per, desc_dir, km, c_dir,
				f_no_call, c_tip_all, targa, n_tel, 
				listener);
		
		NetworkServiceSeed.getInstance().executeTask(task);
	}
}
