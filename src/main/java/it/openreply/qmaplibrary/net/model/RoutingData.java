/*
 * Holds one routing response bound from JSON by Jackson: a main route plus optional alternative
 * routes. The main route is kept as an encoded polyline string with its instructions, names and
 * summary. Each alternative route is one entry in a set of parallel lists. The decode methods turn
 * the encoded strings into LatLng lists through Utils.decodePolyLine. Call hasAlternative before
 * decodeAlternativesRouteGeometry, because the alternatives are null when the response carries
 * none.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;

import it.openreply.qmaplibrary.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unknown keys in the routing JSON are skipped instead of failing deserialization, so server-side
 * additions do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoutingData extends RouteResponse implements Serializable {

	private static final long serialVersionUID = 6989732924688520792L;
	/**
	 * Holds one encoded polyline string per alternative route, which
	 * decodeAlternativesRouteGeometry reads in list order.
	 */
	private ArrayList<String> alternative_geometries;
	private int[] alternative_indices;
	private ArrayList<ArrayList<Instruction>> alternative_instructions;
	private ArrayList<ArrayList<String>> alternative_names;
	private ArrayList<RouteSummary> alternative_summaries;

	/**
	 * Encoded polyline of the main route, kept undecoded until decodeRouteGeomery is called.
	 */
	private String route_geometry;
	private ArrayList<Instruction> route_instruction;
	private ArrayList<String> route_name;
	private RouteSummary summary;

	private ArrayList<LatLng> via_point;

	private int[] via_indices;

	private String type;

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int[] getAlternative_indices() {
		return alternative_indices;
	}

	public void setAlternative_indices(int[] alternative_indices) {
		this.alternative_indices = alternative_indices;
	}

	public ArrayList<ArrayList<String>> getAlternative_names() {
		return alternative_names;
	}

	public void setAlternative_names(ArrayList<ArrayList<String>> alternative_names) {
		this.alternative_names = alternative_names;
	}

	public RouteSummary getSummary() {
		return summary;
	}

	public void setSummary(RouteSummary summary) {
		this.summary = summary;
	}

	public ArrayList<String> getAlternative_geometries() {
		return alternative_geometries;
	}

	public void setAlternative_geometries(ArrayList<String> alternative_geometries) {
		this.alternative_geometries = alternative_geometries;
	}

	public ArrayList<ArrayList<Instruction>> getAlternative_instructions() {
		return alternative_instructions;
	}

	public void setAlternative_instructions(ArrayList<ArrayList<Instruction>> alternative_instructions) {
		this.alternative_instructions = alternative_instructions;
	}

	public ArrayList<RouteSummary> getAlternative_summaries() {
		return alternative_summaries;
	}

	public void setAlternative_summaries(ArrayList<RouteSummary> alternative_summaries) {
		this.alternative_summaries = alternative_summaries;
	}

	public String getRoute_geometry() {
		return route_geometry;
	}

	public void setRoute_geometry(String route_geometry) {
		this.route_geometry = route_geometry;
	}

	public ArrayList<Instruction> getRoute_instruction() {
		return route_instruction;
	}

	public void setRoute_instruction(ArrayList<Instruction> route_instruction) {
		this.route_instruction = route_instruction;
	}

	public ArrayList<LatLng> getVia_point() {
		return via_point;
	}

	public void setVia_point(ArrayList<LatLng> via_point) {
		this.via_point = via_point;
	}

	public int[] getVia_indices() {
		return via_indices;
	}

	public void setVia_indices(int[] via_indices) {
		this.via_indices = via_indices;
	}

	public ArrayList<String> getRoute_name() {
		return route_name;
	}

	public void setRoute_name(ArrayList<String> route_name) {
		this.route_name = route_name;
	}

	/**
	 * Decodes the main route's polyline on every call, with no caching, so repeated calls repeat
	 * the work and return a new list each time.
	 */
	public ArrayList<LatLng> decodeRouteGeomery() {
		return Utils.decodePolyLine(route_geometry);
	}

	/**
	 * Decodes each alternative geometry in order, so index i of the result matches index i of
	 * alternative_geometries. An empty list yields an empty result. A null list throws
	 * NullPointerException at size(), so check hasAlternative first.
	 */
	public ArrayList<ArrayList<LatLng>> decodeAlternativesRouteGeometry() {
		int i = 0;
		ArrayList<ArrayList<LatLng>> arrayList = new ArrayList<>();
		while (i < alternative_geometries.size()) {
			arrayList.add(Utils.decodePolyLine(alternative_geometries.get(i)));
			i++;
		}
		return arrayList;
	}

	/**
	 * Checks only for null, so an empty alternatives list still returns true.
	 */
	public boolean hasAlternative() {
		return alternative_geometries != null;
	}

}
