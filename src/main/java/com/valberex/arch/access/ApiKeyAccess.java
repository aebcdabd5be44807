/*
 * Supplies an API key to callers as an Observable of String.
 */
package com.valberex.arch.access;

import io.reactivex.Observable;

public interface ApiKeyAccess {
    Observable<String> getApiKey();
}
