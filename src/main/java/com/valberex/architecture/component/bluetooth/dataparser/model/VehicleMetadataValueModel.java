/*
 * Model holding an insertion-ordered map from string keys to long values. It starts with no data,
 * and its clone builds an independent copy by serializing the map to JSON with Gson and parsing it
 * back.
 */
package com.valberex.architecture.component.bluetooth.dataparser.model;

import com.valberex.architecture.component.shared.model.Model;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class VehicleMetadataValueModel extends Model<LinkedHashMap<String, Long>> {

    @Override
    protected LinkedHashMap<String, Long> getInitialData() {
        return null;
    }

    @Override
    protected LinkedHashMap<String, Long> clone(LinkedHashMap<String, Long> hashMap) {
        Type stringLongMapType = new TypeToken<LinkedHashMap<String, Long>>() {}.getType();
        // The TypeToken keeps the generic type, so Gson rebuilds a LinkedHashMap of Long values
        // rather than defaulting to doubles.
        LinkedHashMap<String, Long> mapFromJson = this.GSON.fromJson(this.GSON.toJson(hashMap), stringLongMapType);
        return mapFromJson;
    }
}
