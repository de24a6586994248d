/*
 * Turns a JSON tree into a list of GenericPOI objects, keeping only the rows whose "type" passes
 * the filter given to the constructor. The filter list is fixed at construction and only read by
 * each parse call. A row that fails to bind is caught and dropped on its own, so the other rows
 * are still returned.
 */
package it.openreply.qmaplibrary.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.net.model.GenericPOI;
import it.openreply.qmaplibrary.net.model.abstracts.POI;
import it.openreply.qmaplibrary.parser.interfaces.CustomJSONParser;
import it.openreply.qmaplibrary.utils.Utils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link CustomJSONParser} implementation useful to obtain a list of {@link GenericPOI} from a JSON.
 * It expects each {@link POI} row under a "listaObjs" node; if that node is missing, null is returned.
 */
public class GenericPOIParser implements CustomJSONParser<List<POI>> {

    /**
     * One mapper, created once in the static block, is shared by every instance and is not
     * customized here.
     */
    protected static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
    }

    private final List<String> filterList;

    public GenericPOIParser(String... types) {
        // A call with no arguments passes an empty array rather than null, so the list is empty
        // and every row is rejected. Only an explicit null array turns filtering off.
        this.filterList = types != null ? Arrays.asList(types) : null;
    }

    private boolean checkFilters(String s) {
        // A null list accepts any type. Otherwise the match is exact and case-sensitive: a filter
        // of ("adr") accepts "adr" but not "ADR".
        return filterList == null || filterList.contains(s);
    }

    @Override
    public List<POI> parse(final JsonNode data) {

        List<POI> poiList = new LinkedList<>();

        if (data.has("listaObjs")) {

            JsonNode listaObjs = data.get("listaObjs");

            for (JsonNode c : listaObjs) {
                POI poi = null;

                // A row without "type" throws here, outside the try block, so the whole call fails
                // instead of skipping that row.
                String type = c.get("type").textValue();
                if (type.equals("adr")) {
                    Utils.d("prova", "prova");
                }
                try {
                    if (checkFilters(type)) {
                        // The row is bound straight from the tree. A binding error is caught
                        // below, and only this row is lost.
                        poi = OBJECT_MAPPER.treeToValue(c, GenericPOI.class);
                    }
                    if (poi != null) {
                        poiList.add(poi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Utils.d("GenericPOITask", poiList.toString());

        }
        else {

            poiList = null;

        }

        return poiList;

    }
}
