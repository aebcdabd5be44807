/*
 * Callback for the Facebook sign-in button on the connect screen.
 */
package com.valberex.architecture.component.user.fragment;

public interface FacebookConnectViewListener {
    void onFacebookSignInClicked();
}
