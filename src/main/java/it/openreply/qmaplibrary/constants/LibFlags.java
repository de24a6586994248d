package it.openreply.qmaplibrary.constants;

/**
 * Mutable static, false by default; changes affect every later reader.
 */
public class LibFlags {

    /* Allows the library to fix the images used for markers in the map. */
    public static boolean FIX_MARKER_IMAGES = false;
}
