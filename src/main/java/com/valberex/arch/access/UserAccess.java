/*
 * Supplies a user id to callers as an Observable of Long.
 */
package com.valberex.arch.access;

import io.reactivex.Observable;

public interface UserAccess {
    Observable<Long> getUserId();
}
