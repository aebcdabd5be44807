/*
 * Four static converters that Room applies to the Integer and Double list fields; each maps null
 * to null both ways, so a null list becomes a NULL column and reads back as null rather than
 * empty.
 */
package com.valberex.architecture.component.triprecording.domain;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores the per-point lists of a RecordedTrip as JSON text columns.
 */
public class RecordedTripConverters {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromIntegers(List<Integer> values) {
        return values == null ? null : GSON.toJson(values);
    }

    @TypeConverter
    public static List<Integer> toIntegers(String json) {
        // The TypeToken keeps the element type that erasure would lose, so text like [1,2] comes
        // back as a List of Integer.
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<Integer>>() { }.getType());
    }

    @TypeConverter
    public static String fromDoubles(List<Double> values) {
        return values == null ? null : GSON.toJson(values);
    }

    @TypeConverter
    public static List<Double> toDoubles(String json) {
        return json == null ? null : GSON.fromJson(json, new TypeToken<List<Double>>() { }.getType());
    }
}
