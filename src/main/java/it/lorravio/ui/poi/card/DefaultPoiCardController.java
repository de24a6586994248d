/*
 * Picks the card renderer that PoiCardController uses for a point of interest, keyed by its
 * lower-cased super type string. Showing, hiding and wiring the listener all stay in the base
 * class.
 */
package it.lorravio.ui.poi.card;

import org.apache.commons.lang3.StringUtils;

import android.content.Context;
import android.view.ViewGroup;

import it.lorravio.ui.poi.card.renderer.AlertPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.BluePointPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.CameraAdsPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.CameraPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.DefaultPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.GenericPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.RoadPoiCardRenderer;
import it.lorravio.ui.poi.card.renderer.ServiceAreaPoiCardRenderer;
import it.lorravio.ui.support.LorraVioServiceConnector;
import it.obtazo.fragment.base.LorraVioMapFragment;
import it.openreply.qmaplibrary.net.model.abstracts.POI;

public class DefaultPoiCardController extends PoiCardController {

    public DefaultPoiCardController(Context context, ViewGroup container,
                                    LorraVioMapFragment mapFragment, LorraVioServiceConnector mapHelper, String screenName) {
        super(context, container, mapFragment, mapHelper, screenName);
    }

    /**
     * A new renderer is built on each call, which matters because BluePointPoiCardRenderer keeps
     * the views of the card it built in fields.
     */
    @Override
    protected PoiCardRenderer createRenderer(POI poi) {
        PoiCardRenderer renderer;
        // defaultString turns a null super type into an empty string, so toLowerCase cannot throw
        // and a missing type falls to the default branch. Lower-casing makes the match ignore
        // case: "ALERT" and "Alert" both give AlertPoiCardRenderer.
        switch (StringUtils.defaultString(poi.getSuperType()).toLowerCase()) {
            case "alert":
                renderer = new AlertPoiCardRenderer();
                break;
            // Work, event and custom_position points share the plain default card, the same one
            // the default branch builds.
            case "work":
            case "event":
            case "custom_position":
                renderer = new DefaultPoiCardRenderer();
                break;
            // All six road-network types listed here share a single road renderer.
            case "autovelox":
            case "autovelox_fisso":
            case "tutor":
            case "intersection":
            case "tollbooth":
            case "entry_exit":
                renderer = new RoadPoiCardRenderer();
                break;
            case "telecamere":
                renderer = new CameraPoiCardRenderer();
                break;
            case "telecamere_ads":
                renderer = new CameraAdsPoiCardRenderer();
                break;
            case "punto_blu":
                renderer = new BluePointPoiCardRenderer();
                break;
            case "generic_poi":
                renderer = new GenericPoiCardRenderer();
                break;
            case "service_area":
                renderer = new ServiceAreaPoiCardRenderer();
                break;
            // Any unrecognised or empty super type gets the default card, so this method never
            // returns null.
            default:
                renderer = new DefaultPoiCardRenderer();
                break;
        }
        return renderer;
    }

}
