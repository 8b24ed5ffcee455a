/*
 * JsonMapper that builds objects as LinkedHashMap, which keeps keys in insertion order, and arrays
 * as JSONArray. Nested values use the context's ordered mapper, so the key order is kept at every
 * depth.
 */
package app.json;

import com.nimbusds.jose.shaded.json.JSONArray;

import java.util.LinkedHashMap;
import java.util.Map;

import json.JsonValueType;

public final class LinkedHashMapMapper extends JsonMapper<JsonValueType> {
    public LinkedHashMapMapper(MapperContext mapperContext) {
        super(mapperContext);
    }

    @Override
    public final Object createObject() {
        return new LinkedHashMap<>();
    }

    @Override
    public final Object createArray() {
        return new JSONArray();
    }

    @Override
    public final JsonMapper<JsonValueType> getValueMapper(String key) {
        // The key is ignored; returning the ordered mapper makes nested objects LinkedHashMaps as
        // well.
        return (JsonMapper) mapperContext.orderedMapper;
    }

    @Override
    public final JsonMapper<JsonValueType> getElementMapper(String key) {
        return (JsonMapper) mapperContext.orderedMapper;
    }

    @Override
    public final void putValue(Object jsonObject, String key, Object value) {
        Map<String, Object> map = (Map)jsonObject;
        map.put(key, value);
    }

    @Override
    public final void addElement(Object jsonArray, Object elementValue) {
        JSONArray array = (JSONArray) jsonArray;
        array.add(elementValue);
    }

}
