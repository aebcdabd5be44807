// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (Facebook sign-in is a service that cannot run
// here). logIn answers at once, on the main looper, with a new token for the Facebook account named by
// signInAccount ("fb.<account>.<nonce>", which the stand-in backend reads), or with a cancel when that is null.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    /** The Facebook account that signs in next; null: the user cancels. */
    public static String signInAccount = "facebook-user";

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String account = signInAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (account == null) {
                target.onCancel();
                return;
            }
            AccessToken token = new AccessToken("fb." + account + "." + UUID.randomUUID());
            AccessToken.setCurrentAccessToken(token);
            target.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
