/*
 * Converts between the app's stored route types and the map library's network models. History
 * points become map coordinates, destinations and track waypoints, and routing responses become
 * route beans with steps and via points. Destinations and history points convert both ways,
 * keeping id, coordinates, display name, city and road. Where input is null, most converters
 * return an empty object or list instead of failing. Number parsing on incoming fields can still
 * throw.
 */
package it.lorravio.routing;

import org.apache.commons.lang3.StringUtils;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import it.lorravio.data.HistoryBean;
import it.lorravio.data.RouteBean;
import it.lorravio.data.RoutePoint;
import it.lorravio.data.RouteStep;
import it.lorravio.data.SavedDestination;
import it.lorravio.data.Waypoint;
import it.obtazo.utils.LorraVioMapCoreUtils;
import it.obtazo.utils.ObtaZoUtils;
import it.open.androidlab.util.Logger;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.Instruction;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.model.RoutingData;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.utils.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RouteMapper extends LorraVioMapCoreUtils {

    public static final String TAG = RouteMapper.class.getSimpleName();

    public static List<LatLng> toLatLngList(List<HistoryBean> points) {
        // A null list throws here. Points that fail to convert are logged and skipped, so the
        // result can be shorter than the input.
        List<LatLng> list = new ArrayList<>(points.size());

        for (HistoryBean point : points) {
            try {
                list.add(toLatLng(point));
            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
            }
        }
        return list;
    }

    public static LatLng toLatLng(HistoryBean point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static HistoryBean toRoutePoint(SavedDestination destination) {
        HistoryBean point = new HistoryBean();
        // Concatenating with "" turns the numeric id into text; an id of 12 becomes "12".
        point.setPlaceId(destination.getId() + "");
        point.setDisplayName(destination.getLabel());
        // The label fills both the display name and the city, because a saved destination offers
        // no separate city.
        point.setCity(destination.getLabel());
        point.setLatitude(destination.getLat());
        point.setLongitude(destination.getLon());
        return point;
    }

    public static LatLng toLatLngFromPoint(SavedDestination destination) {
        return new LatLng(destination.getLat(), destination.getLon());
    }

    public static HistoryBean toRoutePointWithLabel(String label, LatLng latLng) {
        HistoryBean point = new HistoryBean();
        // A null position gives an empty point, and then the label is not stored either.
        if (latLng != null) {
            point.setDisplayName(label);
            point.setLatitude(latLng.latitude);
            point.setLongitude(latLng.longitude);
        }
        return point;
    }

    public static RouteBean toRoute(RoutingData routingData) {
        RouteBean route = new RouteBean();
        route.setPathId(routingData.getPath_id());
        try {
            // If serialization fails, the stack trace is printed and the route keeps no name, but
            // the mapping goes on.
            route.setRouteName(JSONUtils.convertToJsonString(routingData.getRoute_name()));

        } catch (IOException e) {
            e.printStackTrace();
        }

        route.setGeometry(routingData.getRoute_geometry());

        route.getDecodedPoints();

        // Without a summary, distance, time and both end labels stay unset. With a summary, an
        // empty start or end name is replaced by a fixed fallback label.
        if (routingData.getSummary() != null) {
            route.setDistance(routingData.getSummary().getTotal_distance());
            route.setRouteTime(routingData.getSummary().getTotal_time());
            route.setStartPoint(!StringUtils.isEmpty(routingData.getSummary().getStart_point())
                    ? routingData.getSummary().getStart_point() : "Inizio percorso registrato");
            route.setEndPoint(!StringUtils.isEmpty(routingData.getSummary().getEnd_point())
                    ? routingData.getSummary().getEnd_point() : "Fine percorso registrato");
        }
        route.setInstructions(toInstructions(routingData.getRoute_instruction()));
        route.setPoints(toViaPoints(routingData.getVia_point()));

        return route;
    }

    private static List<RouteStep> toInstructions(List<Instruction> instructions) {
        List<RouteStep> steps = new ArrayList<>();
        // A null list gives an empty list of steps, not null.
        if (instructions != null) {
            for (Instruction i : instructions) {
                RouteStep s = new RouteStep();
                // The direction is parsed as an integer, so a missing or non-numeric value throws
                // and aborts the whole route conversion.
                s.setStepType(Integer.parseInt(i.getDrive_direction()));
                s.setInstruction(i.getName());
                // Length and time are copied into the maneuver text and the end index fields.
                s.setManeuver(i.getLength() + "");
                s.setEndIndex(i.getTime());
                steps.add(s);
            }
        }
        return steps;
    }

    private static List<RoutePoint> toViaPoints(List<LatLng> route_points) {
        List<RoutePoint> points = new ArrayList<>();
        int i = 0;
        if (route_points != null) {
            for (LatLng latLng : route_points) {
                RoutePoint point = new RoutePoint();
                point.setLatitude(latLng.latitude);
                point.setLongitude(latLng.longitude);
                // The type holds each point's position in the list, so three points get types 0, 1
                // and 2.
                point.setType(i++);
                points.add(point);
            }
        }
        return points;
    }

    public static List<Waypoint> toTrackPoints(List<HistoryBean> route_points) {
        List<Waypoint> points = new ArrayList<>();
        int i = 0;
        if (route_points != null) {
            for (HistoryBean routePoint : route_points) {
                Waypoint point = new Waypoint();
                point.setLatitude(routePoint.getLatitude());
                point.setLongitude(routePoint.getLongitude());
                // As with via points, the type is the point's index in the list, and the display
                // name becomes the waypoint name.
                point.setType(i++);
                point.setName(routePoint.getDisplayName());
                points.add(point);
            }
        }
        return points;
    }

    public static HistoryBean toRoutePointFromDestination(Destination destination) {
        HistoryBean point = new HistoryBean();
        if (destination != null) {
            point.setPlaceId(destination.getPlaceId());
            // Coordinates come as text and are parsed here; a null or malformed value throws
            // instead of yielding an empty point.
            point.setLatitude(Double.parseDouble(destination.getLat()));
            point.setLongitude(Double.parseDouble(destination.getLon()));
            point.setDisplayName(ObtaZoUtils.getDestinationLabel(destination));
            String city = "";
            String road = "";
            // With no address, city and road are set to empty strings instead of being left null.
            if (destination.getAddress() != null) {
                city = destination.getAddress().getCity();
                road = destination.getAddress().getRoad();
            }
            point.setCity(city);
            point.setRoad(road);
        }
        return point;
    }

    public static Destination toDestination(HistoryBean point) {
        Destination destination = new Destination();
        if (point != null) {
            destination.setPlaceId(point.getPlaceId());
            // Coordinates are turned into text by concatenation, so 45.5 becomes "45.5", which
            // toRoutePointFromDestination parses back.
            destination.setLat(point.getLatitude() + "");
            destination.setLon(point.getLongitude() + "");
            destination.setDisplayName(point.getDisplayName());
            Destination.Address address = new Destination.Address();
            address.setCity(point.getCity());
            address.setRoad(point.getRoad());
            // An address object is always attached, even when city and road are null.
            destination.setAddress(address);
        }
        return destination;
    }

    public static HistoryBean toRoutePointFromAddress(Address address) {
        // Goes through the library's Destination model, so the geocoder result gets the same
        // parsing and default handling as a network destination.
        return toRoutePointFromDestination(getDestinationFromGeolocatorAddress(address));
    }



    /**
     * Blue points (PuntoBlu) are shared under the dataset name "punti_blu" instead of their own type.
     */
    public static boolean isBluPoint(POI poi) {
        // True only for instances of PuntoBlu or its subclasses; null gives false.
        return poi instanceof PuntoBlu;
    }
}
