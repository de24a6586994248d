package it.openreply.qmaplibrary.parser.interfaces;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Turns a parsed JSON reply into the task's result, where plain bean mapping is not enough.
 */
public interface CustomJSONParser<T> {

    T parse(JsonNode jsonNode);
}
