/*
 * Static JSON helpers over one shared Jackson ObjectMapper. The plain pair propagates IOException.
 * The Safe variants log the stack trace and return null instead, so a null result may mean
 * failure. TypeReference carries the full generic target type, such as a list of some class, to
 * readValue.
 */
package ru.lanriza.basecambgc32.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class SerializerService {
    static private ObjectMapper mapper = new ObjectMapper();

    static public<T> T deserializeFromJson(String json, TypeReference<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    static public<T> String serializeToJson(T value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    static public<T> String serializeToJsonSafe(T value){
        try{
            return serializeToJson(value);
        }catch (IOException ex){
            LogUtils.printStackTrace(ex);
            return null;
        }
    }

    static public<T> T deserializeFromJsonSafe(String json, TypeReference<T> type) {
        try {
            return deserializeFromJson(json, type);
        }catch (IOException ex){
            LogUtils.printStackTrace(ex);
            return null;
        }
    }
}
