package com.valberex.bluetooth.library;

/*
    API listener callback for a single value
 */
public interface CMBTListenerWithError<T> {
    /**
     * returns the requested (single) value
     *
     * @param entry return value
     */
    void onNext(T entry);

    /**
     * called on any error relevant to the request
     *
     * @param error provides the cause of the error and an description to be presented in the UI
     */
    void onError(CMBTError error);

    /**
     * Listeners that do not override this all share the same "no tag" label, so it cannot tell
     * them apart.
     */
    public default String getTag(){
        return "no tag";
    }
}
