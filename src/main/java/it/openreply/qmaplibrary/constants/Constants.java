/*
 * Holds shared configuration for the map library: build flags, zoom limits, intervals, POI type
 * strings, the Italy bounding box, location update settings and server endpoints. Most values are
 * compile-time constants. The endpoint URLs are mutable statics built by initUrls from a base
 * address. The static initializer calls initUrls once with a default, so those URLs are non-null
 * from first use of the class, and a later initUrls call replaces them together. Nested enums map
 * route and keepalive status codes to names and offer an is() comparison helper.
 */
package it.openreply.qmaplibrary.constants;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

@SuppressWarnings("deprecation")
public abstract class Constants {

    // GENERALI
    public static final boolean DEBUG = !"release".equals("release");
    /**
     * Because "release".equals("release") is true, DEBUG is false, so this flag is also false and
     * FINALIZED is true.
     */
    public static final boolean TRAVEL_LOG_ENABLE = DEBUG;
    public static final boolean FINALIZED = !DEBUG;
    public static final int ZOOM_MIN = 6;
    public static final int ZOOM_MAX = 17;
    /**
     * Both test flags are ANDed with the literal false, so they stay false whatever DEBUG holds.
     */
    public static final boolean TEST_GOOGLE_MAPS_TILES_ENABLED = false && DEBUG;
    public static final boolean TRAFFIC_TILES_TEST_ENABLED = false && DEBUG;
    public static final boolean TILES_DPI_RECOGNITION_ENABLED = true;

    // TRAFFICO
    public static final long TRAFFIC_REFRESH_INTERVAL = 3 * 60 * 1000;
    /**
     * Traffic levels are plain ints that rise with severity: slow 1, congested 2, blocked 3.
     */
    public static final int TRAFFIC_SLOW = 1;
    public static final int TRAFFIC_CONGESTED = 2;
    public static final int TRAFFIC_BLOCKED = 3;

    // POI
    public static final double MAP_CLUSTER_SIZE = 180d;
    public static final int ZOOM_POI_REDIRECT = 13;
    public static final int ZOOM_NO_CLUSTER = 16;
    public static final int ZOOM_MAX_CLUSTER = 15;
    /**
     * 5 * 60 * 1000 evaluates to 300000, and the next line's 6 * 1000 to 6000. Both int products
     * fit easily before widening to long, as does the traffic interval's 180000.
     */
    public static final long POI_TIME_INTERVAL = 5 * 60 * 1000;
    public static final long POI_FAULT_INTERVAL = 6 * 1000;
    public static final int REMOTE_SUCCESS = 0;
    /**
     * LatLng takes latitude first, so the corners are southwest at latitude 36.47, longitude 6.5
     * and northeast at latitude 47.21, longitude 18.61.
     */
    public static final LatLngBounds ITALY_BOUNDS = new LatLngBounds(new LatLng(36.47, 6.5), new LatLng(47.21, 18.61));
    public static final LatLng POSITION_DEFAULT = new LatLng(41.9100711, 12.5359979); // roma
    /**
     * Both strings put longitude before latitude and are built from the ITALY_BOUNDS corners. This
     * one uses the southwest corner, giving "6.5,36.47", and the next uses the northeast corner,
     * giving "18.61,47.21".
     */
    public static final String ALL_POI_SOUTH_EAST = ITALY_BOUNDS.southwest.longitude + "," + ITALY_BOUNDS.southwest.latitude;
    public static final String ALL_POI_NORTH_WEST = ITALY_BOUNDS.northeast.longitude + "," + ITALY_BOUNDS.northeast.latitude;
    /**
     * Kept as a string like the two corner strings above rather than as an int.
     */
    public static final String ALL_POI_ZOOM = "16";

    // TUTTI I TIPI DI POI
    public static final String POI_TYPE_AUTOVELOX = "autovelox";
    public static final String POI_TYPE_AUTOVELOX_FIXED = "autovelox_fisso";
    public static final String POI_TYPE_TUTOR = "tutor";
    public static final String POI_TYPE_CUSTOM_POSITION = "custom_position";
    public static final String POI_TYPE_TOLLBOOTH = "tollbooth";
    public static final String POI_TYPE_SERVICE_AREA = "service_area";
    public static final String POI_TYPE_INTERSECTION = "intersection";
    public static final String POI_TYPE_ENTRY_EXIT = "entry_exit";
    public static final String POI_TYPE_ALERT = "alert";
    public static final String POI_TYPE_EVENT = "event";
    public static final String POI_TYPE_LOCAL = "local";
    public static final String POI_TYPE_WORK = "work";
    public static final String POI_TYPE_WONDERFUL_COUNTRY = "wonderful_country";
    public static final String POI_TYPE_PUNTI_BLU = "punti_blu";
    public static final String POI_TYPE_WEBCAM = "telecamere";
    public static final String POI_TYPE_WEBCAM_ADS = "telecamere_ads";
    public static final String POI_TYPE_WEBCAM_ADS_ITEM = "telecamere_ads_item";
    public static final String POI_GENERIC_TYPE_CAVALCAVIA = "cavalcavia";

