/*
 * Drives a registration form that collects name, email, password, birthday and gender, and also
 * offers Facebook and Strava sign-up buttons whose visibility comes from boolean resources.
 * Keyboard actions step the user through the text fields and then chain the birthday and gender
 * dialogs until both are set, with birthday -1 and gender null meaning not yet chosen. The
 * register button validates every field and passes the values to the listener with the minor flag
 * false; if the listener side then calls showMinorDialog, a Yes answer resends the same values
 * with the flag true. The presenter methods switch between the form and progressViewFlipper and
 * report errors.
 */
package com.valberex.architecture.view.registering;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.user.fragment.UserRegisteringViewListener;
import com.valberex.architecture.component.user.fragment.UserRegisteringViewPresenter;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@EView
public class UserRegisteringView extends BaseView implements UserRegisteringViewPresenter {

    private final UserRegisteringViewListener listener;
    @ViewById EditText etName, etEmail, etPassword;
    @ViewById ImageView ivBirthdayDownCaret, ivGenderDownCaret;
    @ViewById TextView tvBirthday, tvGender;
    @ViewById View registrationForm;
    @ViewById ViewFlipper progressViewFlipper;
    @ViewById Button bFacebook, bStrava;
    @SystemService LayoutInflater layoutInflater;
    /**
     * Stays null until the gender dialog sets it; validateInputs and the dialog chain treat null
     * as unset.
     */
    private User.Gender gender = null;
    /**
     * Holds the millis of the picked date, or -1 while no date has been chosen.
     */
    private long birthday = -1;

    public UserRegisteringView(Context context, UserRegisteringViewListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * An invalid email only sets the error; focus still moves on to the password.
     */
    @EditorAction({R.id.etEmail}) void etEmail(int action) {
        if(action == EditorInfo.IME_ACTION_NEXT){
            if (!Utils.isEmailValid(etEmail.getText().toString())) {
                setEmailError();
            }
            etPassword.requestFocus();
        }
    }

    /**
     * Skips the email field when it already has text, without checking that text.
     */
    @EditorAction({R.id.etName}) void etName(int action) {
        if(action == EditorInfo.IME_ACTION_NEXT){
            if(etEmail.getText().toString().length() == 0){
                etEmail.requestFocus();
            } else {
                etPassword.requestFocus();
            }
        }
    }

    /**
     * Hides the keyboard first, then opens at most one missing step: an invalid password stops the
     * chain, otherwise the birthday dialog opens, otherwise the gender dialog. Each dialog opens
     * the other while that value is still unset, so both get filled in turn.
     */
    @EditorAction({R.id.etPassword}) void etPassword(int action) {
        if(action == EditorInfo.IME_ACTION_NEXT){
            Utils.hideKeyboard(getContext(), etPassword);

            if (!Utils.isPasswordValid(etPassword.getText().toString())) {
                setPasswordError();
            } else if(birthday == -1) {
                openBirthdayDialog();
            } else if(gender == null) {
                openGenderDialog();
            }
        }
    }

    /**
     * Calls the parent first, then shows each social button only when its boolean resource is
     * true.
     */
    @AfterViews @Override protected void afterViews() {
        super.afterViews();
        bStrava.setVisibility(getResources().getBoolean(R.bool.strava_enabled) ? VISIBLE : GONE);
        bFacebook.setVisibility(getResources().getBoolean(R.bool.facebook_enabled) ? VISIBLE : GONE);
    }

    @Click({R.id.bBirthday, R.id.tvBirthday, R.id.ivBirthdayDownCaret}) void bBirthdayClicked() {
        openBirthdayDialog();
    }

    /**
     * Limits the picker to the 100*365 = 36500 days ending now. With no birthday yet it starts on
     * 15 July, 25 years before the current year; otherwise it reopens at the stored date.
     */
    private void openBirthdayDialog() {
        DatePicker birthdayPicker = (DatePicker) layoutInflater.inflate(R.layout.widget_spinner_date_picker, null);

        birthdayPicker.setMaxDate(new Date().getTime());
        birthdayPicker.setMinDate(new Date().getTime() - TimeUnit.DAYS.toMillis(100*365));

        if(birthday == -1){
            birthdayPicker.init(Calendar.getInstance().get(Calendar.YEAR) - 25, Calendar.JULY, 15, null);
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(birthday);
            birthdayPicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(birthdayPicker);

        // Calendar.getInstance keeps the current time of day, so birthday holds the picked date at
        // the moment Set was pressed. Setting the primary text color clears any error color that
        // validateInputs applied.
        builder.setPositiveButton(R.string.btn_set, (dialog, id) -> {
            tvBirthday.setTextColor(Utils.getPrimaryTextColor(getContext()));

            Calendar cal = Calendar.getInstance();
            cal.set(birthdayPicker.getYear(), birthdayPicker.getMonth(), birthdayPicker.getDayOfMonth());
            birthday = cal.getTimeInMillis();

            tvBirthday.setText(Utils.BIRTHDAY_DATE_FORMAT.format(cal.getTime()));

            if(gender == null){
                openGenderDialog();
            }
        });

        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_set_birthday));
    }

    @Click({R.id.bGender, R.id.tvGender, R.id.ivGenderDownCaret}) void bGenderClicked() {
        openGenderDialog();
    }

    private void openGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        String[] items = new String[] {
                getResources().getString(R.string.text_male), getResources().getString(R.string.text_female)};

