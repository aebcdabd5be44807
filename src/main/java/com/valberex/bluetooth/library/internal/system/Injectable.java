package com.valberex.bluetooth.library.internal.system;

/**
 * A class whose @Inject fields are set by the component it is handed.
 */
public interface Injectable<T> {
    void inject(T component);
}
