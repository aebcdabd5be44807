/*
 * Hosts the welcome screen, where login and registering fragments slide over one container. Both
 * paths first need fine location permission. If it is granted, the fragment opens at once. If not,
 * a rationale dialog starts a permission request, and `onRequestPermissionsResult` opens the
 * fragment, using the saved `token` for registering. Each fragment is added to the back stack, and
 * emptying that stack brings the logo and buttons back. The activity also relays pairing and
 * password-recovery callbacks to the fragments found by tag. Login or registration ends it and
 * starts the main activity.
 */
package com.valberex.architecture.activity.welcome;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.util.Function;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.component.bluetooth.bluetooth.scan.fragment.BluetoothDeviceListFragmentListener;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.passwordrecovery.UserPasswordRecoveryFragmentListener;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.component.user.fragment.RegisterParams;
import com.valberex.architecture.component.user.fragment.UserRegisteringFragmentListener;
import com.valberex.architecture.component.user.login.InitialLoginHandler;
import com.valberex.architecture.component.user.login.fragment.LoginFragmentListener;
import com.valberex.architecture.component.vehicle.fragment.VehiclePairingFragmentListener;
import com.valberex.architecture.fragment.BaseViewFragment;
import com.valberex.architecture.fragment.LoginViewFragment;
import com.valberex.architecture.fragment.LoginViewFragment_;
import com.valberex.architecture.fragment.RegisteringFlowViewFragment;
import com.valberex.architecture.fragment.RegisteringFlowViewFragment_;
import com.valberex.bluetooth.library.CMBTModule;

import io.reactivex.Completable;

import java.util.Objects;

