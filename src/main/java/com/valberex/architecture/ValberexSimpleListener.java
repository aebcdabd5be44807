package com.valberex.architecture;

/**
 * A callback that takes one value.
 */
public interface ValberexSimpleListener<T> {
    void call(T value);
}
