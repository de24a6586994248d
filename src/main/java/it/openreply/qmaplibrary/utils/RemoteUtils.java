/*
 * Opens HTTP connections to the routing server and turns its JSON reply into a RoutingData object.
 * A caller first gets a connected HttpURLConnection from one of the two retrieveRoutingDataEntity
 * overloads: a GET with no body, or a POST that carries GPX data. It then passes that connection
 * to decodeRoutingDataEntity, which reads the whole body and checks the status field. On success
 * it fills RoutingData from the optional fields, using getInstruction for instruction arrays and
 * getSummary for summary objects. No state is kept between calls, and every method is static.
 */
package it.openreply.qmaplibrary.utils;

import android.util.Log;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.NetworkListener;
import it.openreply.qmaplibrary.net.UrlEncodedFormEntityWithProgress;
import it.openreply.qmaplibrary.net.model.Instruction;
import it.openreply.qmaplibrary.net.model.RouteSummary;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.task.utils.URLConnectionUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to manage the requests to the server. At this moment the requests
 * are done using the HttpURLConnection.
 */
public class RemoteUtils {


    /**
     * Opens a GET request to the given URL with 30 second connect and read timeouts and caching
     * off, and returns it already connected; reading the response is left to
     * decodeRoutingDataEntity.
     */
    public static HttpURLConnection retrieveRoutingDataEntity(String getUrl) throws IOException {
        HttpURLConnection conn = URLConnectionUtils.getInstance().getOpenedConnection(getUrl);
        conn.setRequestMethod("GET");
        // A zero content length is declared because a GET sends no body.
        conn.setRequestProperty("Content-length", "0");
        //TODO : static value
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        conn.setAllowUserInteraction(false);
        conn.connect();
        return conn;
    }
    
    /**
     * Opens a POST request that asks for JSON and, when gpx is non-null, sends it as a single
     * gpxdata form parameter; both timeouts are 300000 ms, five minutes, ten times those of the
     * GET overload.
     */
    public static HttpURLConnection retrieveRoutingDataEntity(String postUrl, String gpx, UrlEncodedFormEntityWithProgress.ProgressListener listener) throws IOException {
    	HttpURLConnection conn = URLConnectionUtils.getInstance().getOpenedConnection(postUrl);		
    		conn.setRequestMethod("POST");
    		conn.setUseCaches(false);
    		// Output must be enabled before getOutputStream is called, or HttpURLConnection
    		// refuses to hand out a body stream.
    		conn.setDoInput(true);
    		conn.setDoOutput(true);
    		//TODO : usage of static value
    		conn.setConnectTimeout(300000);
    		conn.setReadTimeout(300000);

    		conn.setRequestProperty("Accept", "application/json");

    		// With null gpx no body is written and the POST goes out empty.
    		if (gpx != null) {
    			List<Pair<String, String>> postParams = new ArrayList<Pair<String, String>>();
    			postParams.add(new Pair<String, String>("gpxdata", gpx));
    			// URLConnectionUtils.getQuery turns the one-pair list into the body text, which is
    			// written as UTF-8 bytes; closing the stream ends the body.
    			String query = URLConnectionUtils.getQuery(postParams);
    			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());		
    			wr.write(query.getBytes("UTF-8"));
    			wr.flush();
    			wr.close();
    		}
    	
        //make the call

        conn.connect();    	
    	
