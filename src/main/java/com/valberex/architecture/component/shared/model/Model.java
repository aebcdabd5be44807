/*
 * Holds one value of type T, hands out copies of it and notifies listeners only when a new value
 * differs from the stored one. setData copies the input, runs it through any filters and compares
 * JSON forms before storing. Subclasses supply clone and the initial value.
 */
package com.valberex.architecture.component.shared.model;

import com.valberex.architecture.component.shared.observable.Observable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class Model<T> extends Observable {

    private T data;
    private List<ModelFilter<T>> modelFilters;
    protected static final Gson GSON = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /**
     * getInitialData runs from this superclass constructor, before subclass field initialisers, so
     * it must not depend on subclass fields.
     */
    public Model() {
        data = getInitialData();
    }

    public T getData() {
        if (data == null) {
            return null;
        }
        return clone(data);
    }

    private T filterData(T data) {
        if (modelFilters == null) {
            return data;
        }
        for (ModelFilter<T> modelFilter : modelFilters) {
            // Each filter receives a copy of the previous filter's output, in the order the
            // filters were added.
            data = modelFilter.filter(clone(data));
        }
        return data;
    }

    public void setData(T data) {
        data = filterData(data != null ? clone(data) : data);
        if (isDataEqual(data)) {
            return;
        }
        this.data = data;
        notifyDataChanged();
    }

    public boolean isDataAvailable() {
        return data != null;
    }

    private boolean isDataEqual(T data) {
        // Equality is by Gson JSON text, so values with the same serialised fields count as equal.
        // A null value serialises as "null".
        return GSON.toJson(data).equals(GSON.toJson(getData()));
    }

    public void clear() {
        this.data = getInitialData();
        notifyDataChanged();
    }

    protected abstract T clone(T data);

    protected abstract T getInitialData();

    public void addModelFilter(ModelFilter<T> filter) {
        if (modelFilters == null) {
            modelFilters = new ArrayList<>();
        }
        if (modelFilters.contains(filter)) {
            return;
        }
        modelFilters.add(filter);
        // Re-runs every filter, the new one included, over the stored value, which may notify
        // listeners.
        setData(data);
    }

    public void removeModelFilter(ModelFilter filter) {
        if (modelFilters == null) {
            return;
        }
        modelFilters.remove(filter);
    }
}
