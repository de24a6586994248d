/*
 * Groups the marker icon sets used on the map, each an IconResource built from five drawable ids,
 * plus a single fallback drawable in ICON_NO_POI. LorraVioMapFragment reads the chosen set's
 * bigResId, smallResId, bigSelectedResId or smallSelectedResId, depending on its large-marker flag
 * and on whether the marker is selected. Every set follows the same pattern: one marker drawable
 * in the first and third positions, another in the second and fourth, and a stand-alone drawable
 * last.
 */
package it.obtazo.constants;

import it.obtazo.R;
import it.obtazo.internal.model.IconResource;

/**
 * Holds only static members, so each IconResource below is a single instance built when the class
 * loads and shared by every caller that uses it.
 */
public class IconResources {

    /**
     * Unlike the sets below this is a single drawable id, not an IconResource, and it is not
     * final, so any code can reassign it at runtime.
     */
    public static int ICON_NO_POI = R.drawable.etn_170;

    /**
     * Default icon set
     */
    public static final IconResource ICON_RESOURCE_DEFAULT = new IconResource(R.drawable.neu_marker_34,
                R.drawable.neu_marker_70,
                R.drawable.neu_marker_34,
                R.drawable.neu_marker_70,
                R.drawable.neu_170);

    /**
     * Icon resource for virtual marker
     */
    public static final IconResource ICON_RESOURCE_LOCAL = new IconResource(R.drawable.vir_marker_34,
            R.drawable.vir_marker_70,
            R.drawable.vir_marker_34,
            R.drawable.vir_marker_70,
            R.drawable.vir_170);

    /**
     * Icon resource for tutor marker
     */
    public static final IconResource ICON_RESOURCE_TUTOR = new IconResource(R.drawable.tut_marker_34,
            R.drawable.tut_marker_70,
            R.drawable.tut_marker_34,
            R.drawable.tut_marker_70,
            R.drawable.tut_170);

    /**
     * Icon resource for autovelox marker
     */
    public static final IconResource ICON_RESOURCE_AUTOVELOX = new IconResource(R.drawable.avx_marker_34,
            R.drawable.avx_marker_70,
            R.drawable.avx_marker_34,
            R.drawable.avx_marker_70,
            R.drawable.avx_170);

    /**
     * Icon resource for the webcam marker
     */
    public static final IconResource ICON_RESOURCE_WEBCAM = new IconResource(R.drawable.tel_marker_34,
            R.drawable.tel_marker_70,
            R.drawable.tel_marker_34,
            R.drawable.tel_marker_70,
            R.drawable.tel_170);

    /**
     * Icon resource for the advise webcam marker
     */
    public static final IconResource ICON_RESOURCE_WEBCAM_ADS = new IconResource(R.drawable.tas_marker_34,
            R.drawable.tas_marker_70,
            R.drawable.tas_marker_34,
            R.drawable.tas_marker_70,
            R.drawable.tas_170);

    /**
     * Icon resource for controlled area
     */
    public static final IconResource ICON_RESOURCE_ENTRY_EXIT = new IconResource(R.drawable.pru_marker_34,
            R.drawable.pru_marker_70,
            R.drawable.pru_marker_34,
            R.drawable.pru_marker_70,
            R.drawable.pru_170);

    /**
     * Reuses the same pru drawables as ICON_RESOURCE_ENTRY_EXIT, so intersection markers and
     * controlled-area markers look identical on the map.
     */
    public static final IconResource ICON_RESOURCE_INTERSECTION = new IconResource(R.drawable.pru_marker_34,
            R.drawable.pru_marker_70,
            R.drawable.pru_marker_34,
            R.drawable.pru_marker_70,
            R.drawable.pru_170);

    /**
     * Icon resource for BluPoint (point of collection)
     */
    public static final IconResource ICON_RESOURCE_BLU_POINT = new IconResource(R.drawable.pb1_marker_34,
            R.drawable.pb1_marker_70,
            R.drawable.pb1_marker_34,
            R.drawable.pb1_marker_70,
            R.drawable.pb1_170);

    /**
     * Icon resource for BluPoint express (point of collection)
     */
    public static final IconResource ICON_RESOURCE_BLU_POINT_EXPRESS = new IconResource(R.drawable.pb2_marker_34,
            R.drawable.pb2_marker_70,
            R.drawable.pb2_marker_34,
            R.drawable.pb2_marker_70,
            R.drawable.pb2_170);

    /**
     * Icon resource for BluPoint mixed (point of collection)
     */
    public static final IconResource ICON_RESOURCE_BLU_POINT_MIXED = new IconResource(R.drawable.pb3_marker_34,
            R.drawable.pb3_marker_70,
            R.drawable.pb3_marker_34,
            R.drawable.pb3_marker_70,
            R.drawable.pb3_170);

    /**
     * Built the same way as the other sets, from the cas drawables.
     */
    public static final IconResource ICON_RESOURCE_CASELLO = new IconResource(R.drawable.cas_marker_34,
            R.drawable.cas_marker_70,
            R.drawable.cas_marker_34,
            R.drawable.cas_marker_70,
            R.drawable.cas_170);

    /**
     * Icon resource for wonderful country marker
     */
    public static final IconResource ICON_RESOURCE_WONDERFUL_COUNTRY = new IconResource(R.drawable.siupm_marker_34,
            R.drawable.siupm_marker_70,
            R.drawable.siupm_marker_34,
            R.drawable.siupm_marker_70,
            R.drawable.siupm_170);

}
