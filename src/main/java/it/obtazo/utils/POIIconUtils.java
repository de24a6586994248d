package it.obtazo.utils;

import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.obtazo.constants.IconResources;
import it.obtazo.internal.constants.G;
import it.obtazo.internal.model.IconResource;
import it.openreply.qmaplibrary.QMapApplication;
import it.openreply.qmaplibrary.constants.LibFlags;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class that resolves IconResources and BitmapDescriptors [Google specific] from a POI object, referring to its type.
 * Further types can be registered with:
 *
 *      POIIconUtils.addGenerator("<your_poi_type>", new IconResourceGenerator() {
 *                  ...
 *           })
 */
public class POIIconUtils {

    private static LruCache<String, BitmapDescriptor> ICON_CACHE_BITMAP_DESCRIPTOR = G.CACHE_BITMAPDESCRIPTOR;

    private static IconResourceGenerator ICON_GENERATOR_DEFAULT = new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_DEFAULT);

    /**
     * These fields must stay above the static block, because static initializers run in textual
     * order and addGenerator would otherwise hit a null map. Type keys are case-sensitive and must
     * equal POI.getType() exactly, as with "Standard". "work" shares the event icons, and both
     * autovelox types share one icon.
     */
    private static Map<String, IconResourceGenerator> type2IconResourceGeneratorMap = new HashMap<>();
    static {
        // Configuring alert type
        addGenerator("alert", new IconResourceGenerator() {
            @Override
            public IconResource get(POI poi) {
                // The dynamic generators choose the icon from the POI type id, so poi must be
                // non-null for these types.
                return AlertIconUtils.getAlertIconResource(poi.getPOITypeId());
            }
        });
        // Configuring event type
        addGenerator("event", new IconResourceGenerator() {
            @Override
            public IconResource get(POI poi) {
                return EventIconUtils.getEventIconResource(poi.getPOITypeId());
            }
        });
        // Configuring work type
        addGenerator("work", new IconResourceGenerator() {
            @Override
            public IconResource get(POI poi) {
                return EventIconUtils.getEventIconResource(poi.getPOITypeId());
            }
        });

        // Configuring service_area type
        addGenerator("service_area", new IconResourceGenerator() {
            @Override
            public IconResource get(POI poi) {
                return ServiceAreaIconUtils.getServiceAreaIconResource(poi.getPOITypeId());
            }
        });

        // Configuring custom position type
        addGenerator("custom_position", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_LOCAL));
        // Configuring autovelox position type
        addGenerator("autovelox", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_AUTOVELOX));
        // Configuring autovelox_fisso position type
        addGenerator("autovelox_fisso", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_AUTOVELOX));
        // Configuring tutor position type
        addGenerator("tutor", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_TUTOR));
        // Configuring telecamere position type
        addGenerator("telecamere", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_WEBCAM));
        // Configuring telecamere_ads position type
        addGenerator("telecamere_ads", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_WEBCAM_ADS));
        // Configuring entry_exit position type
        addGenerator("entry_exit", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_ENTRY_EXIT));
        // Configuring intersection position type
        addGenerator("intersection", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_INTERSECTION));
        // Configuring Standard position type
        addGenerator("Standard", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_BLU_POINT));
        // Configuring Express position type
        addGenerator("Express", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_BLU_POINT_EXPRESS));
        // Configuring Mixed position type
        addGenerator("Mixed", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_BLU_POINT_MIXED));
        // Configuring tollbooth position type
        addGenerator("tollbooth", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_CASELLO));
        // Configuring wonderful_country position type
        addGenerator("wonderful_country", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_WONDERFUL_COUNTRY));
        // Configuring generic_poi position type
        addGenerator("generic_poi", new SimpleIconResourceGenerator(IconResources.ICON_RESOURCE_DEFAULT));
    }

    /**
     * Adds a generator for the specified poi type
     * @param type The POI type (call POI.getType to retrieve it)
     * @param generator The {@link it.obtazo.utils.POIIconUtils.IconResourceGenerator}
     */
    public static void addGenerator(String type, IconResourceGenerator generator) {
        // A later registration for the same type replaces the earlier one, built-in types
        // included.
        type2IconResourceGeneratorMap.put(type, generator);
    }

    /**
     * Retrieves an {@link it.obtazo.utils.POIIconUtils.IconResourceGenerator} for the specified POI type id
     * @param type id
     * @return The registered generator or if not found a default one
     */
    public static IconResourceGenerator getGenerator(String type) {
        // A null or unknown type falls back to the default icon instead of failing.
        IconResourceGenerator gen = type2IconResourceGeneratorMap.get(type);
        if(gen==null) {
            gen = ICON_GENERATOR_DEFAULT;
        }
        return gen;
    }

    /**
     * Retrieves the IconResource for the given POI, based on its type
     *
     * @param mPOI The object representing a concrete POI
     * @return IconResource a reference resource(s)
     */
    public static IconResource getPOIIconResource(POI mPOI) {
        // mPOI must be non-null, since its type is read here.
        return getPOIIconResource(mPOI.getType(), mPOI);
    }

    /**
     * See also {@link it.obtazo.utils.POIIconUtils#getPOIIconResource(POI)}
     *
     * @param type The type of POI {@link POI#getType()}
     */
    public static IconResource getPOIIconResource(String type, POI mPOI) {

        return getGenerator(type).get(mPOI);

    }

    /**
     * synchronized makes the get-then-put pair atomic across callers of this method, so a missing
     * key is built only once.
     */
    public static synchronized BitmapDescriptor extractBitmapDescriptor(int iconResource, POI poi) {
        BitmapDescriptor ret = null;
        // With FIX_MARKER_IMAGES, each POI gets its own entry, keyed by its complex id together
        // with the resource id, and its own descriptor from a freshly decoded bitmap. Otherwise
        // all POIs share one descriptor per resource.
        String key = LibFlags.FIX_MARKER_IMAGES ? poi.getComplexId() + iconResource : iconResource + "";
        ret = ICON_CACHE_BITMAP_DESCRIPTOR.get(key);
        if(ret==null) { // create it
            if(LibFlags.FIX_MARKER_IMAGES) {
                ret = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(QMapApplication.context().getResources(), iconResource));
            }else{
                ret = BitmapDescriptorFactory.fromResource(iconResource);
            }
            // The LRU cache may evict entries, in which case the descriptor is rebuilt on the next
            // call.
            ICON_CACHE_BITMAP_DESCRIPTOR.put(key, ret);

        }
        return ret;
    }

    /**
     * Returns the same IconResource for every POI and ignores the argument, so null is accepted.
     */
    public static class SimpleIconResourceGenerator implements IconResourceGenerator {

        private final IconResource iconResource;

        public SimpleIconResourceGenerator(IconResource iconResource) {
            this.iconResource = iconResource;
        }

        @Override
        public IconResource get(POI poi) {
            return iconResource;
        }
    }

    /**
     * Maps a POI to its icon set. Implementations are registered per type through addGenerator.
     */
    public static interface IconResourceGenerator {
        IconResource get(POI poi);
    }


}
