/*
 * JsonMapper that builds json-smart JSONObject and JSONArray containers. Every nested value and
 * element goes through the context's default mapper, whatever its key.
 */
package app.json;

import com.nimbusds.jose.shaded.json.JSONArray;
import com.nimbusds.jose.shaded.json.JSONObject;

import json.JsonValueType;

public final class JsonSmartMapper<T> extends JsonMapper<T> {
    public JsonSmartMapper(MapperContext mapperContext) {
        super(mapperContext);
    }

    @Override
    public final Object createObject() {
        return new JSONObject();
    }

    @Override
    public final Object createArray() {
        return new JSONArray();
    }

    @Override
    public final void putValue(Object jsonObject, String key, Object value) {
        JSONObject obj = (JSONObject) jsonObject;
        obj.put(key, value);
    }

    @Override
    public final void addElement(Object jsonArray, Object elementValue) {
        JSONArray array = (JSONArray)jsonArray;
        array.add(elementValue);
    }

    @Override
    public final JsonMapper<JsonValueType> getValueMapper(String key) {
        // The key is ignored, so every nesting level uses the same default mapper.
        return (JsonMapper) mapperContext.defaultMapper;
    }

    @Override
    public final JsonMapper<JsonValueType> getElementMapper(String key) {
        return (JsonMapper) mapperContext.defaultMapper;
    }

}
