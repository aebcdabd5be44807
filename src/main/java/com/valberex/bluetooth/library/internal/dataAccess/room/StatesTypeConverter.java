/*
 * Converts a characteristic's list of ValbeRexStateImp to JSON text and back with a shared Gson.
 * Unlike the property list converter, null stays null in both directions.
 */
package com.valberex.bluetooth.library.internal.dataAccess.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;

import java.util.List;

/**
 * Stores the states of a characteristic as JSON text.
 */
public class StatesTypeConverter {
    private static final Gson GSON = new Gson();

    public static String ValbeRexStateImpToJson(List<CMBTCharacteristicImp.ValbeRexStateImp> states) {
        return states == null ? null : GSON.toJson(states);
    }

    public static List<CMBTCharacteristicImp.ValbeRexStateImp> toRegistryDataParseInfo(String json) {
        // The TypeToken keeps the element type, so Gson builds ValbeRexStateImp objects instead of
        // maps.
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<CMBTCharacteristicImp.ValbeRexStateImp>>() {
        }.getType());
    }
}
