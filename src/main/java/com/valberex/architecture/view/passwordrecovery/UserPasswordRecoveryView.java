/*
 * Drives a three-step password recovery screen: the user enters an email to get a PIN, enters the
 * PIN, then sets a new password, after which a success page shows. Button clicks and keyboard
 * actions check input with Utils and pass accepted values to the listener. The listener side calls
 * back through the presenter methods to switch pages, toggle the loading flipper and report
 * errors. vfContent holds one child per step, chosen by the index constants, while flowIndicator
 * tracks step 0, 1 or 2. The presenter methods are marked to run on the UI thread, so background
 * callbacks can call them.
 */
package com.valberex.architecture.view.passwordrecovery;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragmentPresenter;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryViewListener;
import com.valberex.architecture.view.BaseView;
import com.valberex.architecture.widget.FlowIndicator;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EView
public class UserPasswordRecoveryView extends BaseView implements UserPasswordRecoveryFragmentPresenter {

    /**
     * Child positions inside vfContent passed to setDisplayedChild; each must match the order of
     * that flipper's children in the layout.
     */
    private static final int CONTENT_VIEW_FLIPPER_INDEX_EMAIL_ENTRY = 0;
    private static final int CONTENT_VIEW_FLIPPER_INDEX_PIN_ENTRY = 1;
    private static final int CONTENT_VIEW_FLIPPER_INDEX_PASSWORD_ENTRY = 2;
    private static final int CONTENT_VIEW_FLIPPER_INDEX_SUCCESS = 3;

    /**
     * Receives each user action that passes local checks; the PIN text and the cancel and continue
     * taps are passed on unchecked.
     */
    private final UserPasswordRecoveryViewListener listener;
    @ViewById ViewFlipper vfContent, vfProgress;
    @ViewById EditText etEmail, etPassword, etPasswordConfirmation;
    @ViewById FlowIndicator flowIndicator;
    @ViewById TextView tvEnterPinDescription;
    @ViewById EditText etPin;

    public UserPasswordRecoveryView(Context context, UserPasswordRecoveryViewListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Keyboard Done on the confirmation field runs the same checks as the reset button, so both
     * paths share one validation order.
     */
    @EditorAction({R.id.etPasswordConfirmation}) void etPasswordConfirmation(int action) {
        if(action == EditorInfo.IME_ACTION_DONE){
            bResetPasswordClicked();
        }
    }

    /**
     * Done on the PIN field sends the raw text with no length or format check and, unlike the
     * submit button, also hides the keyboard.
     */
    @EditorAction({R.id.etPin}) void etPin(int action) {
        if(action == EditorInfo.IME_ACTION_DONE){
            listener.onSubmitPinClicked(etPin.getText().toString());
            Utils.hideKeyboard(getContext(), etPin);
        }
    }

    /**
     * Next moves focus only when the password passes Utils.isPasswordValid; otherwise focus stays
     * and the error shows. The editor listener consumes the action, so no other focus move
     * happens.
     */
    @EditorAction({R.id.etPassword}) void etPassword(int action) {
        if(action == EditorInfo.IME_ACTION_NEXT){
            if(Utils.isPasswordValid(etPassword.getText().toString())){
                etPasswordConfirmation.requestFocus();
            } else {
                setPasswordError();
            }
        }
    }

    @EditorAction({R.id.etEmail}) void etEmail(int action) {
        if(action == EditorInfo.IME_ACTION_DONE){
            bSendPinClicked();
        }
    }

    private void setPasswordError() {
        etPassword.setError(getResources().getString(R.string.err_password_incorrect));
    }

    private void setPasswordsNotMatchingError() {
        etPasswordConfirmation.setError(getResources().getString(R.string.err_password_not_matching));
    }

    private void setEmailError() {
        etEmail.setError(getResources().getString(R.string.err_enter_valid_email));
    }

    @Click({R.id.bSubmitPin}) void bSubmitPinClicked() {
        listener.onSubmitPinClicked(etPin.getText().toString());
    }

    @Click({R.id.bContinue}) void bContinueClicked() {
        listener.onContinueClicked();
    }

    @Click({R.id.bCancel}) void bCancelClicked() {
        listener.onCancelClicked();
    }

    /**
     * Sends the PIN request only for an email accepted by Utils.isEmailValid, then hides the
     * keyboard; an invalid email only sets the field error and nothing reaches the listener.
     */
    @Click({R.id.bSendPin}) void bSendPinClicked() {
        if (Utils.isEmailValid(etEmail.getText().toString())) {
            listener.onSendPinClicked(etEmail.getText().toString());
            Utils.hideKeyboard(getContext(), etEmail);
        } else {
            setEmailError();
        }
    }

    /**
     * Checks run in order: a valid password that exactly equals the confirmation (compareTo is
     * case-sensitive) is submitted; an invalid password flags the first field; otherwise the
     * confirmation is flagged. For example, a valid first entry with a confirmation that differs
     * only in letter case falls through to the mismatch error.
     */
    @Click({R.id.bResetPassword}) void bResetPasswordClicked() {
        if (Utils.isPasswordValid(etPassword.getText().toString())
                && etPassword.getText().toString().compareTo(etPasswordConfirmation.getText().toString()) == 0) {
            listener.onResetPasswordClicked(etPassword.getText().toString());
            Utils.hideKeyboard(getContext(), etPasswordConfirmation);
        } else if(!Utils.isPasswordValid(etPassword.getText().toString())) {
            etPassword.requestFocus();
            setPasswordError();
        } else {
            etPasswordConfirmation.requestFocus();
            setPasswordsNotMatchingError();
        }
    }

    /**
     * Shows the third step and moves the indicator to index 2; showSuccess later leaves the
     * indicator at that position.
     */
    @Override
    @UiThread public void showNewPasswordForm() {
        vfContent.setDisplayedChild(CONTENT_VIEW_FLIPPER_INDEX_PASSWORD_ENTRY);
        flowIndicator.setProgressIndex(2);
    }

    /**
     * vfProgress shows child 1 while a request runs, and hideLoading returns it to child 0.
     */
    @Override
    @UiThread public void showLoading() {
        vfProgress.setDisplayedChild(1);
    }

    @Override
    @UiThread public void hideLoading() {
        vfProgress.setDisplayedChild(0);
    }

    @Override
    @UiThread public void showSuccess() {
        vfContent.setDisplayedChild(CONTENT_VIEW_FLIPPER_INDEX_SUCCESS);
    }

    /**
     * Fills the email into the description string before switching to the PIN page, so the text is
     * ready when the page appears.
     */
    @Override
    @UiThread public void showPinEntryForm(String email) {
        tvEnterPinDescription.setText(getResources().getString(R.string.text_check_email_description, email));
        flowIndicator.setProgressIndex(1);
        vfContent.setDisplayedChild(CONTENT_VIEW_FLIPPER_INDEX_PIN_ENTRY);
    }

    @Override
    @UiThread public void showEmailEntry() {
        flowIndicator.setProgressIndex(0);
        vfContent.setDisplayedChild(CONTENT_VIEW_FLIPPER_INDEX_EMAIL_ENTRY);
    }

    /**
     * Passes a fixed label with the error to the toast helper inherited from BaseView.
     */
    @Override
    @UiThread public void notifyRequestFailed(RequestError requestError) {
        showRequestErrorToast(requestError, "User Password");
    }
}
