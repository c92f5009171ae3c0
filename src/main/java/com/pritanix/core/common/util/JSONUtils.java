/*
 * Converts between objects and JSON through one shared Jackson ObjectMapper, configured once in
 * the static block; string input is encoded as UTF-8 bytes before Jackson reads it.
 */
package com.pritanix.core.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

public class JSONUtils {

    public static final String PROTOCOL_CHARSET = "utf-8";

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // With these settings a bean with no properties serialises to an empty object instead of
        // failing, and JSON fields without a matching property are ignored on read.
        OBJECT_MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private JSONUtils() {
    }

    public static String objectToJSON(Object o) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(o);
    }

    public static <T> T jsonToObject(String jsonData, Class<T> classOfResponse) throws IOException {
        // Encoding uses PROTOCOL_CHARSET so callers must send UTF-8 JSON text; the byte overload
        // does the actual parsing.
        return jsonToObject(jsonData.getBytes(PROTOCOL_CHARSET), classOfResponse);
    }

    public static <T> T jsonToObject(byte[] jsonData, Class<T> classOfResponse) throws IOException {
        return OBJECT_MAPPER.readValue(jsonData, classOfResponse);
    }
}
