/*
 * Bundle of one registration's inputs, fixed at construction; type() picks the sign-in route from
 * whichever credential is set.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.user.repository.domain.User;

/**
 * What a registration was sent with, so the same account can log in afterwards.
 */
public class RegisterParams {

    /**
     * Route used to register, as type() derives it.
     */
    public enum Type {
        FACEBOOK, STRAVA, EMAIL
    }

    private final User user;
    private final String facebookToken;
    private final String stravaCode;
    private final String username;
    private final String password;

    /**
     * Any argument may be null; a null token and a null code mean an email registration.
     */
    public RegisterParams(User user, String facebookToken, String stravaCode, String username, String password) {
        this.user = user;
        this.facebookToken = facebookToken;
        this.stravaCode = stravaCode;
        this.username = username;
        this.password = password;
    }

    public User getUser() {
        return user;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public String getStravaCode() {
        return stravaCode;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Facebook wins when both are set, and with neither the result is EMAIL. For example, a null
     * facebookToken with a stravaCode set gives STRAVA.
     */
    public Type type() {
        if (facebookToken != null) {
            return Type.FACEBOOK;
        }
        return stravaCode != null ? Type.STRAVA : Type.EMAIL;
    }
}
