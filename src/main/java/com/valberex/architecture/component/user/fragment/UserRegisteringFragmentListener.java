/*
 * Lets the hosting screen learn that registration has finished.
 */
package com.valberex.architecture.component.user.fragment;

public interface UserRegisteringFragmentListener {
    void onRegistrationComplete();
}