public class WelcomeActivity extends BaseActivity implements
        WelcomeActivityViewListener,
        FragmentManager.OnBackStackChangedListener,
        BluetoothDeviceListFragmentListener,
        VehiclePairingFragmentListener,
        LoginFragmentListener,
        UserRegisteringFragmentListener,
        UserPasswordRecoveryFragmentListener,
        AlreadyRegisteredNotificationListener {

    private static final String FRAGMENT_TAG_LOGIN = "com.valberex.architecture.activity.FRAGMENT_TAG_LOGIN";
    private static final String FRAGMENT_TAG_REGISTER = "com.valberex.architecture.activity.FRAGMENT_TAG_REGISTER";

    /**
     * These are used as permission request codes. In the result callback, any code other than the
     * login code opens registering.
     */
    private static final int PERMISSION_REQUEST_FOR_LOGIN = 1;
    private static final int PERMISSION_REQUEST_FOR_REGISTERING = 2;

    InitialLoginHandler initialLoginHandler;
    NetworkStateModel networkStateModel;

    private WelcomeActivityView view;


    /**
     * The result callback has no arguments of its own, so the token is kept here for
     * `showRegisteringFragment` after the permission dialog.
     */
    private String token;

    /**
     * A one-shot listener: the first new intent that carries data consumes it, and the field is
     * then cleared.
     */
    public StravaHelper.StravaRedirectIntentListener redirectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView((view = WelcomeActivityView_.build(this, this)));

        // Lets `onBackStackChanged` restore the logo and buttons when the last added fragment is
        // popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a denial. Only the
        // first result is checked. On denial, the dialog's button finishes the activity.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            view.showPermissionNotGrantedDialog((dialog, which) -> finish());
        } else {
            if (requestCode == PERMISSION_REQUEST_FOR_LOGIN) {
                showLoginFragment(null);
            } else {
                showRegisteringFragment(token);
            }
        }
    }

    @Override
    protected void bindModels() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (redirectListener != null && intent.getData() != null) {
            redirectListener.redirectReceived(intent.getData());
            redirectListener = null;
        }
    }

    @Override
    public void onLoginFragmentRequested() {
        // The lambda ignores its Boolean argument, and the returned value is not used.
        getPermissionAndOpen(b -> {
            showLoginFragment(null);
            return true;
        }, PERMISSION_REQUEST_FOR_LOGIN);
    }

    /**
     * If permission is missing, a dialog that cannot be cancelled explains why, and its button
     * requests permission with the given code, whichever flow it belongs to. `func` then does not
     * run, and the fragment opens from the permission result instead.
     */
    private void getPermissionAndOpen(Function<Boolean, Boolean> func, int permissionRequestForLogin) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setMessage(getBaseContext().getString(R.string.text_location_permission_rationale))
                    .setTitle("Location Permission")
                    .setPositiveButton("OK", (dialog, which) -> onRegisteringFragmentRequested(permissionRequestForLogin))
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            func.apply(true);
        }
    }

    @Override
    public void onRegisteringFragmentRequested(String token) {
        this.token = token;
        getPermissionAndOpen(b -> {
            showRegisteringFragment(token);
            return true;
        }, PERMISSION_REQUEST_FOR_REGISTERING);
    }

    /**
     * Requests the permission types from `Utils`. The answer comes back through
     * `onRequestPermissionsResult` with `requestId` as its code.
     */
    private void onRegisteringFragmentRequested(int requestId) {
        ActivityCompat.requestPermissions(this, Utils.getRuestLocationPermissionTypes(), requestId);

    }

    @Override
    public void onBackPressed() {
        // The event is logged before any fragment can consume the back press, so it is logged even
        // when a fragment handles it.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER) != null) {
            Utils.logEvent("registration_cancelled", null);
        }

        if (getSupportFragmentManager() != null) {
            getSupportFragmentManager().getFragments();
            // Each `BaseViewFragment` in turn may consume the press, and the first one returning
            // true stops it. Otherwise the default pops the back stack or finishes the activity.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseViewFragment) {
                    if (((BaseViewFragment) fragment).onBackPressed()) {
                        return;
                    }
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public void showAlreadyRegisteredNotification(RegisterParams registerParams) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.err_user_exists)
                .setPositiveButton(R.string.btn_log_in, (dialogInterface, i) -> {
                    handleAlreadyRegistered(registerParams);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void handleAlreadyRegistered(RegisterParams registerParams) {
        // FACEBOOK logs in directly with the given params. STRAVA and EMAIL go back first, popping
        // the registering fragment, and then open login filled with the username and password. Any
        // other type does nothing.
        switch (registerParams.type()) {
            case FACEBOOK:
                initialLoginHandler.login(registerParams, new InitialLoginHandler.InitialLoginListener() {
                    @Override
                    public void onLoginComplete() {
                        WelcomeActivity.this.onLoginComplete();
                    }

                    @Override
                    public void onLoginFailed(RequestError error) {
                        // The user stays on the welcome screen. Only the error dialog appears.
                        Utils.loge("onLoginFailed " + error.getStatusCode() + " : " + error.getMessage());
                        new AlertDialog.Builder(WelcomeActivity.this)
                                .setMessage(error.getMessage())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                });
                break;
            case STRAVA:
            case EMAIL:
                onBackPressed();
                showLoginFragment(registerParams);
                break;
        }
    }

    private void showLoginFragment(RegisterParams registerParams) {
        view.hideButtons();

        // Null params give an empty form, as used by the permission paths. Otherwise email and
        // password are filled in from the registration attempt.
        LoginViewFragment fragment = (registerParams == null ? LoginViewFragment_.builder().build() :
                LoginViewFragment_.builder()
                        .prefillEmail(registerParams.getUsername())
                        .prefillPass(registerParams.getPassword())
                        .build());

        // The same slide animations are used for entering, exiting and popping. The back stack
        // entry lets back remove the fragment and fire `onBackStackChanged`.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_down, R.anim.slide_out_to_down, R.anim.slide_in_from_down, R.anim.slide_out_to_down)
                .add(R.id.fragmentContainer, fragment, FRAGMENT_TAG_LOGIN)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    private void showRegisteringFragment(String token) {
        view.hideButtons();

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_down, R.anim.slide_out_to_down, R.anim.slide_in_from_down, R.anim.slide_out_to_down)
                .add(R.id.fragmentContainer,
                        RegisteringFlowViewFragment_
                                .builder()
                                .token(token)
                                .build(), FRAGMENT_TAG_REGISTER)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackStackChanged() {
        // A count of 0 means every added login or registering fragment has been popped. The logo
        // and buttons then animate back over the system long animation time.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            view.animateLogoToOriginalPosition(getResources().getInteger(android.R.integer.config_longAnimTime));
            view.showButtons(getResources().getInteger(android.R.integer.config_longAnimTime));
        }
    }

    public void startLogoAnimation(View ivLogo) {
        startLogoAnimation(ivLogo, 0);
    }

    public void startLogoAnimation(final View view, final int margin) {
        // Throws unless the container holds a fragment with a view. The listener waits for the
        // next layout pass so positions are measured, and removes itself so the animation starts
        // once.
        final View fragmentView = Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getView();
        Objects.requireNonNull(fragmentView).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The qualified `this` reaches the field, because the parameter named
                        // `view` shadows it.
                        WelcomeActivity.this.view.animateLogoToPosition(view, getResources().getInteger(android.R.integer.config_longAnimTime), margin);
                    }
                });
    }

    @Override
    public void onNearbyBluetoothDeviceSelected(CMBTModule valberexBluetoothDevice) {
        // Pairing callbacks reach the registering fragment only while it is present and not
        // detached. Otherwise they are dropped.
        RegisteringFlowViewFragment fragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if(fragment != null && !fragment.isDetached()){
            fragment.showDevicePairingFragment(valberexBluetoothDevice.getSerial(), valberexBluetoothDevice.getAddress(), valberexBluetoothDevice.getName());
        }
    }

    @Override
    public void onVehiclePairingFailed() {
        RegisteringFlowViewFragment fragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if(fragment != null && !fragment.isDetached()){
            fragment.hideDevicePairingFragment();
        }
    }

    @Override
    public Completable completePair(String chipId) {
        // No pairing request is made here. It returns completed whether or not the fragment is
        // found.
        RegisteringFlowViewFragment fragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if(fragment != null && !fragment.isDetached()){
            fragment.hideDeviceListFragment();
            return Completable.complete();
        }

        return Completable.complete();
    }

    @Override
    public void onContinueVehiclePairingClicked(String chipId) {
        RegisteringFlowViewFragment fragment = (RegisteringFlowViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REGISTER);
        if(fragment != null && !fragment.isDetached()){
            fragment.hideDevicePairingFragment();
            fragment.showRegisteringFragment(chipId);
        }
    }

    @Override
    public void onCreateAccountClicked(String token) {
        // Pops the login fragment, then waits the long animation time so its slide-out can end
        // before registering starts its permission check.
        this.getSupportFragmentManager().popBackStack();
        new Handler().postDelayed(() -> onRegisteringFragmentRequested(token), getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    @Override
    public void onForgotPasswordClicked() {
        LoginViewFragment fragment = (LoginViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        if(fragment != null){
            fragment.showUserPasswordRecoveryFragment();
        }
    }

    @Override
    public void onLoginComplete() {
        // Finishing first keeps this screen from staying in the task under the main activity.
        finish();
        MainActivity_.intent(this).start();
    }

    @Override
    public void onRegistrationComplete() {
        finish();
        MainActivity_.intent(this).start();
    }

    @Override
    public void hidePasswordRecoveryView() {
        LoginViewFragment fragment = (LoginViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        if(fragment != null){
            fragment.hideUserPasswordRecoveryFragment();
        }
    }
}
