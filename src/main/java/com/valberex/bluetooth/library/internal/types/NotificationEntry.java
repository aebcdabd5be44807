package com.valberex.bluetooth.library.internal.types;

/**
 * A listener on a registry: the registry id, the property it belongs to and the stream it feeds.
 */
public class NotificationEntry<A, B, C> {
    public final A registryId;
    public final B uniquePropertyId;
    public final C observable;

    public NotificationEntry(A registryId, B uniquePropertyId, C observable) {
        this.registryId = registryId;
        this.uniquePropertyId = uniquePropertyId;
        this.observable = observable;
    }
}