        // Checked index -1 starts with nothing selected; item 0 maps to male and item 1 to female.
        builder.setSingleChoiceItems(items, -1, (dialog, item) -> {
            tvGender.setTextColor(Utils.getPrimaryTextColor(getContext()));
            switch(item){
                case 0:
                    gender = User.Gender.male;
                    tvGender.setText(R.string.text_male);
                    break;
                case 1:
                    gender = User.Gender.female;
                    tvGender.setText(R.string.text_female);
                    break;
                default:
                    break;
            }

            // Dismisses 250 ms after the tap instead of at once, then opens the birthday dialog if
            // no date is set yet.
            new Handler().postDelayed(() -> {
                dialog.dismiss();
                if(birthday == -1){
                    openBirthdayDialog();
                }
            }, 250);
        });

        styleAndShowDialog(getContext(), builder, getResources().getString(R.string.title_select_gender));
    }

    /**
     * Nothing reaches the listener unless every check in validateInputs passes; the last argument
     * is the minor flag.
     */
    @Click({R.id.bRegister}) void bRegisterClicked() {
        if(validateInputs()){
            listener.onRegisterClicked(etName.getText().toString(), etEmail.getText().toString(),
                    etPassword.getText().toString(), birthday, gender, false);
        }
    }

    /**
     * Shows the password error only when the field loses focus while holding an invalid password.
     */
    @FocusChange void etPasswordFocusChanged(View focusChanged) {
        if(focusChanged.hasFocus() || Utils.isPasswordValid(etPassword.getText().toString())){
            return;
        }

        setPasswordError();
    }

    private void setPasswordError() {
        etPassword.setError(getResources().getString(R.string.err_password_incorrect));
    }

    @Click({R.id.bFacebook}) void bFacebookClicked() {
        listener.onFacebookClicked();
    }

    /**
     * Shows the loading state before calling the listener, which disables both social buttons
     * until hideLoading.
     */
    @Click({R.id.bStrava}) void bStravaClicked() {
        showLoading();
        listener.onStravaClicked();
    }

    /**
     * Runs every check without stopping at the first failure, so all errors show at once, while
     * focus goes to the first failing text field. For example, name "A" with a bad email flags
     * both, but isValid is already false when the email check runs, so focus stays on the name.
     * Birthday and gender are marked only by the error text color.
     */
    private boolean validateInputs() {
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        boolean isValid = true;

        if (name.length() < 2) {
            etName.setError(getResources().getString(R.string.err_name_too_short));
            etName.requestFocus();
            isValid = false;
        }

        if (!Utils.isEmailValid(email)) {
            setEmailError();
            if (isValid){
                etEmail.requestFocus();
            }
            isValid = false;
        }

        if(!Utils.isPasswordValid(password)) {
            setPasswordError();
            if(isValid){
                etPassword.requestFocus();
            }
            isValid = false;
        }

        if(birthday == -1){
            tvBirthday.setTextColor(getResources().getColor(R.color.error_text_color));
            isValid = false;
        }

        if(gender == null){
            tvGender.setTextColor(getResources().getColor(R.color.error_text_color));
            isValid = false;
        }

        return isValid;
    }

    private void setEmailError() {
        etEmail.setError(getResources().getString(R.string.err_enter_valid_email));
    }

    /**
     * Hides the form but keeps its layout space (INVISIBLE) and forces progressViewFlipper to
     * child 0; showRegistrationComplete uses child 1 of the same flipper.
     */
    @Override
    @UiThread
    public void showLoading() {
        bFacebook.setEnabled(false);
        bStrava.setEnabled(false);
        registrationForm.setVisibility(INVISIBLE);
        progressViewFlipper.setVisibility(VISIBLE);

        if (progressViewFlipper.getDisplayedChild() != 0) {
            progressViewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Restores the form and both buttons but leaves the flipper's displayed child as it was.
     */
    @Override
    @UiThread
    public void hideLoading() {
        registrationForm.setVisibility(VISIBLE);
        progressViewFlipper.setVisibility(INVISIBLE);
        bFacebook.setEnabled(true);
        bStrava.setEnabled(true);
    }

    @Override
    @UiThread
    public void notifyRegisteringFailed(RequestError requestError, String errorDetails) {
        showRequestErrorToast(requestError, errorDetails);
    }

    @Override
    @UiThread
    public void notifyRegisteringCanceled() {
        notifyLong(R.string.err_registering_canceled);
    }

    @Override
    @UiThread
    public void showRegistrationComplete() {
        registrationForm.setVisibility(INVISIBLE);
        progressViewFlipper.setVisibility(VISIBLE);

        if (progressViewFlipper.getDisplayedChild() != 1) {
            progressViewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * No leaves everything unchanged; Yes resends the current field values with the minor flag
     * true, without running validateInputs again.
     */
    @UiThread
    @Override public void showMinorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.text_minor_consent);

        builder.setNegativeButton(R.string.btn_no, (dialog, id) -> {});
        builder.setPositiveButton(R.string.btn_yes, (dialog, id) -> {
            listener.onRegisterClicked(etName.getText().toString(), etEmail.getText().toString(),
                    etPassword.getText().toString(), birthday, gender, true);
        });

        styleAndShowDialog(getContext(), builder, null);
    }

    @Override
    @UiThread
    public void notifyRequestError(RequestError requestError, String errorDetails) {
        showRequestErrorToast(requestError, errorDetails);
    }
}
