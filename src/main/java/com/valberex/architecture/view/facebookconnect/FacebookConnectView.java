/*
 * Shows a Facebook connect screen whose ViewFlipper switches between two children: a connect
 * button and progress while signing in. The button click goes to the listener passed to the
 * constructor. The presenter callbacks either flip the child or show a short or long message.
 */
package com.valberex.architecture.view.facebookconnect;

import android.content.Context;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.user.fragment.FacebookConnectViewListener;
import com.valberex.architecture.component.user.fragment.FacebookConnectViewPresenter;
import com.valberex.architecture.view.BaseView;

/**
 * Connect Facebook to see friends: a button, then progress while signing in.
 */
public class FacebookConnectView extends BaseView implements FacebookConnectViewPresenter {

    /**
     * Filled in by the subclass from the layout. Child 1 is shown while signing in, and child 0 is
     * shown again when login fails.
     */
    ViewFlipper vfConnect;

    private final FacebookConnectViewListener listener;

    public FacebookConnectView(Context context, FacebookConnectViewListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Package-private so the subclass can attach it as the click handler of the connect button.
     * The listener is final and set in the constructor, so it exists before any click.
     */
    void bConnectFacebookClicked() {
        listener.onFacebookSignInClicked();
    }

    @Override
    public void notifyNoInternetConnection() {
        notifyShort(R.string.err_no_internet_connection);
    }

    @Override
    public void showProgress() {
        vfConnect.setDisplayedChild(1);
    }

    @Override
    public void onFacebookLoginFailed() {
        vfConnect.setDisplayedChild(0);
    }

    @Override
    public void notifyFacebookUserAlreadyConnected() {
        notifyLong(R.string.err_facebook_already_connected);
    }
}
