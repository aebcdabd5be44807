/*
 * Converts a RegistryDataParseInfo to JSON text and back with a shared Gson. Null passes through
 * unchanged in both directions, so a missing value is stored and read as null.
 */
package com.valberex.bluetooth.library.internal.dataAccess.room;

import com.google.gson.Gson;

import io.swagger.client.model.RegistryDataParseInfo;

/**
 * Stores a RegistryDataParseInfo as JSON text.
 */
public class RegistryDataParseInfoTypeConverter {
    private static final Gson GSON = new Gson();

    public static String toJsonString(RegistryDataParseInfo info) {
        return info == null ? null : GSON.toJson(info);
    }

    public static RegistryDataParseInfo toRegistryDataParseInfo(String json) {
        return json == null ? null : GSON.fromJson(json, RegistryDataParseInfo.class);
    }
}
