/*
 * Converts location lookups into the library's Destination model, and getBoundsDimensions measures
 * a map bounding box. Geocoding results and platform Address objects each go through a list
 * method, then a per-item Destination builder, then an address-part builder. Coordinates are
 * stored as strings built by concatenation, and the place id mirrors the display name. The Address
 * path ends in ObtaZoUtils.getDestinationLabel, so it needs that class to load.
 */
package it.obtazo.utils;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.openreply.qmaplibrary.net.model.Destination;
import it.openreply.qmaplibrary.net.model.GeocodingBean;
import it.openreply.qmaplibrary.utils.QMapUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LorraVioMapCoreUtils extends QMapUtils{
    public static final String TAG = LorraVioMapCoreUtils.class.getSimpleName();

    /**
     * A partire dal risultato di un geocoding si ricava una lista di Destinations
     *
     * @param beanRes risultato del geocoding
     * @return  Lista di destinos ottenuta dal risultato del geocoding
     */
    public static List<Destination> getDestinationListFromGeocodingBean(GeocodingBean beanRes) {

        // creo la lista di destinos
        List<Destination> results = new ArrayList<Destination>(beanRes.getResults().size());

        for(GeocodingBean.GeocodingResult ge : beanRes.getResults()) {
            // One Destination per result, in the same order as the results.
            results.add(getDestinationFromGeocodingResult(ge));
        }

        return results;
    }

    public static Destination getDestinationFromGeocodingResult(GeocodingBean.GeocodingResult ge) {
        Destination d = new Destination();

        // The formatted address serves as both place id and display name, so two results with the
        // same address get equal ids.
        d.setPlaceId(ge.getFormattedAddress());
        // Concatenating with "" turns the double into its Java string form, e.g. 45.4642.
        d.setLat("" + ge.getGeometry().getLocation().getLat());
        d.setLon("" + ge.getGeometry().getLocation().getLng());
        d.setDisplayName(ge.getFormattedAddress());
        d.setAddress(getAddressFromGeocodingResult(ge));

        return d;
    }

    public static Destination.Address getAddressFromGeocodingResult(GeocodingBean.GeocodingResult ge) {
        Destination.Address ad = new Destination.Address();

        String city = "";
        String road = "";

        for(GeocodingBean.AddressComponent addr : ge.getAddressComponents()){
            // locality always overwrites city; an empty locality name resets it to "", so a later
            // administrative_area_level_3 can still fill it.
            if("locality".equals(addr.getTypes())){
                city = StringUtils.isEmpty(addr.getLongName()) ? "" : addr.getLongName();
            }else if("administrative_area_level_3".equals(addr.getTypes())){
                // Used only as a fallback while no non-empty locality has been seen.
                if(StringUtils.isEmpty(city)) city = addr.getLongName();
            }else if("route".equals(addr.getTypes())){
                // The route name is placed before whatever road already holds, so a street number
                // seen earlier still ends up after it. Example: street_number "5" then route "Via
                // Roma" gives " 5" and then "Via Roma 5"; the reverse order gives the same text.
                road = (road.isEmpty() ? addr.getLongName() : addr.getLongName() + road);
            }
            else if("street_number".equals(addr.getTypes())){
                // Appends with a leading space, so with no route at all the road keeps that
                // leading space.
                road = road + " " + addr.getLongName();
            }
        }

        ad.setCity(city);
        ad.setRoad(road);
        return ad;
    }

    /**
     * A partire da una lista di indirizzi del geolocator si ricava una lista di Destinations
     *
     * @param beanRes lista di indirizzi
     * @return lista di destinos ottenuta dagli indirizzi
     */
    public static List<Destination> getDestinationListFromGeolocatorAddressList(List<android.location.Address> beanRes) {

        // creo la lista di destinos
        List<Destination> results = new ArrayList<Destination>(beanRes.size());

        for(android.location.Address ge : beanRes) {
            // One Destination per address, in input order.
            results.add(getDestinationFromGeolocatorAddress(ge));
        }
        return results;
    }

    public static Destination getDestinationFromGeolocatorAddress(android.location.Address bean) {
        Destination d = new Destination();

        d.setLat("" + bean.getLatitude());
        d.setLon("" + bean.getLongitude());
        d.setAddress(getAddressFromGeolocatorAddress(bean));
        try {
            // unisco le righe dell'indirizzo separate da virgola
            String disName = "";
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and the
            // display name becomes "".
            for (int i = 0; i <= bean.getMaxAddressLineIndex(); i++) {
                disName += bean.getAddressLine(i);
                if (i != bean.getMaxAddressLineIndex())
                    disName += ", ";
            }

            d.setDisplayName(disName);
        } catch(Exception ex) {}

        // getDestinationLabel builds a label from road, city and country only when the display
        // name is still null. Here that happens only if the join above threw; otherwise the joined
        // lines are kept.
        String displayName = ObtaZoUtils.getDestinationLabel(d);
        d.setDisplayName(displayName);
        // The place id mirrors the final label.
        d.setPlaceId(displayName);
        return d;
    }
    public static Destination.Address getAddressFromGeolocatorAddress(android.location.Address ge) {
        Destination.Address ad = new Destination.Address();

        ad.setCity(StringUtils.defaultString(ge.getLocality()));
        // The first address line serves as the road, and a null line becomes "".
        String road = StringUtils.defaultString(ge.getMaxAddressLineIndex() >= 0 ? ge.getAddressLine(0) : "");
        // A first line equal to the city, ignoring case, is dropped so the city isn't shown twice.
        ad.setRoad(StringUtils.equalsIgnoreCase(ad.getCity(), road) ? "" : road);
        ad.setCountry(StringUtils.defaultString(ge.getCountryName()));
        ad.setCountry_code(StringUtils.defaultString(ge.getCountryCode()));

        return ad;
    }

    /**
     * @return array in cui il primo valore è l'altezza e il secondo la larghezza
     */
    public static float[] getBoundsDimensions(LatLngBounds bounds) {
        float[] ret = new float[2];

        // This corner takes the southwest latitude and the northeast longitude.
        LatLng topLeftLatLng = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
        LatLng bottomRightLatLng = bounds.northeast;
        LatLng bottomLeftLatLng = bounds.southwest;

        // Both points share a longitude, so this distance spans the north-south extent.
        ret[0] = distancePoint2Point(topLeftLatLng,bottomRightLatLng);
        // Both points share a latitude, so this distance spans the east-west extent.
        ret[1] = distancePoint2Point(topLeftLatLng, bottomLeftLatLng);

        return ret;
    }

}