    // ALCUNI SUPERTYPE DI POI
    public static final String POI_SUPERTYPE_DYNAMIC_GENERIC_POI = "dynamic_generic_poi";
    public static final String POI_SUPERTYPE_BLUE_POINT = "punto_blu";
    public static final String POI_SUPERTYPE_GENERIC_POI = "generic_poi";

    public static final String COMMON_TYPE_DYNAMIC_POI = "event_alert";
    public static final String COMMON_TYPE_COMFORT = "comfort";


    // STRADE BIANCHE/BLUWAY
    public static final String POI_TYPE_BLUE_POINT_STANDARD = "Standard";
    public static final String POI_TYPE_BLUE_POINT_EXPRESS = "Express";
    public static final String POI_TYPE_BLUE_POINT_MIXED = "Mixed";

    // DOWNLOAD
    public static final int MAX_SPEED_VARIATION_PERCENTAGE_ADMITTED = 30;
    public static final int MAX_LOCATIONS_TO_PERFORM_KEEPALIVE = 15;
    public static final int MAX_CONSIDERED_LOCATION_TO_CALCULATE_CUSTOM_SPEED = 4;
    /**
     * 10 * 1000 gives 10000, stored as a float here and as a long on the next line.
     */
    public static final float MAX_METERS_TO_ANIMATE = 10 * 1000;
    public static final long STRATEGY_VISUAL_CONE_MAX_DISTANCE = 10 * 1000;
    public static final int MIN_LOCATION_TO_PERMIT_KEEP_ALIVE = 4;
    public static final String SOS_ROAD = "sos_road";

    // FILTRI
    public static final String SERVICE_AREA_FILTER_CARBURANTI = "Carburanti";

    // LOCATION
    public static final int GPS_MIN_ACCURACY = 80;

    // BWA
    public static final long MIN_TIME_INTERVAL_SEC = 60;
    public static final String URL_WEBCAM_LIST = "http://www2.highway-info.example/BWA/lorravio/getTelecamereContainerList?cAmb=BAU";
    public static final String URL_PUNTI_BLU_LIST = "https://www2.highway-info.example/BWA/lorravio/getPuntiBlu";
    /**
     * The %s is a format placeholder that takes the station id.
     */
    @Deprecated
    public static final String URL_FUEL_PRICE = "https://www2.highway-info.example/BWA/lorravio/getStation?id=%s";
    // Location settings
    public static final long LOCATION_UPDATE_INTERVAL = 2000;
    public static final long LOCATION_UPDATE_FASTEST_INTERVAL = 2000;
    public static final float LOCATION_UPDATE_DISTANCE = 0;
    public static final int MY_LOCATION_MARKER_FRAME_RATE = 80;
    public static final String TELECAMERE_DETAIL_TYPE_IMAGES = "images";
    public static final String TELECAMERE_DETAIL_TYPE_VIDEO = "video";
    public static final String TELECAMERE_DETAIL_TYPE_FRAMES = "frames";
    /**
     * Not final: initUrls assigns these, except URL_POI_CONFIG, which QMapApplication sets from the
     * poi_config_url resource.
     */
    public static String URL_SERVER_NEW_API;
    public static String URL_GET_POI;
    public static String URL_ROUTE_CREATE;
    public static String URL_ROUTE_LOAD;
    public static String URL_ROUTE_SAVE;
    public static String URL_ROUTE_DELETE;
    public static String URL_ROUTE_CREATEGPX;
    public static String URL_TRACK_GPS;
    public static String URL_KEEPALIVE;
    public static String URL_TRAVEL_TIME;
    public static String URL_MONITOR_LIST;
    public static String URL_POST_INIT_PUSH;
    public static String URL_POST_INSERT_REMINDER;
    public static String URL_POST_UPDATE_REMINDER;
    public static String URL_POST_DELETE_REMINDER;
    public static String URL_GET_REMINDER_LIST;
    public static String URL_POI_CONFIG;
    public static String URL_POST_UPDATE_TOKEN;
    public static String URL_GET_RESET_TOKEN;

    static {
        // Runs once at class initialization, before any field of Constants is read, so the URL
        // fields hold these defaults until initUrls is called again.
        initUrls("http://traffic-dev.mobile.example/");
    }

