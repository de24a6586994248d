package it.openreply.qmaplibrary.utils;

import android.content.Context;

import com.samskivert.mustache.Mustache;

import it.openreply.qmaplibrary.R;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The purpose of this class is to encode the GPX information using
 * the templates (raw/gpx_route_geometry and raw/gpx_route_geometry_json) in the resource folder.
 */
public class StringEncoder {

	/**
	 * Util class so we use a private no-arg constructor.
	 */
	private StringEncoder() {}
	
	/**
	 * A mapping function for the template and the injector bean.
	 * 
	 * @return the encoded string
	 */
	private static String executeTemplate(Reader templateReader, final CooInjectorBean gpxInjector){
		return
			Mustache.compiler()
				.compile(templateReader)
				.execute(
					new Object() {
					    Object injector = gpxInjector;
					});
	}
	
	/**
	 * Same bean and inputs as encodeGpx, rendered through the JSON template.
	 */
	public static String encodeJSON(Context context, final Collection<CooInjectorBean.CooPoint> cooPoints) {
		return encode(context, cooPoints, R.raw.gpx_route_geometry_json);
	}

	public static String encodeGpx(Context context, final Collection<CooInjectorBean.CooPoint> cooPoints) {
		return encode(context, cooPoints, R.raw.gpx_route_geometry);
	}
	
	/**
	 * A null cooPoints is replaced by an empty list, so the template always receives a collection.
	 * The date and device id are taken at call time.
	 */
	public static String encode(Context context, final Collection<CooInjectorBean.CooPoint> cooPoints, int resourceId) {
		String deviceId = UDIDUtils.get(context);
		String date = DateUtils.formatGpxDate(DateUtils.now());
		
		CooInjectorBean gpxInjectorBean = 
				new CooInjectorBean(
					date, 
					deviceId, 
					cooPoints == null ? new ArrayList<CooInjectorBean.CooPoint>() : cooPoints);

		String responseString;
		BufferedReader reader = null;
		try {
			// No charset is given, so the template is read with the platform default, which is
			// UTF-8 on Android.
			reader = new BufferedReader(
					new InputStreamReader(
							context.getResources().openRawResource(resourceId)));

			responseString = StringEncoder.executeTemplate(reader, gpxInjectorBean);
		} finally {
			// The reader is closed even if the template throws. A failure on close is only printed
			// and does not replace the result.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return responseString;
	}
}
