/*
 * Converts the four property lists of a config to JSON text and back, with one method pair per
 * list type and one shared Gson instance. Writing keeps null as null, but reading null text gives
 * an empty list, so a stored null list comes back empty.
 */
package com.valberex.bluetooth.library.internal.dataAccess.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valberex.bluetooth.library.internal.dataAccess.CMBTDiagnosticsImp;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTMetadataImp;
import com.valberex.bluetooth.library.internal.types.CMBTSettingImp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the property lists of a config as JSON text.
 */
public class PropertiesTypeConverter {
    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static String toCMBTDiagnosticsImpJsonString(List<CMBTDiagnosticsImp> list) {
        return toJson(list);
    }

    public static String toCMBTCharacteristicJsonString(List<CMBTCharacteristicImp> list) {
        return toJson(list);
    }

    public static String toCMBTMetadataJsonString(List<CMBTMetadataImp> list) {
        return toJson(list);
    }

    public static String toCMBTSettingJsonString(List<CMBTSettingImp> list) {
        return toJson(list);
    }

    public static ArrayList<CMBTDiagnosticsImp> toCMBTDiagnostics(String json) {
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // CMBTDiagnosticsImp objects instead of generic maps. The same holds for the other three
        // readers.
        return fromJson(json, new TypeToken<ArrayList<CMBTDiagnosticsImp>>() {
        }.getType());
    }

    public static ArrayList<CMBTCharacteristicImp> toCMBTCharacteristic(String json) {
        return fromJson(json, new TypeToken<ArrayList<CMBTCharacteristicImp>>() {
        }.getType());
    }

    public static ArrayList<CMBTMetadataImp> toCMBTMetadata(String json) {
        return fromJson(json, new TypeToken<ArrayList<CMBTMetadataImp>>() {
        }.getType());
    }

    public static ArrayList<CMBTSettingImp> toCMBTSetting(String json) {
        return fromJson(json, new TypeToken<ArrayList<CMBTSettingImp>>() {
        }.getType());
    }

    private static String toJson(List<?> list) {
        return list == null ? null : GSON.toJson(list);
    }

    private static <T> ArrayList<T> fromJson(String json, Type type) {
        // Only a null string maps to an empty list. The JSON text "null" makes Gson return null.
        return json == null ? new ArrayList<>() : GSON.fromJson(json, type);
    }
}