    	// When a body was written, getOutputStream has already opened the connection, so the
    	// connect() above has no further effect in that case; the caller reads the response later.
    	return conn;
    }

    /**
     * Convert the response of the server in the RoutingData POJO and notify the listener about
     * a failed status.
     *
     * @return the decoded data, or null on a failed status or an empty response
     */
    public static RoutingData decodeRoutingDataEntity(HttpURLConnection conn, NetworkListener<RoutingData> listener) throws IOException, JSONException {
    
    	// Stays null unless the status counts as successful, so a failed status and a null
    	// connection both give a null result.
    	RoutingData routingResponseData = null;
    	
    	// A null connection skips all reading and falls through to return null.
    	if (conn != null) {
    	
	    	// read server response
	    	InputStream is = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
	    	// Codes of 400 and above are read from the error stream, so a server error body is
	    	// still parsed for its status fields.
	    	BufferedReader in = new BufferedReader(new InputStreamReader(is));
	    	String decodedString = "";
	    	StringBuilder sb = new StringBuilder();
	    	// Each line read is added back with a newline, so any reply with at least one line,
	    	// even a blank one, makes decodedString non-empty; only a reply with no lines reaches
	    	// the empty-body branch below.
	    	while ((decodedString = in.readLine()) != null) {
	    		sb.append(decodedString + "\n");
	    	}
	    	in.close();
	    	decodedString = sb.toString();
	    	
	    	if (decodedString != null && !decodedString.isEmpty()) {
		    	// A body that is not a JSON object makes this constructor throw JSONException,
		    	// which propagates to the caller.
		    	JSONObject jsonObject = new JSONObject(decodedString);
				// Prints each top-level key to standard output; this only walks the key iterator
				// and leaves the object unchanged.
				for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
					System.out.println(iter.next());
				}
				
				int status ;
				// A reply without a status field gets -1, and that value is what the success check
				// and the listener see.
				if(jsonObject.has("status"))
	    			status = jsonObject.getInt("status");
				else{
					
					status = -1;
				}
	    		// A missing message becomes an empty string; it is only stored on RoutingData or
	    		// written to the warning log.
	    		String status_message = jsonObject.has("status_message") ? jsonObject.getString("status_message") : "";
	    		
	    		if (Constants.ROUTE_STATUS.SUCCESSFUL.is(status)) {
	    			// SUCCESS
	    			String path_id  = jsonObject.has("path_id") ? jsonObject.getString("path_id") : "";
	    			String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
	    			
	    			// Each optional field keeps its default when its key is absent: an empty
	    			// string for text, null for lists, arrays and the summary, so users of
	    			// RoutingData must check for null.
	    			String route_geometry = "";
	    			RouteSummary summary = null;
	    			ArrayList<String> alternative_geometries_list = null;
	    			ArrayList<Instruction> route_instructions_list = null;
	    			
	    			// getSummary fills zero or empty defaults for any of its keys the object
	    			// lacks.
	    			if (jsonObject.has("route_summary")) {
	    				JSONObject route_summary_jo = jsonObject.getJSONObject("route_summary");
	    				summary = getSummary(route_summary_jo);
	    			}
	    			
	    			if (jsonObject.has("route_geometry")) {
	    				route_geometry = jsonObject.getString("route_geometry");
	    			}    			
	    			
	    			// Every element of route_instructions must itself be an eight-value array in
	    			// the order getInstruction reads.
	    			if (jsonObject.has("route_instructions")) {
	    				JSONArray route_instructions_ja = jsonObject.getJSONArray("route_instructions");
	    				route_instructions_list = getInstruction(route_instructions_ja);

	    			}
	    			
	    			// Each alternative geometry is copied as a plain string; it is not decoded
	    			// into points here.
	    			if (jsonObject.has("alternative_geometries")) {
	    				alternative_geometries_list = new ArrayList<String>();
	    				JSONArray alternative_geometries_ja = jsonObject.getJSONArray("alternative_geometries");
	    				for (int i = 0 ; i < alternative_geometries_ja.length() ; i++) {
	    					alternative_geometries_list.add(alternative_geometries_ja.getString(i));
	    				}
	    				
	    			}
	    			
	    			
	    			ArrayList<ArrayList<Instruction>> alternative_instructions_list = null;
	    			// Each element is an instruction array of its own, so the result holds one
	    			// instruction list per alternative.
	    			if (jsonObject.has("alternative_instructions") && jsonObject.has("alternative_instructions")) {
	    				JSONArray alternative_instructions_ja = jsonObject.getJSONArray("alternative_instructions");
    					alternative_instructions_list = new ArrayList<ArrayList<Instruction>>();
    					for (int i = 0 ; i < alternative_instructions_ja.length() ; i++) {
    						ArrayList<Instruction> temp_list = getInstruction(alternative_instructions_ja.getJSONArray(i));
    						alternative_instructions_list.add(temp_list);
    					}
	    			}
	    			
	    			ArrayList<RouteSummary> alternative_summaries_list = null;
	    			// Every element must be a JSON object; any other entry makes getJSONObject
	    			// throw.
	    			if (jsonObject.has("alternative_summaries")) {
	    				alternative_summaries_list = new ArrayList<RouteSummary>();
	    				JSONArray alternative_summaries_ja = jsonObject.getJSONArray("alternative_summaries");
	    				for (int i = 0 ; i < alternative_summaries_ja.length() ; i++) {
	    					alternative_summaries_list.add(getSummary(alternative_summaries_ja.getJSONObject(i)));
	    				}
	    			}
	    			
	    			ArrayList<ArrayList<String>> alternative_names_list = null;
	    			if (jsonObject.has("alternative_names")) {
	    				// The 2 is only an initial capacity; the list grows to hold every entry,
	    				// and each inner JSON array becomes its own list of names.
	    				alternative_names_list = new ArrayList<ArrayList<String>>(2);
	    				JSONArray alternative_names_ja = jsonObject.getJSONArray("alternative_names");
	    				
	    				for (int i = 0 ; i < alternative_names_ja.length() ; i++) {
	    					ArrayList<String> temp_list = new ArrayList<String>();
	    					for (int j = 0 ; j < alternative_names_ja.getJSONArray(i).length() ; j++) {
	    						temp_list.add(alternative_names_ja.getJSONArray(i).getString(j));
	    					}
	    					alternative_names_list.add(temp_list);	
	    				}
	    			}
	    			
	    			int[] alternative_indices = null;
	    			if (jsonObject.has("alternative_indices")) {
	    				JSONArray alternative_indices_ja = jsonObject.getJSONArray("alternative_indices");
	    				// Sized from the JSON array so every index fits; an empty JSON array gives
	    				// a zero-length int array, not null.
	    				alternative_indices = new int[alternative_indices_ja.length()];
	    				for (int i = 0 ; i < alternative_indices_ja.length() ; i++) {
	    					alternative_indices[i] = alternative_indices_ja.getInt(i);
	    				}
	    			}
	    			
	    			ArrayList<String> route_name_list = null;
	    			if (jsonObject.has("route_name")) {
	    				route_name_list = new ArrayList<String>(2);
	    				JSONArray route_name_ja = jsonObject.getJSONArray("route_name");
	    				
	    				for (int i = 0 ; i < route_name_ja.length() ; i++) {
	    					route_name_list.add(route_name_ja.getString(i));
	    				}
	    			}
	    			
	    			ArrayList<LatLng> via_points_list = null;
	    			if (jsonObject.has("via_points")) {
	    				via_points_list = new ArrayList<LatLng>();
	    				JSONArray via_points_ja = jsonObject.getJSONArray("via_points");
	    				for (int i = 0 ; i < via_points_ja.length() ; i++) {
	    					// Each via point is a two-number array read as latitude then
	    					// longitude, so [45.07, 7.68] becomes LatLng(45.07, 7.68); a shorter
	    					// inner array throws JSONException.
	    					double lat = via_points_ja.getJSONArray(i).getDouble(0);
	    					double lng = via_points_ja.getJSONArray(i).getDouble(1);
	    					via_points_list.add(new LatLng(lat, lng));
	    				}
	    			}
	    			
	    			int[] via_indices = null;
	    			if (jsonObject.has("via_indices")) {
	    				JSONArray via_indices_ja = jsonObject.getJSONArray("via_indices");
	    				via_indices = new int[via_indices_ja.length()];
	    				for (int i = 0 ; i < via_indices_ja.length() ; i++) {
	    					via_indices[i] = via_indices_ja.getInt(i);
	    				}
	    			}
	    			
	    			// The object is built only on success and becomes the method's result.
	    			routingResponseData = new RoutingData();
	    			routingResponseData.setStatus(status);
	    			routingResponseData.setStatus_message(status_message);
	    			routingResponseData.setPath_id(path_id);
	    			routingResponseData.setRoute_geometry(route_geometry);
	    			routingResponseData.setRoute_instruction(route_instructions_list);
	    			routingResponseData.setSummary(summary);
	    			routingResponseData.setRoute_name(route_name_list);
	    			routingResponseData.setVia_point(via_points_list);
	    			routingResponseData.setVia_indices(via_indices);
	    			routingResponseData.setType(type);
	    			routingResponseData.setAlternative_geometries(alternative_geometries_list);
	    			routingResponseData.setAlternative_instructions(alternative_instructions_list);
	    			routingResponseData.setAlternative_summaries(alternative_summaries_list);
	    			routingResponseData.setAlternative_names(alternative_names_list);
	    			routingResponseData.setAlternative_indices(alternative_indices);
	    			
	    		} else {
	    			// ERROR
	    			if (listener != null) listener.onFailed(status);
	    			// A failure is reported to the listener, when one is given, through onFailed
	    			// with the raw status and to the Android log with the message; the result
	    			// stays null.
	    			Log.w("ERROR", "Status code: " + status + " - " + status_message);
	    		}
	    		
	    	} else {
	    		// An empty body returns null at once without calling the listener, the same result
	    		// as a null connection.
	    		return null;
	    	} 
    	} 
    	
    	return routingResponseData;
    
    }
        


    /**
     * Turns each inner array into an Instruction by position: 0 drive direction, 1 name, 2 length,
     * 3 position, 4 time, 5 length with unit, 6 direction, 7 azimut. A shorter inner array or a
     * non-array element throws. An empty input gives an empty list.
     */
    private static ArrayList<Instruction> getInstruction(JSONArray instructionJson_ja) throws JSONException {
       	ArrayList<Instruction> instructionPointList = new ArrayList<Instruction>();

       	for (int i = 0; i < instructionJson_ja.length(); i++) {
       		String drive_direction = ((JSONArray) instructionJson_ja.get(i)).getString(0);
       		String point_name = ((JSONArray) instructionJson_ja.get(i)).getString(1);
       		int length = ((JSONArray) instructionJson_ja.get(i)).getInt(2);
       		int array_position = ((JSONArray) instructionJson_ja.get(i)).getInt(3);
       		int time = ((JSONArray) instructionJson_ja.get(i)).getInt(4);
       		String length_with_unit = ((JSONArray) instructionJson_ja.get(i)).getString(5);
       		String direction = ((JSONArray) instructionJson_ja.get(i)).getString(6);
       		double azimut = ((JSONArray) instructionJson_ja.get(i)).getDouble(7);
       		Instruction p = new Instruction();
       		p.setDrive_direction(drive_direction);
       		p.setName(point_name);
       		p.setLength(length);
       		p.setTime(time);
       		p.setPosition(array_position);
       		p.setDirection(direction);
       		p.setLength_with_unit(length_with_unit);
       		p.setAzimut(azimut);
       		
       		instructionPointList.add(p);
       	}

       	return instructionPointList;
       }

    /**
     * Missing keys default to 0 for distance and time and to an empty string for the two points,
     * so only a key whose value has the wrong type makes this throw.
     */
    private static RouteSummary getSummary(JSONObject summaryInfo) throws JSONException {

    	int total_distance = summaryInfo.has("total_distance")   ? summaryInfo.getInt("total_distance") 	 : 0; 
    	int total_time     = summaryInfo.has("total_time")       ? summaryInfo.getInt("total_time")      : 0;    	
    	String start_point = summaryInfo.has("start_point") ? summaryInfo.getString("start_point") : "";   	
    	String end_point   = summaryInfo.has("end_point")   ? summaryInfo.getString("end_point")   : "";
    	
    	RouteSummary routeSummary = new RouteSummary(total_distance, total_time, start_point, end_point);
    	
    	return routeSummary;
    }

}
