package com.valberex.architecture.component.shared.model;

/**
 * Turns a value about to be stored in a model into the value that is stored.
 */
public interface ModelFilter<T> {
    T filter(T data);
}
