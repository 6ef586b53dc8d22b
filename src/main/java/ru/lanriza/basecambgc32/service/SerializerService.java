package ru.lanriza.basecambgc32.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class SerializerService {
    /**
     * One shared mapper for all calls.
     */
    static private ObjectMapper mapper = new ObjectMapper();

    static public<T> T deserializeFromJson(String str, TypeReference<T> type) throws IOException {
        return mapper.readValue(str, type);
    }

    static public<T> String serializeToJson(T obj) throws IOException {
        return mapper.writeValueAsString(obj);
    }

    /**
     * Returns null instead of throwing when serialization fails, so callers must check for null.
     */
    static public<T> String serializeToJsonSafe(T obj){
        try{
            return serializeToJson(obj);
        }catch (IOException ex){
            LogUtils.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Returns null on malformed or mismatched JSON instead of throwing.
     */
    static public<T> T deserializeFromJsonSafe(String str, TypeReference<T> type) {
        try {
            return deserializeFromJson(str, type);
        }catch (IOException ex){
            LogUtils.printStackTrace(ex);
            return null;
        }
    }
}
