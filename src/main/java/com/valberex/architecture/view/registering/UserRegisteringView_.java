/*
 * Hosts the registration form and binds it to the views of R.layout.view_user_registering through
 * the AndroidAnnotations view API. The constructor runs init_(), which registers this object for
 * view-change callbacks and calls afterInject(). build() then forces onFinishInflate(), which
 * inflates the layout once and fires onViewChanged(). That callback looks up every widget field,
 * routes clicks, focus changes and editor actions to the parent's handler methods, and finally
 * calls afterViews().
 */
package com.valberex.architecture.view.registering;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.user.fragment.UserRegisteringViewListener;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserRegisteringView_
    extends UserRegisteringView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, because onFinishInflate() may run both from
     * build() and from the framework.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Notifier private to this instance; init_() makes it current just long enough to register
     * this object as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserRegisteringView_(Context context, UserRegisteringViewListener listener) {
        super(context, listener);
        init_();
    }

    /**
     * Use this factory rather than the bare constructor when creating the view in code, because it
     * also calls onFinishInflate(); without that call no layout is inflated and every bound field
     * stays null.
     */
    public static UserRegisteringView build(Context context, UserRegisteringViewListener listener) {
        UserRegisteringView_ instance = new UserRegisteringView_(context, listener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout with this view as parent, so the later lookups find the form's
            // widgets as descendants.
            inflate(getContext(), R.layout.view_user_registering, this);
            // Triggers onViewChanged(this) on the registered listener, which is this object, so
            // the fields are bound before super.onFinishInflate() runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the following registration goes to it, then
        // restores the previous one at the end, leaving any outer notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Runs after layoutInflater is set, so afterInject() can rely on it, but before any view
        // exists.
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller that expects the wrong widget type gets a
        // ClassCastException where the result is assigned, not here.
        return ((T) findViewById(id));
    }

    /**
     * A view missing from the layout stays null, and its listener is skipped by the null checks
     * below, so a layout without a widget does not crash binding.
     */
    public void onViewChanged(HasViews hasViews) {
        ivBirthdayDownCaret = ((ImageView) hasViews.internalFindViewById(R.id.ivBirthdayDownCaret));
        ivGenderDownCaret = ((ImageView) hasViews.internalFindViewById(R.id.ivGenderDownCaret));
        progressViewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.progressViewFlipper));
        registrationForm = hasViews.internalFindViewById(R.id.registrationForm);
        etPassword = ((EditText) hasViews.internalFindViewById(R.id.etPassword));
        tvBirthday = ((TextView) hasViews.internalFindViewById(R.id.tvBirthday));
        tvGender = ((TextView) hasViews.internalFindViewById(R.id.tvGender));
        etEmail = ((EditText) hasViews.internalFindViewById(R.id.etEmail));
        etName = ((EditText) hasViews.internalFindViewById(R.id.etName));
        bFacebook = ((Button) hasViews.internalFindViewById(R.id.bFacebook));
        bStrava = ((Button) hasViews.internalFindViewById(R.id.bStrava));
        View view_bBirthday = hasViews.internalFindViewById(R.id.bBirthday);
        View view_bGender = hasViews.internalFindViewById(R.id.bGender);
        View view_bRegister = hasViews.internalFindViewById(R.id.bRegister);
        if (view_bBirthday!= null) {
            view_bBirthday.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserRegisteringView_ .this.bBirthdayClicked();
                }

            }
            );
        }
        if (view_bGender!= null) {
            view_bGender.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserRegisteringView_ .this.bGenderClicked();
                }

            }
            );
        }
        if (view_bRegister!= null) {
            view_bRegister.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserRegisteringView_ .this.bRegisterClicked();
                }

            }
            );
        }
        if (bFacebook!= null) {
            bFacebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserRegisteringView_ .this.bFacebookClicked();
                }

            }
            );
        }
        if (bStrava!= null) {
            bStrava.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserRegisteringView_ .this.bStravaClicked();
                }

            }
            );
        }
        if (etPassword!= null) {
            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The hasFocus flag is dropped; etPasswordFocusChanged only receives the view
                    // and must check focus itself.
                    UserRegisteringView_ .this.etPasswordFocusChanged(view);
                }

            }
            );
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    UserRegisteringView_ .this.etPassword(actionId);
                    // Returning true marks every editor action as handled, so the keyboard's
                    // default action for that key is not run.
                    return true;
                }

            }
            );
        }
        if (etEmail!= null) {
            etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    UserRegisteringView_ .this.etEmail(actionId);
                    return true;
                }

            }
            );
        }
        if (etName!= null) {
            etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    UserRegisteringView_ .this.etName(actionId);
                    return true;
                }

            }
            );
        }
        // Called last, after every field is bound and every listener attached, so afterViews() can
        // use all of them.
        afterViews();
    }

}
