package it.openreply.qmaplibrary.parser.abstracts;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.openreply.qmaplibrary.parser.interfaces.CustomJSONParser;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A JSON parser which transforms a JSON node into a {@link List} of objects
 * of class "T".
 * <br>
 * It converts the "properties" json node of each feature into an object of class "T".
 * The mapping is made by the {@link ObjectMapper} instance that can be customized
 * thanks to the {@link #customizeObjectMapper(ObjectMapper)} method.
 * The parsed java object instance can be edited by implementing the
 * {@link #customizeItemParsing(Object, JsonNode)} method.
 * The feature object json node is also pushed into the parsing method
 * in order to extract more information from the correspondent java instance
 * during parsing.
 */
public abstract class QMapJSONParser<T>
      implements CustomJSONParser<List<T>>{

   protected final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
   private final Class<T> clazz;

   public QMapJSONParser(Class<T> clazz) {
      // Runs before clazz is assigned and before any subclass field initializer or constructor
      // body, so overrides may only use the mapper they are given.
      customizeObjectMapper(OBJECT_MAPPER);
      this.clazz = clazz;
   }
   @Override
   public List<T> parse(JsonNode jsonNode) {

      List<T> list = new LinkedList<>();

      // The input must hold a "features" array; the "properties" object of each feature becomes
      // one item.
      for(JsonNode featureJson : jsonNode.get("features")){
         T object = null;
         try{
            object = OBJECT_MAPPER.treeToValue(featureJson.get("properties"), this.clazz);
         }catch(IOException e){
            e.printStackTrace();
         }
         // A feature whose properties fail to map is logged and skipped, so the list can be
         // shorter than "features".
         if(object != null){
            customizeItemParsing(object, featureJson);
            list.add(object);
         }
      }
      return list;
   }

   protected abstract void customizeObjectMapper(ObjectMapper objectMapper);
   protected abstract void customizeItemParsing(T item, JsonNode featureJsonNode);
}
