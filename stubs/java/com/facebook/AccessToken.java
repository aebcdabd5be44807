// Stand-in for the Facebook SDK's com.facebook.AccessToken (a sign-in service that cannot run here): holds the
// token the stand-in LoginManager issued. Only the members the app calls.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
