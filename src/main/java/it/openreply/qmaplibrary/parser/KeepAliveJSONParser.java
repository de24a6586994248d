/*
 * Builds one KeepAliveBean from a keep-alive JSON message. Scalar fields are copied only when
 * present, so absent ones keep the bean's defaults. The "highway" subtree is bound to a Highway.
 * Each entry of "items" is bound to a bean class chosen by its "type" string. A failure to bind
 * the highway or any single item is caught, so the rest of the message is still read, and a bean
 * is always returned.
 */
package it.openreply.qmaplibrary.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.model.AlertBean;
import it.openreply.qmaplibrary.net.model.AutoveloxBean;
import it.openreply.qmaplibrary.net.model.EntryExitBean;
import it.openreply.qmaplibrary.net.model.EventBean;
import it.openreply.qmaplibrary.net.model.Highway;
import it.openreply.qmaplibrary.net.model.IntersectionBean;
import it.openreply.qmaplibrary.net.model.KeepAliveBean;
import it.openreply.qmaplibrary.net.model.ServiceAreaBean;
import it.openreply.qmaplibrary.net.model.ToolboothBean;
import it.openreply.qmaplibrary.net.model.TutorBean;
import it.openreply.qmaplibrary.net.model.WorkBean;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.parser.interfaces.CustomJSONParser;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class KeepAliveJSONParser implements CustomJSONParser<KeepAliveBean> {

    /**
     * The class's simple name, passed as the first argument to each Utils.d call here.
     */
    private static final String TAG = KeepAliveJSONParser.class.getSimpleName();
    /**
     * One mapper is shared by all instances and is created once in the static block.
     */
    protected static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
    }

    public KeepAliveJSONParser() {
    }

    @Override
    public KeepAliveBean parse(JsonNode data) {

        // Created before any field is read, so every branch fills the same instance and even an
        // empty object yields a bean.
        KeepAliveBean kaBean = new KeepAliveBean();

        if (data.has("pathID")) {
            // textValue gives null when the node is not a JSON string, so a numeric pathID such as
            // 42 is stored as null.
            kaBean.setPathId(data.get("pathID").textValue());
        }

        if (data.has("status")) {
            // intValue gives 0 for a non-numeric node, so a text "200" is stored as 0, not 200.
            kaBean.setStatus(data.get("status").intValue());
        }

        if (data.has("status_message")) {
            // asText() stores a text value without its JSON quotes: "ok" is stored as "ok".
            kaBean.setStatusMessage(data.get("status_message").asText());
        }

        if (data.has("origin")) {
            // toString keeps raw JSON: a text origin "A" is stored with its quotes as "\"A\"", and
            // an object stays as its JSON text.
            kaBean.setOrigin(data.get("origin").toString());
        }

        if (data.has("destination")) {
            kaBean.setDestination(data.get("destination").toString());
        }


        if (data.has("remaining_time")) {
            // asLong also converts text, so "120" becomes 120 and non-numeric text becomes 0.
            kaBean.setRemainingTime(data.get("remaining_time").asLong());
        }

        if (data.has("remaining_distance")) {
            // Narrowed to float, so digits beyond about seven significant ones are lost.
            kaBean.setRemainingDistance((float) data.get("remaining_distance").asDouble());
        }

        if (data.has("highway")) {
            try {
                // The subtree is written back to JSON text and read again. On error the bean keeps
                // no highway and parsing goes on.
                kaBean.setHighway(OBJECT_MAPPER.readValue(data.get("highway").toString(), Highway.class));
            } catch (Exception e) {
                Utils.d(TAG, e.getMessage());
            }
        }


        List<POI> poiList = new LinkedList<>();

        // This is null when "items" is absent. That case gets a fresh empty list, so the bean's
        // list is set either way.
        JsonNode poiCompactNodeList = data.get("items");


        if (poiCompactNodeList == null) {
            kaBean.setPoiList(new LinkedList<POI>());
        } else {

            for (JsonNode jsonPOICompact : poiCompactNodeList) {
                POI poi = null;

                // An item without "type" throws here, outside the try block, which fails the whole
                // call.
                String poiType = jsonPOICompact.get("type").textValue();
                Utils.d(TAG, "poiType: " + poiType);

                try {
                    // The literal comes first so that a non-string type, whose textValue is null,
                    // matches no branch and raises no exception.
                    if ("alert".equals(poiType)) {

                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, AlertBean.class);

                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("event".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, EventBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("autovelox".equals(poiType) || "autovelox_fisso".equals(poiType)) {
                        Utils.d(TAG, "jsonPOICompact: " + jsonPOICompact);
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, AutoveloxBean.class);
                        Utils.d(TAG, "poi autovelox: " + poi);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("tutor".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, TutorBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("tollbooth".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, ToolboothBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("service_area".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, ServiceAreaBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("intersection".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, IntersectionBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("entry_exit".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, EntryExitBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    } else if ("work".equals(poiType)) {
                        poi = OBJECT_MAPPER.treeToValue(jsonPOICompact, WorkBean.class);
                        if (poi == null) {
                            poi = null;
                        }
                    }
                    // Types not matched above leave poi null and are dropped, so unknown kinds are
                    // ignored rather than failing the call.
                    if (poi != null) {
                        poiList.add(poi);
                    }
                } catch (Exception e) {
                    // A binding failure drops only this item, and the loop continues with the
                    // next.
                    Utils.d(TAG, e.getMessage());
                }
            }

            // Set after the loop, so the bean holds every item that bound, in input order.
            kaBean.setPoiList(poiList);

            Utils.d(TAG, "KA - poiList size: " + (kaBean.getPoiList() != null ? kaBean.getPoiList().size() : 0));
            // The speed list is read only when a highway was bound; with none, 0 is passed
            // instead.
            Utils.d(TAG, "KA - highway speed size: " + (kaBean.getHighway() != null ? kaBean.getHighway().getSpeedList().size() : 0));

        }

        return kaBean;

    }
}
