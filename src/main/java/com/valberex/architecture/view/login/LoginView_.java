/*
 * Builds a LoginView with its layout and bindings. Construction runs afterInject while this
 * instance's notifier is current and this view is registered on it. The first onFinishInflate
 * inflates R.layout.view_login into the view and notifies. onViewChanged then looks up the fields
 * by id, attaches click and editor-action listeners that forward to LoginView's handlers, and
 * calls afterViews. build is for callers in code and calls onFinishInflate itself.
 */
package com.valberex.architecture.view.login;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.user.login.fragment.LoginViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginView_ extends LoginView
        implements HasViews, OnViewChangedListener {

    /**
     * Without this flag, a second onFinishInflate would inflate a second copy of the layout and
     * bind everything again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginView_(final Context context, final LoginViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * The usual way to get a LoginView from code, because nothing else triggers inflation and
     * binding for it.
     */
    public static LoginView build(final Context context, final LoginViewListener listener) {
        final LoginView_ instance = new LoginView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates with this view as the parent, so the layout's views become its children
            // before the lookups in onViewChanged.
            inflate(getContext(), R.layout.view_login, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registering goes to whichever notifier is current, so this instance's notifier is
        // installed first and the previous one is restored afterwards.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(final int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(final HasViews hasViews) {
        // A lookup returns null if the layout lacks that id. Each listener below is attached only
        // if its view was found.
        etPassword = (EditText) hasViews.internalFindViewById(R.id.etPassword);
        etEmail = (EditText) hasViews.internalFindViewById(R.id.etEmail);
        progressViewFlipper = (ViewFlipper) hasViews.internalFindViewById(R.id.progressViewFlipper);
        loginForm = hasViews.internalFindViewById(R.id.loginForm);
        bFacebookSignIn = (Button) hasViews.internalFindViewById(R.id.bFacebookSignIn);
        bStravaSignIn = (Button) hasViews.internalFindViewById(R.id.bStravaSignIn);
        // These buttons have no fields, so they are kept in locals only to attach their click
        // listeners.
        final View view_bCreateAccount = hasViews.internalFindViewById(R.id.bCreateAccount);
        final View view_bForgotPassword = hasViews.internalFindViewById(R.id.bForgotPassword);
        final View view_bLogin = hasViews.internalFindViewById(R.id.bLogin);
        if (view_bCreateAccount != null) {
            view_bCreateAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bCreateAccountClicked();
                }
            });
        }
        if (view_bForgotPassword != null) {
            view_bForgotPassword.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bForgotPasswordClicked();
                }
            });
        }
        if (bFacebookSignIn != null) {
            bFacebookSignIn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bFacebookSignInClicked();
                }
            });
        }
        if (bStravaSignIn != null) {
            bStravaSignIn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bStravaSignInClicked();
                }
            });
        }
        if (view_bLogin != null) {
            view_bLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginView_.this.bLoginClicked();
                }
            });
        }
        if (etEmail != null) {
            etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    LoginView_.this.etEmail(actionId);
                    // Returning true consumes every editor action, including ones the etEmail
                    // handler ignores.
                    return true;
                }
            });
        }
        if (etPassword != null) {
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    LoginView_.this.etPassword(actionId);
                    // Consumes every action here too, so the keyboard's own handling of Done does
                    // not also run.
                    return true;
                }
            });
        }
        // Runs after all fields are set, because afterViews reads bStravaSignIn and
        // bFacebookSignIn.
        afterViews();
        afterViews();
    }

}