    /**
     * Assigns every URL field except URL_POI_CONFIG from serverUrl by plain concatenation, with no
     * separator handling, so a base ending in "/" yields "//" before each path. Entries containing
     * %s are format patterns whose arguments fill the placeholders in order. URL_MONITOR_LIST,
     * URL_POST_UPDATE_REMINDER and URL_GET_REMINDER_LIST take two arguments, and the others with
     * %s take one.
     */
    public static void initUrls(String serverUrl) {
        URL_SERVER_NEW_API = serverUrl;
        URL_GET_POI = URL_SERVER_NEW_API + "/pois";
        URL_ROUTE_CREATE = URL_SERVER_NEW_API + "/path/create";
        URL_ROUTE_LOAD = URL_SERVER_NEW_API + "/path/load/%s";
        URL_ROUTE_SAVE = URL_SERVER_NEW_API + "/path/save/%s";
        URL_ROUTE_DELETE = URL_SERVER_NEW_API + "/path/delete/%s";
        URL_ROUTE_CREATEGPX = URL_SERVER_NEW_API + "/path/creategpx";
        URL_TRACK_GPS = URL_SERVER_NEW_API + "/gps";
        URL_KEEPALIVE = URL_SERVER_NEW_API + "/keepalive";
        URL_TRAVEL_TIME = URL_SERVER_NEW_API + "/path/traveltime/%s";
        URL_MONITOR_LIST = URL_SERVER_NEW_API + "/reminder/monitorlist/%s/%s";
        URL_POST_INIT_PUSH = URL_SERVER_NEW_API + "/reminder/init/%s";
        URL_POST_INSERT_REMINDER = URL_SERVER_NEW_API + "/reminder/add/%s";
        URL_POST_UPDATE_REMINDER = URL_SERVER_NEW_API + "/reminder/update/%s/%s";
        URL_POST_DELETE_REMINDER = URL_SERVER_NEW_API + "/reminder/delete/%s";
        URL_GET_REMINDER_LIST = URL_SERVER_NEW_API + "/reminder/list/%s/%s";
        URL_POST_UPDATE_TOKEN = URL_SERVER_NEW_API + "/reminder/token/update/%s";
        URL_GET_RESET_TOKEN = URL_SERVER_NEW_API + "/reminder/reset/%s";
    }

    /**
     * Pairs each route mode with the exact text that is() compares against.
     */
    public enum ROUTE_TYPE {

        ROUTING("ROUTING"),
        MATCHING("MATCHING");

        public String type;

        ROUTE_TYPE(String type) {
            this.type = type;
        }

        /**
         * Exact, case-sensitive String.equals match, so null or "routing" returns false.
         */
        public boolean is(String type) {
            return this.type.equals(type);
        }
    }

    /**
     * Codes 0 to 5 and 202 to 210 are all distinct, so an int matches at most one constant through
     * is(). There is no reverse lookup from code to constant, so callers test constants one by
     * one.
     */
    public enum ROUTE_STATUS {

        SUCCESSFUL(0),
        UNKNOWN_SERVER_ERROR(1),
        INVALID_PARAMETER(2),
        PARAMETER_OUT_OF_RANGE(3),
        REQUIRED_PARAMETER_MISSING(4),
        SERVICE_UNAVAILABLE(5),
        ROUTE_IS_BLOCKED(202),
        DB_CORRUPTED(205),
        DB_IS_NOT_OPEN(206),
        NO_ROUTE(207),
        INVALID_START_POINT(208),
        INVALID_END_POINT(209),
        START_AND_END_POINT_ARE_EQUAL(210);

        public int status;

        ROUTE_STATUS(int status) {
            this.status = status;
        }

        /**
         * Plain int equality, so any code not listed above matches no constant.
         */
        public boolean is(int status) {
            return this.status == status;
        }
    }

    /**
     * Codes 200, 204 and 207 each map to exactly one constant, and is() compares them by value.
     */
    public enum KEEPALIVE_STATUS {

        SUCCESSFUL(200),
        IS_NOT_ON_PATH(204),
        FAILED(207);


        public int status;

        KEEPALIVE_STATUS(int status) {
            this.status = status;
        }

        public boolean is(int status) {
            return this.status == status;
        }
    }

    public static final String GEOCODING_ADDRESS_COMPONENT_ROUTE = "route";
    public static final String GEOCODING_ADDRESS_COMPONENT_LOCALITY = "locality";
    public static final String GEOCODING_ADDRESS_COMPONENT_ADMINISTRATIVE = "administrative_area_level_3";
    public static final String GEOCODING_ADDRESS_COMPONENT_STREET_NUMBER = "street_number";
    /**
     * Status strings, kept apart from the component type names on the lines above.
     */
    public static final String GEOCODING_ZERO_RESULTS = "ZERO_RESULTS";
    public static final String GEOCODING_OK = "OK";

}
