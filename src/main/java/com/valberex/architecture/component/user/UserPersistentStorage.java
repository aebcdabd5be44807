package com.valberex.architecture.component.user;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * The credentials of the last login, used to log in again when the session ends.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface UserPersistentStorage {
    String username();

    String password();

    String stravaCode();
}
