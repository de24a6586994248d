/*
 * Wraps one shared Jackson ObjectMapper, set up once in a static block, to read JSON from a string
 * or stream into a class or a generic type, and to write any object back as a JSON string.
 */
package it.openreply.qmaplibrary.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Jackson conversions shared by the library and the app. Unknown JSON fields are ignored.
 */
public class JSONUtils {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // This runs during class initialisation, so it is in place before any method below can use
        // the mapper.
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static <T> T convertToObject(String json, Class<T> clazz) throws IOException {
        return OBJECT_MAPPER.readValue(json, clazz);
    }

    public static <T> T convertToObject(InputStream json, Class<T> clazz) throws IOException {
        return OBJECT_MAPPER.readValue(json, clazz);
    }

    /**
     * A TypeReference keeps generic arguments, such as List<String>, that a plain Class cannot
     * carry.
     */
    public static <T> T convertToObject(String json, TypeReference<T> typeReference) throws IOException {
        return OBJECT_MAPPER.readValue(json, typeReference);
    }

    public static String convertToJsonString(Object object) throws IOException {
        return OBJECT_MAPPER.writeValueAsString(object);
    }
}
