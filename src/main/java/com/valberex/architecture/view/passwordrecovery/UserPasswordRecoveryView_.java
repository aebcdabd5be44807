/*
 * Concrete subclass of UserPasswordRecoveryView that inflates its layout, binds the annotated
 * fields and handlers, and queues each UI-thread presenter method onto the main thread. Callers
 * create it through build, which constructs the view, runs init_ to register it as a view-change
 * listener, then calls onFinishInflate to inflate the layout. Inflation notifies onViewChanged,
 * which looks up every view, attaches click and editor listeners that call the parent's handlers,
 * and finally calls afterViews. The presenter overrides wrap the parent versions in Runnables, so
 * callers on any thread reach the views only on the UI thread.
 */
package com.valberex.architecture.view.passwordrecovery;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryViewListener;
import com.valberex.architecture.widget.FlowIndicator;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPasswordRecoveryView_
    extends UserPasswordRecoveryView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards onFinishInflate so the layout is inflated and bound once, even though build calls it
     * and the framework may call it again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ swaps it in as the static current notifier so listener
     * registration lands on this view, and onFinishInflate fires it once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Runs init_ after the parent constructor has stored the listener; views stay unbound until
     * onFinishInflate.
     */
    public UserPasswordRecoveryView_(Context context, UserPasswordRecoveryViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * A view created in code is not inflated from XML, so the framework does not call
     * onFinishInflate; build calls it directly to inflate the layout and bind the views before
     * returning.
     */
    public static UserPasswordRecoveryView build(Context context, UserPasswordRecoveryViewListener listener) {
        UserPasswordRecoveryView_ instance = new UserPasswordRecoveryView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The first call inflates the layout into this view and notifies onViewChanged; later calls go
     * straight to the parent implementation.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_user_password_recovery, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration goes through a static current notifier, so the previous one is saved and put
     * back afterwards, which leaves any outer registration in progress pointed at its own
     * notifier. afterInject runs while this view's notifier is current.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookups go through this view's own findViewById, so only views inside this view's hierarchy
     * are found.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Binds each field to its view by id, then attaches listeners; an id missing from the layout
     * leaves the field null and skips its listener. afterViews runs last, after every field and
     * handler is in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        vfContent = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfContent));
        vfProgress = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfProgress));
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        flowIndicator = ((FlowIndicator) hasViews.internalFindViewById(R.id.flowIndicator));
        etPassword = ((EditText) hasViews.internalFindViewById(R.id.etPassword));
        etPasswordConfirmation = ((EditText) hasViews.internalFindViewById(R.id.etPasswordConfirmation));
        tvEnterPinDescription = ((TextView) hasViews.internalFindViewById(R.id.tvEnterPinDescription));
        etPin = ((EditText) hasViews.internalFindViewById(R.id.etPin));
        View view_bSubmitPin = hasViews.internalFindViewById(R.id.bSubmitPin);
        View view_bContinue = hasViews.internalFindViewById(R.id.bContinue);
        View view_bCancel = hasViews.internalFindViewById(R.id.bCancel);
        View view_bSendPin = hasViews.internalFindViewById(R.id.bSendPin);
        View view_bResetPassword = hasViews.internalFindViewById(R.id.bResetPassword);
        if (view_bSubmitPin!= null) {
            view_bSubmitPin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_ .this.bSubmitPinClicked();
                }

            }
            );
        }
        if (view_bContinue!= null) {
            view_bContinue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_ .this.bContinueClicked();
                }

            }
            );
        }
        if (view_bCancel!= null) {
            view_bCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_ .this.bCancelClicked();
                }

            }
            );
        }
        if (view_bSendPin!= null) {
            view_bSendPin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_ .this.bSendPinClicked();
                }

            }
            );
        }
        if (view_bResetPassword!= null) {
            view_bResetPassword.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserPasswordRecoveryView_ .this.bResetPasswordClicked();
                }

            }
            );
        }
        // Each editor listener returns true, which consumes the action, so the keyboard's own Next
        // or Done handling does not run; the parent methods must move focus or hide the keyboard
        // themselves.
        if (etPasswordConfirmation!= null) {
            etPasswordConfirmation.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    UserPasswordRecoveryView_ .this.etPasswordConfirmation(actionId);
                    return true;
                }

            }
            );
        }
        if (etPin!= null) {
            etPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    UserPasswordRecoveryView_ .this.etPin(actionId);
                    return true;
                }

            }
            );
        }
        if (etPassword!= null) {
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    UserPasswordRecoveryView_ .this.etPassword(actionId);
                    return true;
                }

            }
            );
        }
        if (etEmail!= null) {
            etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    UserPasswordRecoveryView_ .this.etEmail(actionId);
                    return true;
                }

            }
            );
        }
        afterViews();
    }

    /**
     * Each presenter override wraps the parent method in a Runnable and hands it to
     * UiThreadExecutor with zero delay, so the work is queued onto the main thread rather than run
     * on the calling thread. The empty string is the task id.
     */
    @Override
    public void showNewPasswordForm() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.showNewPasswordForm();
            }

        }
        , 0);
    }

    @Override
    public void showLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.showLoading();
            }

        }
        , 0);
    }

    @Override
    public void hideLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.hideLoading();
            }

        }
        , 0);
    }

    @Override
    public void showSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.showSuccess();
            }

        }
        , 0);
    }

    /**
     * email is final so the Runnable can capture it; the value used is the one passed at call
     * time.
     */
    @Override
    public void showPinEntryForm(final String email) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.showPinEntryForm(email);
            }

        }
        , 0);
    }

    @Override
    public void showEmailEntry() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.showEmailEntry();
            }

        }
        , 0);
    }

    /**
     * requestError is captured the same way and shown once the task runs on the main thread.
     */
    @Override
    public void notifyRequestFailed(final RequestError requestError) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserPasswordRecoveryView_.super.notifyRequestFailed(requestError);
            }

        }
        , 0);
    }

}
