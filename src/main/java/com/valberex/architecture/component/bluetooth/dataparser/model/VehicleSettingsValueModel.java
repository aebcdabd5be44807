/*
 * Holds the bike's setting values by name in a model that starts with null data and copies its map
 * through a Gson round trip.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.shared.model.Model;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * The bike's current setting values, keyed by setting name.
 */
public class VehicleSettingsValueModel extends Model<LinkedHashMap<String, Long>> {

    /**
     * True only when the model has data and the named setting maps to a non-null value, so an
     * unknown name gives false.
     */
    public boolean isDataForVehicleSettingAvailable(String settingId) {
        return isDataAvailable() && getData().get(settingId) != null;
    }

    @Override
    protected LinkedHashMap<String, Long> getInitialData() {
        return null;
    }

    @Override
    protected LinkedHashMap<String, Long> clone(LinkedHashMap<String, Long> hashMap) {
        // The TypeToken makes Gson rebuild a LinkedHashMap of Long values instead of its default
        // map of Doubles.
        Type stringLongMap = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
        return GSON.fromJson(GSON.toJson(hashMap), stringLongMap);
    }
}
