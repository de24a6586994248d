/*
 * Holds a configuration document bound from JSON, with unknown keys ignored. It carries per-type
 * update info, per-type display attributes, side-menu entries, named constants and filters. The
 * constructor starts only the update list and the attribute map empty; the menu, constant and
 * filter lists stay null until they are set or deserialized. Constants and filters can also be
 * looked up by key through maps that are built lazily from their lists on the first request. Those
 * maps live in transient fields, so Java serialization drops them and the getters rebuild them
 * afterwards. The nested classes are the element types of the lists and the map.
 */
package it.openreply.qmaplibrary.net.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import it.openreply.qmaplibrary.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class POIConfig implements Serializable {

    @JsonProperty("listaObjs")
    private List<UpdateInfo> updateInfoList;

    @JsonProperty("attributes")
    private Map<String, Attribute> attributeMap;
    @JsonProperty("menu_side")
    private List<MenuItem> menuItemList;
    @JsonProperty("listaCostants")
    private List<Constant> constantList;
    @JsonProperty("filters")
    private List<Filter> filterList;
    /**
     * Caches keyed by constant name and by filter id. They are filled on the first call to the
     * matching map getter, and the list setters do not clear them, so after a list is replaced the
     * map still reflects the list it was first built from.
     */
    private transient HashMap<String, Constant> _constantMap;
    private transient HashMap<String, Filter> _filterMap;


    public POIConfig() {
        setUpdateInfoList(new LinkedList<UpdateInfo>());
        setAttributeMap(new HashMap<>());
    }

    public List<UpdateInfo> getUpdateInfoList() {
        return updateInfoList;
    }

    public void setUpdateInfoList(List<UpdateInfo> updateInfoList) {
        this.updateInfoList = updateInfoList;
    }

    public Map<String, Attribute> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<String, Attribute> attributeMap) {
        this.attributeMap = attributeMap;
    }

    /**
     * Scans in list order and returns the first entry whose type equals the argument, or null if
     * none matches; with duplicate types the later entries are never returned. An entry with a
     * null type throws here, because equals is called on that entry's type.
     */
    public UpdateInfo getItemByType(String type) {
        for (UpdateInfo poiConfigItem : updateInfoList) {
            if (poiConfigItem.getType().equals(type))
                return poiConfigItem;
        }
        return null;
    }

    public List<MenuItem> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(List<MenuItem> menuItemList) {
        this.menuItemList = menuItemList;
    }

    public List<Constant> getConstantList() {
        return constantList;
    }

    public void setConstantList(List<Constant> constantList) {
        this.constantList = constantList;
    }

    public List<Filter> getFilterList() {
        return filterList;
    }

    public void setFilterList(List<Filter> filterList) {
        this.filterList = filterList;
    }

    @JsonIgnore
    public Map<String, Constant> getConstantMap() {
        // Returns null, not an empty map, when there is no constant list, so callers must
        // null-check before looking up a name.
        if (getConstantList() == null)
            return null;
        if (null == _constantMap) {
            _constantMap = new HashMap<>();
            // With duplicate names the later constant overwrites the earlier one: two entries
            // named X with values a then b leave X mapped to b.
            for (Constant constant : getConstantList())
                _constantMap.put(constant.getName(), constant);
        }
        return _constantMap;
    }

    @JsonIgnore
    public Map<String, Filter> getFilterMap() {
        // Same null rule as the constant map: no filter list gives a null map.
        if (getFilterList() == null)
            return null;
        if (null == _filterMap) {
            _filterMap = new HashMap<>();
            // Keyed by filter id; a duplicate id keeps the last filter in list order.
            for (Filter filter : getFilterList())
                _filterMap.put(filter.getId(), filter);
        }
        return _filterMap;
    }

    @Override
    public String toString() {
        // The two cached maps print as null until getConstantMap or getFilterMap has been called
        // at least once.
        return "POIConfig{" +
                "updateInfoList=" + updateInfoList +
                ", attributeMap=" + attributeMap +
                ", menuItemList=" + menuItemList +
                ", constantList=" + constantList +
                ", filterList=" + filterList +
                ", _constantMap=" + _constantMap +
                ", _filterMap=" + _filterMap +
                '}';
    }

    /**
     * Describes one data type: when it was last updated, the URL it is fetched from, and a refresh
     * value. Equality and the hash use only the type, so two entries with the same type but
     * different dates or URLs count as equal, for example in a set.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UpdateInfo implements Serializable {

        /**
         * Static, so every instance shares this one parser; the text must be a year-month-day
         * date, a space, then a 24-hour time with seconds.
         */
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private String type;
        private String date;
        private String url;
        private long refresh;

        public UpdateInfo() {
        }

        public UpdateInfo(String type, String date, String url) {
            this.type = type;
            this.date = date;
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getRefresh() {
            return refresh;
        }

        public void setRefresh(long refresh) {
            this.refresh = refresh;
        }

        /**
         * Milliseconds since the epoch for the stored date. If the text does not match the
         * pattern, it logs and returns 0, so 0 means "unknown" to callers. The shared format is
         * not thread-safe, and the service's download threads read these dates at once.
         */
        public long getTimestamp() {
            long timestamp = 0;
            try {
                synchronized (DATE_FORMAT) {
                    // A null date gives 0 without any parsing. No time zone is set on the format,
                    // so the text is read in the JVM's default zone.
                    timestamp = date == null ? 0 : DATE_FORMAT.parse(date).getTime();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Utils.d("POIConfigItem", "[!!!] ERROR IN DATE PARSING of " + type + " POIConfigItem: " + date);
            }
            return timestamp;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            UpdateInfo that = (UpdateInfo) o;

            // The double negation reduces to: both types are null, or they are equal by equals.
            return !(type != null ? !type.equals(that.type) : that.type != null);

        }

        @Override
        public int hashCode() {
            // Consistent with equals: a null type hashes to 0, and only the type feeds the hash.
            return type != null ? type.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "type='" + type + '\'' +
                    ", date='" + date + '\'' +
                    ", url='" + url + '\'' +
                    ", refresh=" + refresh +
                    "}";
        }
    }

    /**
     * Display settings for one type, stored as values in attributeMap; the JSON key zoom fills
     * zoomLimit, and the other fields bind by their own names.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attribute implements Serializable {

        @JsonProperty("zoom")
        private int zoomLimit;
        private boolean map;
        private boolean social;
        private boolean clusterizable;

        public int getZoomLimit() {
            return zoomLimit;
        }

        public void setZoomLimit(int zoomLimit) {
            this.zoomLimit = zoomLimit;
        }

        public boolean isClusterizable() {
            return clusterizable;
        }

        public void setClusterizable(boolean clusterizable) {
            this.clusterizable = clusterizable;
        }

        public boolean isSocial() {
            return social;
        }

        public void setSocial(boolean social) {
            this.social = social;
        }

        public boolean isMap() {
            return map;
        }

        public void setMap(boolean map) {
            this.map = map;
        }

        @Override
        public String toString() {
            return "Attribute{" +
                    "zoomLimit=" + zoomLimit +
                    ", clusterizable=" + clusterizable +
                    ", social=" + social +
                    ", map=" + map +
                    "}";
        }
    }

    /**
     * One side-menu entry; the JSON keys icon_on, icon_off and url fill the two icon URLs and the
     * content URL.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MenuItem implements Serializable {

        private String id;
        private String title;
        private boolean visible;
        @JsonProperty("icon_on")
        private String iconOnUrl;
        @JsonProperty("icon_off")
        private String iconOffUrl;
        @JsonProperty("url")
        private String contentUrl;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getIconOnUrl() {
            return iconOnUrl;
        }

        public void setIconOnUrl(String iconOnUrl) {
            this.iconOnUrl = iconOnUrl;
        }

        public String getIconOffUrl() {
            return iconOffUrl;
        }

        public void setIconOffUrl(String iconOffUrl) {
            this.iconOffUrl = iconOffUrl;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        @Override
        public String toString() {
            return "MenuItem{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", visible=" + visible +
                    ", iconOnUrl='" + iconOnUrl + '\'' +
                    ", iconOffUrl='" + iconOffUrl + '\'' +
                    ", contentUrl='" + contentUrl + '\'' +
                    "}";
        }
    }

    /**
     * A name-value pair; the name is the key under which getConstantMap stores it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Constant implements Serializable {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Constant{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    "}";
        }
    }

    /**
     * A named filter; its id is the key in getFilterMap, the JSON key default fills def, and objs
     * fills the list of strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Filter implements Serializable {

        private String id;
        private String title;
        @JsonProperty("default")
        private boolean def;
        @JsonProperty("objs")
        private List<String> poiTypeList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDef(boolean def) {
            this.def = def;
        }

        public boolean isDef() {
            return def;
        }

        public List<String> getPoiTypeList() {
            return poiTypeList;
        }

        public void setPoiTypeList(List<String> poiTypeList) {
            this.poiTypeList = poiTypeList;
        }

        @Override
        public String toString() {
            return "Filter{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", def=" + def +
                    ", poiTypeList=" + poiTypeList +
                    '}';
        }
    }
}
