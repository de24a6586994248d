/*
 * Builds a JSON body of device report fields and posts it to ServiceEndpoints.sendSosUrl, then
 * delivers the parsed SosServiceResponse or the failure to the listener. buildDeviceReportJson is
 * static because it runs inside the super call, where no instance method may be used yet.
 * contentRetrieved casts the result and forwards it, while handleException and handleServiceError
 * both forward to onFailed.
 */
package it.lorravio.net.task;

import it.lorravio.data.SosServiceResponse;
import it.lorravio.routing.ServiceEndpoints;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.task.abstracts.PostRestTask;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceReportTask extends PostRestTask {
	
	public abstract static class DeviceReportListener extends NetworkListener<SosServiceResponse> {}
	
	private static String buildDeviceReportJson(
			String id_dev, String id_str, String desc,
			int c_str, int c_ram, String c_roa_lcd, String c_ver_per, String desc_dir, float km, String c_dir,
			boolean f_no_call, String c_tip_all, String targa, String n_tel) {

		// Every value is stored as a string, so numbers and flags are converted to text before
		// they go into the map.
		Map<String, String> jsonDataMap = new HashMap<String, String>();
		jsonDataMap.put("id_dev", id_dev);
		jsonDataMap.put("id_str", id_str);
		jsonDataMap.put("desc", desc);
		jsonDataMap.put("c_str", c_str+"");
		jsonDataMap.put("c_ram", c_ram+"");
		jsonDataMap.put("c_roa_lcd", c_roa_lcd+"");
		jsonDataMap.put("c_ver_per", c_ver_per);
		jsonDataMap.put("desc_dir", desc_dir);
		jsonDataMap.put("km", km+"");
		jsonDataMap.put("c_dir", c_dir+"");
		// The flag is inverted on the wire: true is sent as "0" and false as "1".
		jsonDataMap.put("f_no_call", f_no_call ? "0" : "1");
		jsonDataMap.put("c_tip_all", c_tip_all+"");
		jsonDataMap.put("targa", targa);
		jsonDataMap.put("n_tel", n_tel);
		// Milliseconds since the epoch. The value is taken when the task is constructed, not when
		// it is sent.
		jsonDataMap.put("unixtimestamp", System.currentTimeMillis()+"");
		
		String jsonParams = null;
		// If conversion fails, the stack trace is printed and null is returned, so the task is
		// still constructed, with a null body, instead of throwing.
		try {
			jsonParams = JSONUtils.convertToJsonString(jsonDataMap);			
		} catch (IOException e) {
			e.printStackTrace();
			jsonParams = null;
		}
		return jsonParams;

	}

	public DeviceReportTask(
			String id_dev, String id_str, String desc,
			int c_str, int c_ram, String c_roa_lcd, String c_ver_per, String desc_dir,
			float km, String c_dir,
			boolean f_no_call, String c_tip_all, String targa, String n_tel,
			DeviceReportListener listener
			) {
		// Here the JSON string comes before the response class. The other post tasks pass the
		// class second and a parameter list or null third.
		super(ServiceEndpoints.sendSosUrl, 
				buildDeviceReportJson(id_dev, id_str, desc, c_str, c_ram, c_roa_lcd, c_ver_per, desc_dir, km, c_dir, f_no_call, c_tip_all, targa, n_tel),  
				SosServiceResponse.class, 
				listener);
	}

	@Override
	protected void contentRetrieved(Object content) {
		deliverDeviceReport((SosServiceResponse) content);
	}

	protected void deliverDeviceReport(SosServiceResponse content) {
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

}
