package it.openreply.qmaplibrary.utils;

import java.util.Locale;

/**
 * Text helpers for the POI titles.
 */
public class POIDataUtils {

    /**
     * Each word with a capital first letter and the rest lower case, e.g. "AREA DI SERVIZIO" gives
     * "Area Di Servizio". Null stays null.
     */
    public static String capitalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toLowerCase(Locale.ITALY).toCharArray()) {
            builder.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * The title of a traffic alert from its level id ("1" to "3", as the alert icons); any other id
     * gives the lowest level.
     */
    public static String decodeLevel(String levelId) {
        if ("3".equals(levelId)) {
            return "Traffico bloccato";
        } else if ("2".equals(levelId)) {
            return "Coda";
        }
        return "Traffico rallentato";
    }
}
