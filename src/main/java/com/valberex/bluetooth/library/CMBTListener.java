package com.valberex.bluetooth.library;

/*
    API listener callback for values that never fail
 */
public interface CMBTListener<T> {
    /**
     * returns the requested value
     *
     * @param entry return value
     */
    void onNext(T entry);
}
