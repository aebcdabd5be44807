/*
 * A list of listeners for one property. It carries that property and a subscribed flag, both set
 * when it is built and both public and changeable.
 */
package com.valberex.bluetooth.library.internal;

import com.valberex.bluetooth.library.CMBTListenerWithError;

import java.util.ArrayList;

public class PropertyListeners<T> extends ArrayList<CMBTListenerWithError<T>> {
    public PropertyListeners(T p, Boolean s) {
        property = p;
        subscribed = s;
    }

    public T property;
    public Boolean subscribed;
}
