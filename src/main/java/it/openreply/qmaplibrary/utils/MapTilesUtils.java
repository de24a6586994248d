package it.openreply.qmaplibrary.utils;

/**
 * Fills the tile URL templates of the remote config: {z}, {x} and {y} become the tile's zoom,
 * column and row. Traffic templates may also hold {timestamp}, the current time in milliseconds,
 * so that each refresh of the traffic overlay asks for new tiles.
 */
public class MapTilesUtils {

    public static String decorateParameters(String template, int zoom, int x, int y) {
        if (template == null) {
            return null;
        }
        return template.replace("{z}", String.valueOf(zoom))
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y));
    }

    public static String decorateTrafficParameters(String template, int zoom, int x, int y) {
        String url = decorateParameters(template, zoom, x, y);
        return url == null ? null : url.replace("{timestamp}", String.valueOf(System.currentTimeMillis()));
    }
}
