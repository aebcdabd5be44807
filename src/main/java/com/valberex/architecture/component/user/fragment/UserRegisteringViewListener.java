/*
 * Actions from the sign-up screen: email registration with birthday, gender and minor consent, or
 * signing up through Facebook or Strava.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.user.repository.domain.User;

public interface UserRegisteringViewListener {
    void onRegisterClicked(String username, String email, String password, long birthday, User.Gender gender, boolean minorConsent);

    void onFacebookClicked();

    void onStravaClicked();
}
