/*
 * Geometry, filtering and conversion helpers for map points of interest and recorded GPS fixes,
 * all as static methods on a class with a protected constructor. Model objects (POI, Destination,
 * Highway.Speed, CooInjectorBean.CooPoint) are turned into LatLng or Location values, which then
 * feed distance tests against single points, segments and polylines. Several path-distance methods
 * lock the caller's list while reading it, and two of them can also trim vertices already passed
 * from that list. Heading, bearing and speed values come from the last two or more fixes, and are
 * used to decide whether a speed camera lies ahead or behind and whether a POI has been passed.
 */
package it.openreply.qmaplibrary.utils;

import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.Constants;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;
import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.PuntoBlu;
import it.openreply.qmaplibrary.net.model.ServiceAreaDetailBean;
import it.openreply.qmaplibrary.net.model.ServiziBrandBean;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.WonderfulCountryInfo;
import it.openreply.qmaplibrary.net.model.WonderfulCountryItinerary;
import it.openreply.qmaplibrary.net.model.WonderfulCountryStep;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QMapUtils {

    /**
     * Protected rather than private, so only this package and subclasses can create an instance;
     * all members are static.
     */
    protected QMapUtils() {}

    /**
     * Returned by the path-distance methods when the path is empty, and used inside their loops as
     * the "no minimum found yet" marker; a real distance in meters is never negative, so -1 cannot
     * clash with one.
     */
    public static final double DISTANCE_ERR = -1;

    /**
     * Log tag passed to Utils.d by the speed-camera direction checks.
     */
    private static final String TAG = QMapUtils.class.getSimpleName();

    /**
     * Returns a new LinkedList of the POIs whose coordinates fall inside the bounds, in their
     * original order; a null list or null bounds gives an empty list. The list is locked while it
     * is read, so other code that synchronizes on the same list cannot change it during the scan.
     */
    public static List<POI> filterPOIList(List<POI> list, LatLngBounds bounds) {
        List<POI> tmpList = new LinkedList<>();
        if (list != null && bounds != null)
            synchronized (list) {
                for (POI poi : list) {
                    if (bounds.contains(getLatLngFromPOI(poi)))
                        tmpList.add(poi);
                }
            }
        return tmpList;
    }

    /**
     * Builds the LatLng from the POI's own latitude and longitude; a null POI gives null.
     */
    public static LatLng getLatLngFromPOI(POI poi) {
        return poi == null ? null : new LatLng(poi.getLat(), poi.getLon());
    }

    /**
     * Converts each POI in order; an empty or null list gives an empty LinkedList, and null
     * entries become null LatLngs.
     */
    public static List<LatLng> getLatLngListFromPOIList(List<POI> poiList) {
        List<LatLng> latLngList = new LinkedList<>();
        if (!ListUtils.isEmpty(poiList))
            for (POI poi : poiList)
                latLngList.add(getLatLngFromPOI(poi));
        return latLngList;
    }

    /**
     * The Destination holds its coordinates as text, so both are parsed; if either cannot be
     * parsed as a number the NumberFormatException is swallowed and null is returned.
     */
    public static LatLng getLatLngFromDestination(Destination destination) {
        LatLng latLng = null;
        try {
            latLng = new LatLng(Double.parseDouble(destination.getLat()), Double.parseDouble(destination.getLon()));
        } catch (NumberFormatException ignore) {
        }
        return latLng;
    }

    /**
     * Keeps the order of the speed entries, one LatLng per entry; a null or empty input gives an
     * empty ArrayList.
     */
    public static List<LatLng> getLatLngListFromSpeedList(List<Highway.Speed> destinationList) {
        List<LatLng> latLngList;
        if (destinationList == null || destinationList.isEmpty())
            latLngList = new ArrayList<>();
        else {
            latLngList = new ArrayList<>(destinationList.size());

            for (Highway.Speed destination : destinationList)
                latLngList.add(new LatLng(destination.getLat(), destination.getLon()));
        }
        return latLngList;
    }

    public static Location getLocationFromSpeed(Highway.Speed destination) {
        // The provider name only tags the Location as built here from a Highway.Speed rather than
        // from a real fix.
        Location location = new Location("speed_generated");
        location.setLatitude(destination.getLat());
        location.setLongitude(destination.getLon());
        return location;
    }

    public static LatLng getLatLngFromSpeed(Highway.Speed value) {
        return new LatLng(value.getLat(), value.getLon());
    }

    public static LatLng getLatLngFromLocation(Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Linear search by complex id, returning the first match or null; id is the receiver of
     * equals, so it must be non-null whenever the list has elements.
     */
    public static POI getPOIFromListById(String id, List<POI> list) {
    	if (list != null)
	        for (POI poi : list)
	            if (id.equals(poi.getComplexId()))
	                return poi;
    	return null;
    }

    /**
     * Sums the straight-line distances between consecutive fixes in meters; with 0 or 1 fixes the
     * loop never runs and the result is 0. Example: fixes 100 m then 50 m apart give 150.
     */
    public static float distancePath(List<Location> path) {
        float distance = 0;
        for (int i = 0; i + 1 < path.size(); i++)
            distance += distancePoint2Point(getLatLngFromLocation(path.get(i)), getLatLngFromLocation(path.get(i+1)));
        return distance;
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first array slot (the other
     * slots hold bearings), so only dist[0] is returned.
     */
    public static float distancePOI2point(POI poi, LatLng latLng) {
        float[] dist = new float[3];
        Location.distanceBetween(poi.getLat(), poi.getLon(), latLng.latitude, latLng.longitude, dist);
        return dist[0];
    }
    public static float distancePOI2point(POI poi, Location loc) {
        return distancePOI2point(poi, new LatLng(loc.getLatitude(), loc.getLongitude()));
    }

    /**
     * Same as the POI overload, but between two LatLngs.
     */
    public static float distancePoint2Point(LatLng latLng1, LatLng latLng2) {
        float[] dist = new float[3];
        Location.distanceBetween(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude, dist);
        return dist[0];
    }

    /**
     * Distance in meters from the point to the polyline, where each segment is measured either to
     * its end vertex or by perpendicular, depending on where the point projects. An empty path
     * gives DISTANCE_ERR and a one-vertex path gives the distance to that vertex. With autoClear
     * the caller's list is trimmed so that it starts at the nearest segment's first vertex.
     */
    public static double distancePoint2PathMixed(LatLng location, List<LatLng> path, boolean autoClear) {
        int pathSize = path.size();
        // The running minimum starts from the distance to the first vertex, so the segment loop
        // below only replaces it when a segment is closer.
        double distance = pathSize == 0 ? DISTANCE_ERR : distancePoint2Point(location, path.get(0));

        if (pathSize == 1)
            QMapApplication.self().getInternalLogger().logInfo("rpa", "rpa calculate rpa distance by vertex");
        else if (pathSize > 1) {
            boolean usePerpendicular = false;
            long perpendicularCount = 0, edgeCount = 0;
            String angles = "";
            int subListIndex = 1;
            int iStep = 1;

            // The size was read before this lock, so the list must not shrink between that read
            // and the loop, or path.get will fail.
            synchronized (path) {

                for (int i = iStep; i < pathSize; i += iStep) {


                    LatLng a = path.get(i - 1);
                    LatLng b = path.get(i);
                    // Angles at a and at b inside the triangle point-a-b; if either reaches 90
                    // degrees the perpendicular foot lies outside segment ab, so the distance to
                    // vertex b is used instead of the distance to the segment.
                    double anglePA = getAngleBetween3Vertex(location, a, b, true);
                    double anglePB = getAngleBetween3Vertex(location, b, a, true);
                    boolean perpendicularOutOfSegment = anglePA >= 90 || anglePB >= 90;
                    double d = perpendicularOutOfSegment ? distancePoint2Point(location, b) : distancePoint2Segment(location, a, b);

                    // These two counters only feed the log line below and do not change the
                    // result.
                    perpendicularCount += perpendicularOutOfSegment ? 1 : 0;
                    edgeCount += !perpendicularOutOfSegment ? 1 : 0;

                    if (distance == DISTANCE_ERR || d < distance) {
                        usePerpendicular = perpendicularOutOfSegment;
                        distance = d;
                        // Records which segment gave the minimum, so the trimming below knows how
                        // many leading vertices were passed.
                        subListIndex = i;
                        angles = "startAngle: " + anglePA + " || endAngle: " + anglePB;
                    }
                }
            }

            synchronized (path) {
                // Trimming runs only when the nearest segment is at index 10 or later, and removes
                // indices 0 to subListIndex-2 so that vertex a of that segment becomes index 0.
                // Example: nearest segment at i = 12 removes old indices 0 to 10 and the list then
                // starts at old index 11.
                if (autoClear && subListIndex >= 10)
                    path.subList(0, subListIndex - 1).clear();
            }

            if (Constants.TRAVEL_LOG_ENABLE)
                QMapApplication.self().getInternalLogger().logInfo("rpa", "rpa calculate rpa distance by " + (usePerpendicular ? "vertex" : "segment") + "\nvertex strategy occurrence during iteration: " + perpendicularCount + "\nsegment strategy occurrence during iteration: " + edgeCount + "\nangles -> " + angles + "\n");
        }

        return distance;
    }

    /**
     * Answers whether the point is nearer than threshold meters to the path, with the same
     * per-segment vertex-or-segment rule as distancePoint2PathMixed, but it stops at the first
     * segment under the threshold instead of looking for the minimum. An empty path counts as near
     * (true).
     */
    public static boolean isDistancePoint2PathMixedMinorOf(LatLng location, List<LatLng> path, float threshold, boolean autoClear) {
        int pathSize = path.size();
        boolean res;

        if (pathSize == 0)
            res = true;
        else if (pathSize == 1) {
            double distance = distancePoint2Point(location, path.get(0));
            QMapApplication.self().getInternalLogger().logInfo("rpa", "rpa calculate rpa distance by vertex");
            res = distance < threshold;
        } else {
            // Lowest distance seen before the loop stops; it is used only in the log message, not
            // in the result.
            double distance = -1;
            boolean usePerpendicular = false;
            long perpendicularCount = 0, edgeCount = 0;
            String angles = "";

            synchronized (path) {
                res = false;
                // Stays 1 unless a segment under the threshold is found, so the trimming below
                // only happens on a hit at index 10 or later.
                int subListIndex = 1;
                for (int i = 1; i < pathSize; i += 1) {


                    LatLng a = path.get(i - 1);
                    LatLng b = path.get(i);
                    double anglePA = getAngleBetween3Vertex(location, a, b, true);
                    double anglePB = getAngleBetween3Vertex(location, b, a, true);
                    boolean perpendicularOutOfSegment = anglePA >= 90 || anglePB >= 90;
                    double d = perpendicularOutOfSegment ? distancePoint2Point(location, b) : distancePoint2Segment(location, a, b);

                    perpendicularCount += perpendicularOutOfSegment ? 1 : 0;
                    edgeCount += !perpendicularOutOfSegment ? 1 : 0;

                    if (distance == -1 || d < distance) {
                        distance = d;
                    }

                    // The first segment under the threshold ends the scan, so later and possibly
                    // nearer segments are not visited.
                    if (d < threshold) {
                        res = true;
                        usePerpendicular = perpendicularOutOfSegment;
                        subListIndex = i;
                        angles = "startAngle: " + anglePA + " || endAngle: " + anglePB;
                        break;
                    }
                }

                // Trims under the same lock as the scan, removing every vertex before the matching
                // segment's start vertex, exactly as in distancePoint2PathMixed.
                if (autoClear && subListIndex >= 10)
                    path.subList(0, subListIndex - 1).clear();
            }

            if (Constants.TRAVEL_LOG_ENABLE)
                QMapApplication.self().getInternalLogger().logInfo("rpa", "rpa calculate rpa distance by " + (usePerpendicular ? "vertex" : "segment") + "\nvertex strategy occurrence during iteration: " + perpendicularCount + "\nsegment strategy occurrence during iteration: " + edgeCount + "\nmin distance: " + distance + "\nangles -> " + angles);
        }

        return res;
    }

    /**
     * Smallest distance in meters from the point to any vertex of the path, ignoring the segments
     * between vertices; an empty path gives DISTANCE_ERR.
     */
    public static double distancePoint2PathByVertex(LatLng location, List<LatLng> path) {
        int pathSize = path.size();
        double distance;

        if (pathSize == 0)
            distance = DISTANCE_ERR;
        else if (pathSize == 1)
            distance = distancePoint2Point(location, path.get(0));
        else {
            distance = DISTANCE_ERR;

            synchronized (path) {
                for (int i = 0; i < pathSize; i += 1) {
                    double d = distancePoint2Point(location, path.get(i));
                    if (distance == DISTANCE_ERR || d < distance)
                        distance = d;
                }
            }
        }

        return distance;
    }

    /**
     * True as soon as any vertex is nearer than threshold meters; an empty path counts as near,
     * matching the other threshold checks.
     */
    public static boolean isDistancePoint2PathByVertexMinorOf(LatLng location, List<LatLng> path, float threshold) {
        int pathSize = path.size();
        boolean res;

        if (pathSize == 0)
            res = true;
        else if (pathSize == 1)
            res = distancePoint2Point(location, path.get(0)) < threshold;
        else {
            res = false;

            synchronized (path) {
                for (int i = 0; i < pathSize; i += 1) {
                    double d = distancePoint2Point(location, path.get(i));
                    if (d < threshold) {
                        res = true;
                        break;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Smallest distance in meters from the point to any segment of the polyline, always measured
     * with distancePoint2Segment; an empty path gives DISTANCE_ERR.
     */
    public static double distancePoint2Path(LatLng location, List<LatLng> path) {
        int pathSize = path.size();
        double distance;

        if (pathSize == 0)
            distance = DISTANCE_ERR;
        else if (pathSize == 1)
            distance = distancePoint2Point(location, path.get(0));
        else {
            distance = DISTANCE_ERR;

            synchronized (path) {
                for (int i = 1; i < pathSize; i += 1) {
                    double d = distancePoint2Segment(location, path.get(i - 1), path.get(i));
                    if (distance == -1 || d < distance)
                        distance = d;
                }
            }
        }

        return distance;
    }

    /**
     * True as soon as any segment of the path is nearer than threshold meters; an empty path gives
     * true, a single vertex is tested as a point.
     */
    public static boolean isDistancePoint2PathMinorOf(LatLng location, List<LatLng> path, float threshold) {
        int pathSize = path.size();
        boolean res;

        if (pathSize == 0)
            res = true;
        else if (pathSize == 1)
            res = distancePoint2Point(location, path.get(0)) < threshold;
        else {
            res = false;

            synchronized (path) {
                for (int i = 1; i < pathSize; i += 1) {
                    double d = distancePoint2Segment(location, path.get(i - 1), path.get(i));
                    if (d < threshold) {
                        res = true;
                        break;
                    }
                }
            }
        }

        return res;
    }

    /**
     * It calculates the distance (m) between a point and a segment formed by two points
     *
     * @param referencePoint It's the point referred to
     * @param pointA It's the first point of the segment
     * @param pointB It's the second point of the segment
     * @return The distance in meter between the refer point and the segment
     */
    public static double distancePoint2Segment(LatLng referencePoint, LatLng pointA, LatLng pointB) {
        double distance = PolyUtil.distanceToLine(referencePoint, pointA, pointB);

        return distance;
    }

    /**
     * Speed in m/s from the last two fixes: distance over elapsed time, replaced by an average of
     * device-reported speeds when it disagrees with the previous fix's own speed. Fewer than two
     * fixes, or timestamps that do not increase, leave the computed speed at 0.
     */
    public static float calculateSpeed(List<Location> locations) {
        float speed = 0;
        if(locations != null && locations.size() >= 2) {
            Location loc = locations.get(locations.size() - 1);
            Location lastLoc = locations.get(locations.size() - 2);
            float dist = loc.distanceTo(lastLoc) ;

            //Calcolo la velocità tramite il tempo
            if (loc.getTime() > lastLoc.getTime()) {
                // Location times are in milliseconds, hence the division by 1000. Example: 25 m
                // covered in 1000 ms gives 25 m/s.
                float timeDiff = (loc.getTime() - lastLoc.getTime())/1000f;
                speed = dist/timeDiff;
            }

            // Get old speed from device
            float oldLocDevSpeed = lastLoc.getSpeed();

			/* Se la velocità calcolata si discosta troppo da quella del dispositivo, si usa la media
			 * delle velocità del dispositivo degli ultimi punti
			 */
            if (oldLocDevSpeed != 0f && !speedErrorInPermittedRange(speed, oldLocDevSpeed)) {
                int len = locations.size();
                // Averages the computed speed with the device speeds of up to two earlier fixes,
                // indices len-2 and len-3. Example: with 4 or more fixes, a computed 40 and device
                // speeds 20 and 22 give (40+20+22)/3 = 27.3; with exactly 2 fixes the loop does
                // not run and the speed is divided by 1.
                int counter = Math.min(len, 4);
                for (int i = 2; i < counter; i++) {
                    Location l = locations.get(len - i);
                    float rt = l.getSpeed();
                    speed += rt;
                }
                speed /= counter - 1;
            }
        }

        return speed;
    }

	private static boolean speedErrorInPermittedRange(float speedComputed, float speedFromDevice) {
		float deltaSpeeds = Math.abs(speedComputed - speedFromDevice);
		float percentage = 30.0f;
		// Accepts the computed speed when its gap from the device speed is below speedFromDevice *
		// 30 / 100. With 9 m/s from the device, the allowed gap is 2.7 m/s.
		return deltaSpeeds < speedFromDevice * percentage / 100.0f;
	}

    /**
     * Prefers the bearing the last fix carries itself; otherwise uses the bearing from the
     * previous fix to the last one, and 0 when there is no previous fix or no fix at all.
     */
    public static float calculateBearing(List<Location> locations) {
        float bearing = 0;
        if(locations != null && !locations.isEmpty()) {

            int lSize = locations.size();
            Location lastLocation = locations.get(lSize - 1);

            if (lastLocation.hasBearing())
                bearing = lastLocation.getBearing();
            else
                bearing = lSize < 2 ? 0 : locations.get(lSize - 2).bearingTo(lastLocation);

        }
        return bearing;
    }

    /**
     * Heading from the second-to-last fix to the last one; 0 with fewer than two fixes.
     */
    public static float calculateHeading(List<Location> locations) {
        return locations != null && !locations.isEmpty() ? locations.size() >= 2 ? calculateHeading(locations.get(locations.size() - 2), QMapUtils.getLatLngFromLocation(locations.get(locations.size() - 1))) : 0 : 0;
    }

    /**
     * SphericalUtil.computeHeading returns degrees clockwise from north in the range [-180, 180),
     * so the result can be negative; a null argument gives 0.
     */
    public static float calculateHeading(Location startLocation, LatLng endLatLng) {

        if( startLocation == null || endLatLng == null )
            return 0;

        LatLng startLatLng = QMapUtils.getLatLngFromLocation(startLocation);
        double heading = SphericalUtil.computeHeading(startLatLng, endLatLng);
        return (float) heading;
    }

    /**
     * Sorts the given list in place, nearest first, and returns the same list object. Each
     * comparison recomputes both distances, so the point must not change during the sort.
     */
    public static List<POI> orderPOIListByDistanceFromPoint(List<POI> list, final LatLng point) {
        Collections.sort(list, new Comparator<POI>() {

            @Override
            public int compare(POI lhs, POI rhs) {
                float dist1 = distancePOI2point(lhs, point);
                float dist2 = distancePOI2point(rhs, point);
                return (dist1 > dist2) ? 1 : ((dist1 == dist2) ? 0 : -1);
            }

        });

        return list;
    }

    /**
     * Copies the PuntoBlu entries, which are POIs, into a new list typed as POI; it never returns
     * null.
     */
    public static List<POI> getPOIListFromBluPoint(List<PuntoBlu> list) {
        List<POI> tmpList = null;
        if(list != null && !list.isEmpty()) {
            tmpList = new ArrayList<>();
            tmpList.addAll(list);

        } else {
            tmpList = new ArrayList<>(0);
        }
        return tmpList;
    }

    /**
     * Converts each fix to a CooPoint while holding the source list's lock, so concurrent writers
     * that synchronize on that list wait; a null list gives an empty list.
     */
    public static List<CooInjectorBean.CooPoint> getCooPointListFromLocationList(List<Location> locationList) {
        List<CooInjectorBean.CooPoint> cooPointList;

        if(locationList == null)
            cooPointList = new ArrayList<>();
        else {
            cooPointList = new ArrayList<>(locationList.size());

            synchronized (locationList) {
                synchronized (cooPointList) {
                    for(Location loc : locationList)
                        cooPointList.add(new CooInjectorBean.CooPoint(loc));
                }
            }
        }

        return cooPointList;
    }

    /**
     * LatLng version of getCooPointListFromLocationList, under the same locking rule.
     */
    public static List<CooInjectorBean.CooPoint> getCooPointListFromLatLngList(List<LatLng> latLngList) {
        List<CooInjectorBean.CooPoint> cooPointList;

        if(latLngList == null)
            cooPointList = new ArrayList<>();
        else {
            cooPointList = new ArrayList<>(latLngList.size());

            synchronized (latLngList) {
                for(LatLng latLng : latLngList)
                    cooPointList.add(new CooInjectorBean.CooPoint(latLng));
            }
        }

        return cooPointList;
    }

    public static LatLng getLatLngFromCooPoint(CooInjectorBean.CooPoint cp) {
        return new LatLng(cp.lat, cp.lng);
    }

    /**
     * Reverse conversion, locking the source collection while iterating; null gives an empty list.
     */
    public static List<LatLng> getLatLngListFromCooPointList(Collection<CooInjectorBean.CooPoint> cooPointList) {
        List<LatLng> latLngList;

        if(cooPointList == null)
            latLngList = new ArrayList<>();
        else {
            latLngList = new ArrayList<>(cooPointList.size());

            synchronized (cooPointList) {

                for(CooInjectorBean.CooPoint cp : cooPointList)
                    latLngList.add(QMapUtils.getLatLngFromCooPoint(cp));
            }
        }

        return latLngList;
    }

    /**
     * Start distance plus the distance covered at the camera's speed limit during timeDiff
     * milliseconds. timeDiff / 1000 is integer division, so partial seconds are dropped, and
     * dividing by 3.6 turns km/h into m/s. Example: start 100, timeDiff 2500 ms, limit 130 gives
     * 100 + 2 × 36.11 = 172.2.
     */
    public static float getAutoveloxWarningDistance(AutoveloxBean autoveloxBean, float startDistance, long timeDiff) {
        return  (float) (startDistance + (timeDiff / 1000) * (autoveloxBean.getSpeedLimit() / 3.6));
    }

    /**
     * The POI's complex id becomes the Location provider name, which ties the built location to
     * its POI.
     */
    public static Location getFakeLocationFromPOI(POI poi) {
        Location fakeSpeedometerLocation = new Location(poi.getComplexId());
        fakeSpeedometerLocation.setLatitude(poi.getLat());
        fakeSpeedometerLocation.setLongitude(poi.getLon());
        return fakeSpeedometerLocation;
    }

    /**
     * True when the direction from the last fix to the camera is within half of angleRange of the
     * current heading. Both headings lie in [-180, 180), so the gap lies in [0, 360) and a gap
     * near 360 also means "ahead". Example: angleRange 60 accepts gaps below 30 or above 330.
     */
    public static boolean isAutoveloxInFront(List<Location> locations, AutoveloxBean autoveloxBean, float angleRange) {
        boolean angleOK = false;
        if(!ListUtils.isEmpty(locations) && locations.size() >= 2) {
            Location lastLocation = locations.get(locations.size() - 1);
            float anglePrevLastLoc = calculateHeading(locations);
            Utils.d(TAG, "isAutoveloxInFront - last location heading: " + anglePrevLastLoc);
            float gap = Math.abs(anglePrevLastLoc - calculateHeading(lastLocation, getLatLngFromPOI(autoveloxBean)));
            Utils.d(TAG, "isAutoveloxInFront - relative heading: " + gap);
            if(gap < angleRange/2 || gap > (360 - angleRange/2))
                angleOK = true;
        }
        return angleOK;
    }

    public static boolean isAutoveloxBack(List<Location> locations, AutoveloxBean autoveloxBean, float angleRange) {
        boolean angleOK = false;
        if(!ListUtils.isEmpty(locations) && locations.size() >= 2) {
            Location lastLocation = locations.get(locations.size() - 1);
            float anglePrevLastLoc = calculateHeading(locations);
            Utils.d(TAG, "isAutoveloxBack - last location bearing: " + anglePrevLastLoc);
            float gap = Math.abs(anglePrevLastLoc - calculateHeading(lastLocation, QMapUtils.getLatLngFromPOI(autoveloxBean)));
            // Folds the gap into [0, 180] so that, for example, a heading of 170 and a camera
            // direction of -170 give 20 rather than 340.
            if (gap > 180)
                gap = 360 - gap;
            Utils.d(TAG, "isAutoveloxBack - relative bearing: " + anglePrevLastLoc);
            // The camera counts as behind only when the folded gap is larger than the whole
            // angleRange, not half of it as in isAutoveloxInFront.
            if(gap > angleRange )
                angleOK = true;
        }
        return angleOK;
    }

    /**
     * Treats the tutor as traversed when the bounding box of the last two fixes and a box of the
     * given range around the tutor contain each other or intersect, as decided by BoundsUtils;
     * fewer than two fixes gives false.
     */
    public static boolean isTutorTraversed(List<Location> locations, TutorBean tutor, float range) {
        boolean traversed = false;
        if(locations != null && locations.size() >= 2) {
            LatLngBounds itineraryBounds = BoundsUtils.createBounds(QMapUtils.getLatLngFromLocation(locations.get(locations.size() - 1)), QMapUtils.getLatLngFromLocation(locations.get(locations.size() - 2)));
            LatLngBounds centroidBounds = BoundsUtils.createBoundsWithCenterAndLatLngDistance(QMapUtils.getLatLngFromPOI(tutor), range);
            traversed = BoundsUtils.contains(itineraryBounds, centroidBounds) || BoundsUtils.contains(centroidBounds, itineraryBounds) || BoundsUtils.intersects(itineraryBounds, centroidBounds);
        }
        return traversed;
    }

    public static boolean isPOITraversed(LatLngBounds locationBounds, POI poi) {
        boolean traversed = false;
        if(locationBounds != null && poi != null) {
            // The box around the POI depends on its type: 500 for service areas, 150 for tutors
            // and 50 for everything else.
            float defaultRange = 50;
            if("service_area".equals(poi.getType()))
                defaultRange = 500;
            else if(QMapUtils.isTutor(poi))
                defaultRange = 150;
            LatLngBounds centroidBounds = BoundsUtils.createBoundsWithCenterAndLatLngDistance(QMapUtils.getLatLngFromPOI(poi), defaultRange);
            traversed = BoundsUtils.contains(locationBounds, centroidBounds) || BoundsUtils.contains(centroidBounds, locationBounds) || BoundsUtils.intersects(locationBounds, centroidBounds);
        }
        return traversed;
    }

    /**
     * The type checks below compare exact strings and call getType on the POI, so a null POI is
     * not accepted.
     */
    public static boolean isAutovelox(POI poi) {
        return "autovelox".equals(poi.getType()) || "autovelox_fisso".equals(poi.getType());
    }

    public static boolean isBluPoint(POI poi) {
        return "Standard".equals(poi.getType()) || "Express".equals(poi.getType()) || "Mixed".equals(poi.getType());
    }

    public static boolean isAlertEvent(POI poi) {
        return "event".equals(poi.getType()) || "alert".equals(poi.getType());
    }

    public static boolean isTutor(POI poi) {
        return "tutor".equals(poi.getType());
    }

    public static boolean isWarningPOI(POI poi) {
        return isAutovelox(poi) || isTutor(poi);
    }

    /**
     * Keeps everything except speed cameras and tutors, in order, in a new LinkedList; the input
     * must not be null.
     */
    public static List<POI> filterNoWarningPOI(List<POI> poiList) {
        List<POI> tmpList = new LinkedList<>();
        for(POI poi : poiList)
            if(!isWarningPOI(poi))
                tmpList.add(poi);
        return tmpList;
    }
    /**
     * Keeps only "event" and "alert" POIs, in order, in a new LinkedList.
     */
    public static List<POI> filterAlertEventPOI(List<POI> poiList) {
        List<POI> tmpList = new LinkedList<>();
        for(POI poi : poiList)
            if(isAlertEvent(poi))
                tmpList.add(poi);
        return tmpList;
    }

    /**
     * Builds a one-line debug text of the fix; the keys are unquoted, so the output is not strict
     * JSON.
     */
    public static String getJSONString(Location location) {
        return "loc: {lat:" + location.getLatitude() + ", lon:" +  location.getLongitude() + ", accuracy:" +  location.getAccuracy() + ", bearing:" +   location.getBearing() +  ", speed:" + location.getSpeed() + "}";
    }

    /**
     * True when the position lies inside the box spanned by the two locations as built by
     * BoundsUtils.createBounds.
     */
    public static boolean hasCrossedPlace(LatLng position, LatLng location1, LatLng location2) {
        return BoundsUtils.createBounds(location1, location2).contains(position);
    }

    /**
     * Returns the POIs passed near the recent fixes: one box is built from the fixes, and each POI
     * is tested against it with isPOITraversed. A null POI list or a null box gives an empty list.
     */
    public static List<POI> getTraversedPOIList(List<POI> poiList, List<Location> locations) {
        List<POI> tmpList = new LinkedList<POI>();
        if(poiList != null) {
            LatLngBounds locationBounds = BoundsUtils.createLastLocationsBounds(locations);
            if( locationBounds != null ) {
                synchronized (poiList) {
                    for(POI poi : poiList) {
                        if(isPOITraversed( locationBounds, poi ))
                            tmpList.add(poi);
                    }
                }
            }
        }
        return tmpList;
    }

    /**
     * Builds the service list shown in pairs: any "Carburanti" entries are dropped, duplicates (by
     * equals) are removed, a fresh "Carburanti" entry is put first, and the entries are grouped
     * two at a time. Example: [A, Carburanti, B, A] becomes [A, B], then [Carburanti, A, B], then
     * pairs (Carburanti, A) and (B, null). A null detail gives a single pair (Carburanti, null).
     */
    public static List<Pair<ServiziBrandBean, ServiziBrandBean>> getPairedServiziBrandListNormalized(ServiceAreaDetailBean serviceAreaDetail) {
       List<ServiziBrandBean> unorderedServiziBrandList = new LinkedList<>();
        if(serviceAreaDetail != null) {
            for(ServiziBrandBean sbb : serviceAreaDetail.getServiziBrand()) {
                if("Carburanti".equals(sbb.getType()))
                    continue;
                if(!unorderedServiziBrandList.contains(sbb))
                    unorderedServiziBrandList.add(sbb);
            }
        }

		/*
		 * Aggiungo l'oggetto Servizi col tipo specifico "Carburanti" in testa alla lista
		 */
        ServiziBrandBean carburanti = new ServiziBrandBean("Carburanti", null, null, 0);
        unorderedServiziBrandList.add(0, carburanti);


        List<Pair<ServiziBrandBean, ServiziBrandBean>> orderedList = new ArrayList<>();
        // An odd count leaves a last pair with null as its second element.
        for(int i = 0; i < unorderedServiziBrandList.size(); i+=2) {
            if(i + 1 < unorderedServiziBrandList.size())
                orderedList.add(new Pair<>(unorderedServiziBrandList.get(i), unorderedServiziBrandList.get(i+1)));
            else
                orderedList.add(new Pair<>(unorderedServiziBrandList.get(i), null));
        }

        return orderedList;
    }

    /**
     * Maps each itinerary listed by the step to its ordered steps, taken from the full info;
     * itineraries with fewer than two resolved steps are left out. The step's own itinerary list
     * must not be null for the first test.
     */
    public static Map<WonderfulCountryItinerary, List<POI>> extractWonderfulCountryItinerary2StepMap(WonderfulCountryStep step, WonderfulCountryInfo wonderfulCountryInfo) {
        Map<WonderfulCountryItinerary, List<POI>> mapItinerary2StepList = new HashMap<>();

        if(!ListUtils.isEmpty(step.getItineraryList()))
        {
            int currNeededItineraries = 0;

            for(WonderfulCountryItinerary it : wonderfulCountryInfo.getItineraryList()) {
                if(step.getItineraryList().contains(it.getId())) {
                    List<POI> wcStepList = extractWonderfulCountryStepList(it, wonderfulCountryInfo);
                    if(wcStepList.size() > 1)
                        mapItinerary2StepList.put(it, wcStepList);
                    ++currNeededItineraries;
                } else
                    continue;

                // Once as many matching itineraries have been seen as the step lists, the
                // remaining itineraries are skipped.
                if(step.getItineraryList().size() == currNeededItineraries)
                    break;
            }
        }

        return mapItinerary2StepList;
    }

    /**
     * Resolves the itinerary's step ids against the info's steps and returns them in the
     * itinerary's order, not in the info's order; ids with no matching step are skipped.
     */
    public static List<POI> extractWonderfulCountryStepList(WonderfulCountryItinerary itinerary, WonderfulCountryInfo wonderfulCountryInfo) {
        Map<String, POI> idStep = new HashMap<>();
        int currNeededSteps = 0;

        // First pass collects the matching steps by id, stopping early once every listed id has
        // been counted.
        for(WonderfulCountryStep s : wonderfulCountryInfo.getStepList()) {
            if(itinerary.getStepList().contains(s.getId())) {
                idStep.put(s.getId(), s);
                ++currNeededSteps;
            } else
                continue;

            if(itinerary.getStepList().size() == currNeededSteps)
                break;
        }

        List<POI> stepList = new ArrayList<>();
        // Second pass walks the itinerary's id list, so the output follows its order and an id
        // listed twice appears twice.
        for(String id   : itinerary.getStepList()) {
            POI p = idStep.get(id);
            if(p != null)
                stepList.add(p);
        }

        return stepList;
    }

    /**
     * Direction from pointB to pointA in degrees, found with atan2 on the raw longitude and
     * latitude differences, so 0 points along growing latitude and 90 along growing longitude.
     * Example: A one degree north and one east of B gives 45. With makeCompleteCircle, values
     * above 180 are mirrored into [0, 180].
     */
    public static float getAngle(LatLng pointA, LatLng pointB, boolean makeCompleteCircle) {
        float result;
        double radiantAngle = Math.atan2(pointA.longitude - pointB.longitude, pointA.latitude - pointB.latitude);

        result = (float) Math.toDegrees(radiantAngle);

        /*
         * If the angle is negative the value is translated to the corresponding positive value
         * (around 360)
         * example: angle -5 becomes angle 345
         */
        if (result < 0)
            result += 360f;

        if (makeCompleteCircle && result > 180f)
            result = 360f - result;

        return result;
    }

    public static float getAngleBetween2Lines(LatLng pointA1, LatLng pointA2, LatLng pointB1, LatLng pointB2, boolean makeCompleteCircle) {

        // vectorial data of the two lines
        float vax = QMapUtils.getAngle(pointA1, pointA2, false);
        float vbx = QMapUtils.getAngle(pointB1, pointB2, false);

        // Difference of the two directions, wrapped into [0, 360). Example: 350 and 10 give 340,
        // which makeCompleteCircle folds to 20.
        float result = vax - vbx;

        if (result < 0)
            result += 360f;

        if (makeCompleteCircle && result > 180f)
            result = 360f - result;

        return result;
    }

    // Angle at vertex1 between the lines towards point and towards vertex2
    public static float getAngleBetween3Vertex(LatLng point, LatLng vertex1, LatLng vertex2, boolean makeCompleteCircle) {
        // Both lines are passed ending at vertex1, so the two angles measure the directions from
        // vertex1 towards point and towards vertex2.
        float result = QMapUtils.getAngleBetween2Lines(point, vertex1, vertex2, vertex1, makeCompleteCircle);

        return result;
    }
}
