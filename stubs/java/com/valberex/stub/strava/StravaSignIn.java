// Stand-in for Strava's OAuth sign-in page in the browser (a sign-in service that cannot run here). Given the
// authorize address the app opened, it answers as the page does after the athlete approves: the redirect to the
// app's redirect_uri with a code ("strava.<athlete>.<nonce>", which the stand-in backend reads).
package com.valberex.stub.strava;

import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public final class StravaSignIn {
    private StravaSignIn() {
    }

    /** The redirect intent for the authorize intent the app started, as the athlete approves it. */
    public static Intent approve(Intent authorize, String athlete) {
        Uri url = authorize.getData();
        if (url == null || !"/oauth/mobile/authorize".equals(url.getPath())
                || !"code".equals(url.getQueryParameter("response_type"))
                || url.getQueryParameter("client_id") == null || url.getQueryParameter("redirect_uri") == null) {
            throw new IllegalArgumentException("not a Strava authorize request: " + url);
        }
        Uri redirect = Uri.parse(url.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("code", "strava." + athlete + "." + UUID.randomUUID())
                .build();
        return new Intent(Intent.ACTION_VIEW, redirect);
    }
}
