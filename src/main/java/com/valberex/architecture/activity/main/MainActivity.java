/*
 * Runs the app's main screen: a map with a sliding dashboard panel, a side drawer, and overlay
 * fragments for social, support, settings and vehicle views. Callbacks from the hosted fragments
 * arrive through the implemented listener interfaces and become fragment transactions, activity
 * starts, or start and stop requests to the navigation and trip recording services. The state
 * models bound in bindModels decide whether the drawer is enabled, whether the screen is kept on,
 * and whether this screen gives way to the welcome activity. onCreate sets the locale before
 * super.onCreate and schedules a delayed terms check, and every onResume re-checks location
 * permission. Stopping trip recording always leads into the trip saving panel, which blocks
 * touches until it is fully expanded.
 */
package com.valberex.architecture.activity.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.valberex.arch.presentation.insurance.InsuranceActivity;
import com.valberex.architecture.R;
import com.valberex.architecture.StravaHelper;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.dfu.DfuActivity_;
import com.valberex.architecture.activity.tripdetail.TripDetailActivity_;
import com.valberex.architecture.activity.vehiclepairing.VehiclePairingActivity_;
import com.valberex.architecture.activity.welcome.WelcomeActivity_;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.displaysettings.model.ScreenTimeoutSettingStateModel;
import com.valberex.architecture.component.events.fragment.EventsFragmentListener;
import com.valberex.architecture.component.map.fragment.MapFragment;
import com.valberex.architecture.component.map.fragment.MapFragmentListener;
import com.valberex.architecture.component.menu.fragment.TopMenuFragment;
import com.valberex.architecture.component.menu.fragment.TopMenuFragmentListener;
import com.valberex.architecture.component.menu.fragment.UserMenuFragmentListener;
import com.valberex.architecture.component.navigation.info.fragment.NavigationInfoFragmentListener;
import com.valberex.architecture.component.navigation.model.NavigationStateModel;
import com.valberex.architecture.component.navigation.routecalculator.RouteDetails;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.settings.fragment.SettingsFragmentListener;
import com.valberex.architecture.component.shared.BaseActivity;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.LatLng;
import com.valberex.architecture.component.shared.model.ApiKeyModel;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.support.fragment.FaqDetailFragmentListener;
import com.valberex.architecture.component.support.fragment.SupportFragment;
import com.valberex.architecture.component.support.fragment.SupportFragmentListener;
import com.valberex.architecture.component.support.fragment.SupportFragment_;
import com.valberex.architecture.component.terms.TermsHelper;
import com.valberex.architecture.component.triprecording.fragment.TripSavingFragmentListener;
import com.valberex.architecture.component.triprecording.fragment.TripSavingFragment_;
import com.valberex.architecture.component.triprecording.model.TripRecordingStateModel;
import com.valberex.architecture.component.user.ValberexUserComponent;
import com.valberex.architecture.component.user.ReauthenticationFailedHandler;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.fragment.VehicleDataFragmentListener;
import com.valberex.architecture.component.vehicle.fragment.info.VehicleInfoFeatureFragmentListener;
import com.valberex.architecture.fragment.BaseViewFragment;
import com.valberex.architecture.fragment.NavigationInfoViewFragment_;
import com.valberex.architecture.fragment.SettingsViewFragment;
import com.valberex.architecture.fragment.SettingsViewFragment_;
import com.valberex.architecture.fragment.SocialViewFragment;
import com.valberex.architecture.fragment.SocialViewFragment_;
import com.valberex.architecture.fragment.vehicle.VehicleFragment;
import com.valberex.architecture.fragment.vehicle.VehicleFragment_;
import com.valberex.architecture.service.NavigationViewService_;
import com.valberex.architecture.service.TripRecordingViewService_;
import com.valberex.architecture.view.BaseView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.builder.FragmentBuilder;

public class MainActivity extends BaseActivity implements MapFragmentListener, NavigationInfoFragmentListener, TripSavingFragmentListener,
        UserMenuFragmentListener, SettingsFragmentListener, VehicleDataFragmentListener,
        EventsFragmentListener, SupportFragmentListener, FaqDetailFragmentListener,
        TopMenuFragmentListener, ReauthenticationFailedHandler,
        VehicleInfoFeatureFragmentListener {

    /**
     * Tag used both to add the trip saving fragment and later to find and remove it; prefixing the
     * class name keeps it apart from other tags.
     */
    private final static String TRIP_SAVING_VIEW_FRAGMENT_TAG = MainActivity.class.getName() + ".TRIP_SAVING_VIEW_FRAGMENT_TAG";
    /**
     * When non-null by the time afterViews runs, the social overlay opens straight onto this
     * message.
     */
    String messageDetailUrl;
    private final static String NAVIGATION_INFO_VIEW_FRAGMENT_TAG = MainActivity.class.getName() + ".NAVIGATION_INFO_FRAGMENT";

    /**
     * While true, dispatchTouchEvent swallows every touch; set in showTripSavingFragment and
     * cleared once the panel reports EXPANDED.
     */
    private boolean touchesDisabled;

    UserModel userModel;

    NavigationStateModel navigationStateModel;

    TripRecordingStateModel tripRecordingStateModel;

    ScreenTimeoutSettingStateModel screenTimeoutSettingStateModel;

    CMBTWrapper cmbtWrapper;

    ValberexUserComponent valberexUserComponent;

    UserLanguageModel userLanguageModel;

    UserVehicleModel userVehicleModel;

    OverlayFragmentManager overlayFragmentManager;

    DashFragmentAnimator dashFragmentAnimator;

    MainActivityDrawer drawerLayout;

    SlidingUpPanelLayout slidingUpPanelLayout;

    TopMenuFragment topMenuViewFragment;

    /**
     * Status seen on the previous resume; it is null until the first onResume, so the first check
     * can never trigger recreate().
     */
    private Utils.LocationPermissionStatus lastPermissionStatus;

    private List<RouteDetails> routes;

    /**
     * One-shot receiver for a redirect URI; onNewIntent calls it for the first intent with data
     * and then clears it.
     */
    public StravaHelper.StravaRedirectIntentListener stravaLinkListener;
    private TermsHelper termsHelper = new TermsHelper();
    private FirebaseAnalytics firebase;

    ApiKeyModel apiKeyModel;

    VolleyHandler volleyHandler;

    HeaderHelper headerHelper;

    DataNotificationHelper dataNotificationHelper = new DataNotificationHelper();

    /**
     * Bound to the navigation, trip recording and timeout models, so it re-runs when any of the
     * three changes. ALWAYS keeps the screen on, WHEN_NAVIGATING keeps it on only during
     * navigation or recording, and any other state clears the flag.
     */
    private final ObservableListener keepScreenOnBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (screenTimeoutSettingStateModel.getData() == ScreenTimeoutSettingStateModel.State.ALWAYS) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (screenTimeoutSettingStateModel.getData() == ScreenTimeoutSettingStateModel.State.WHEN_NAVIGATING) {
                setScreenTimeoutBasedOnNavigationState();
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    private final ObservableListener userViewBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // A missing user ends this screen: the welcome activity is started and this one
            // finished.
            if (userModel.getData() == null) {
                startWelcomeActivity();
            }
        }
    };

    private final ObservableListener drawerStateBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // The drawer is locked while navigation or trip recording is active, and unlocked
            // again only when both are off.
            if (navigationStateModel.getData() || tripRecordingStateModel.getData()) {
                drawerLayout.disableDrawer();
            } else {
                drawerLayout.enableDrawer();
            }
        }
    };

    /**
     * Starts as an already-disposed instance so the field is never null and onDestroy can always
     * call dispose on it.
     */
    private Disposable timerDisposable = Disposables.disposed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebase = FirebaseAnalytics.getInstance(this);
        // The locale is applied before super.onCreate and setContentView so the layout and strings
        // load in the user's language; userLanguageModel must already be set at this point.
        setLocaleFromUserLanguageModel();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // after a short delay show the terms if needed, otherwise the data notification
        timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> termsHelper.showTermsIfRequired(this, volleyHandler, headerHelper,
                        userModel.getUserId().toString(), apiKeyModel.getData(), new TermsHelper.ShowedTermsListener() {
                            // Nothing beyond logging happens when terms were shown; the data
                            // notification is offered only in the other branch.
                            @Override
                            public void showedTerms() {
                                Utils.logd("showedTerms");
                            }

                            @Override
                            public void didNotShowTerms() {
                                // The callback can arrive after the user has left, so the
                                // notification is shown only while the activity is at least
                                // STARTED.
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                    dataNotificationHelper.showDataNotificationIfRequired(MainActivity.this);
                                }
                            }
                        }));
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // Registers this activity so a failed re-authentication ends in
        // handleReAuthenticationFailed.
        valberexUserComponent.setReauthenticationFailedHandler(this);
    }

    public List<RouteDetails> getRoutes() {
        return routes;
    }

    public void setRoutes(List<RouteDetails> routes) {
        this.routes = routes;
    }


    private void setLocaleFromUserLanguageModel() {
        // With no stored language the device locale stays in effect.
        if (!userLanguageModel.isDataAvailable()) return;
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // The stored value is used as a language code, so "de" becomes new Locale("de") and
        // replaces the configuration's locale.
        configuration.locale = new Locale(userLanguageModel.getData());
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override
    protected void bindModels() {
        // The drawer binder watches two models; the keep-screen-on binder also watches the timeout
        // setting, because WHEN_NAVIGATING depends on all three.
        bind(new com.valberex.architecture.component.shared.observable.Observable[]{navigationStateModel, tripRecordingStateModel}, drawerStateBinder);
        bind(userModel, userViewBinder);
        bind(new com.valberex.architecture.component.shared.observable.Observable[]{navigationStateModel, tripRecordingStateModel, screenTimeoutSettingStateModel}, keepScreenOnBinder);
    }

    private void setScreenTimeoutBasedOnNavigationState() {
        // Navigation and recording count the same here: either one keeps the screen on.
        if (navigationStateModel.getData() || tripRecordingStateModel.getData()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void afterViews() {
        // Only a URL handed in before views are built triggers this; later URLs go through
        // onNewIntent.
        if (messageDetailUrl != null) {
            overlayFragmentManager.show(SocialViewFragment.class, SocialViewFragment_.builder().messageDetailsUrl(messageDetailUrl));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        simpleModelListenerBinder.createAllBindings();
        simpleModelListenerBinder.notifyAllListeners();
        // Running on every resume catches permission changes the user made in system settings or
        // in the permission prompt.
        showNeedLocIfReq();
    }

    private void showNeedLocIfReq() {
        Utils.LocationPermissionStatus status = Utils.getLocationPermissionStatus(this);
        // Example: the last resume saw FG_ALLOWED_BG_NOT_ALLOWED, the user then grants access in
        // settings, and this resume sees PERMISSION_GRANTED, so the activity recreates itself to
        // start again with permission.
        if (lastPermissionStatus != null && lastPermissionStatus != Utils.LocationPermissionStatus.PERMISSION_GRANTED && status == Utils.LocationPermissionStatus.PERMISSION_GRANTED) {
            // permission was just granted, recreate the activity
            recreate();
        }
        // Saved even when recreate() was just called, so the next comparison starts from this
        // status.
        lastPermissionStatus = status;
        if (status != Utils.LocationPermissionStatus.PERMISSION_GRANTED) {
            // When the system can still ask, the rationale alone is shown and OK asks for
            // permission; otherwise the manual instructions are appended and OK opens the app's
            // settings page.
            String msg = status == Utils.LocationPermissionStatus.PERMISSION_DENIED_CAN_ASK ?
                    getBaseContext().getString(R.string.text_location_permission_rationale) :
                    getBaseContext().getString(R.string.text_location_permission_rationale) + "\n\n" +
                            getBaseContext().getString(R.string.text_location_permission_instructions);
            // The dialog cannot be cancelled, so the user must press OK; the title and button text
            // are literals, not resources.
            new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setTitle("Location Permission")
                    .setPositiveButton("OK", status == Utils.LocationPermissionStatus.PERMISSION_DENIED_CAN_ASK ? requestPermission() : openAppSettings())
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Status is read again here, when the dialog is built, to pick which permission to ask for.
     */
    private DialogInterface.OnClickListener requestPermission() {
        DialogInterface.OnClickListener permisionCb = null;
        switch (Utils.getLocationPermissionStatus(getBaseContext())) {
            // No location access at all: ask for foreground location first.
            case NO_PERMISSION:
                permisionCb = requestForgroundLocationPermission();
                break;
            // Foreground already allowed: ask only for background access.
            case FG_ALLOWED_BG_NOT_ALLOWED:
                permisionCb = requestBackgroundLocationPermission();
                break;
            // Already granted, or any status not listed, leaves the listener null, so OK only
            // dismisses the dialog.
            case PERMISSION_GRANTED:
                break;
        }
        return permisionCb;
    }

    private DialogInterface.OnClickListener requestForgroundLocationPermission() {
        // The permission list is fetched when the listener is created, not when OK is pressed.
        final String[] ruestLocationPermissionTypes = Utils.getRuestLocationPermissionTypes();
        // Both requests use the same request code; this class reads the outcome on the next
        // onResume through showNeedLocIfReq.
        return (DialogInterface dialog, int which) -> ActivityCompat.requestPermissions(MainActivity.this,
                ruestLocationPermissionTypes,
                9876);
    }

    private DialogInterface.OnClickListener requestBackgroundLocationPermission() {
        return (DialogInterface dialog, int which) -> ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                9876);
    }

    private DialogInterface.OnClickListener openAppSettings() {
        return (DialogInterface dialog, int which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI carrying this app's package name makes the settings screen open on
            // this app's detail page.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        };
    }

    private void startWelcomeActivity() {
        WelcomeActivity_.intent(this).start();
        // Finishing keeps Back from returning to a main screen that has no user.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing cancels a terms check still waiting on its 5 second timer, so it cannot fire
        // after destroy.
        timerDisposable.dispose();
    }

    @Override
    public void onBackPressed() {
        Utils.logd("BACKTEST  MainActivity Back Pressed");
        if (getSupportFragmentManager() != null) {
            getSupportFragmentManager().getFragments();
            // Each fragment may consume Back, and the first to return true ends handling; a
            // fragment of both base types gets two chances.
            for (Fragment fa : getSupportFragmentManager().getFragments()) {
                if (fa instanceof BaseViewFragment) {
                    Utils.logd("BACKTEST  MainActivity Back Pressed calling BaseViewFragment onBackPressed");
                    if (((BaseViewFragment) fa).onBackPressed()) {
                        return;
                    }
                }
                if (fa instanceof BaseControllerFragment) {
                    Utils.logd("BACKTEST  MainActivity Back Pressed caling BaseControllerFragment onBackPressed");
                    if (((BaseControllerFragment) fa).onBackPressed()) {
                        return;
                    }
                }
            }

        }
        // With no overlay shown, Back collapses an expanded, touchable panel before leaving; a
        // panel with touch disabled, as during trip saving, falls through to super.
        if (!overlayFragmentManager.fragmentIsShown() &&
                slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED &&
                slidingUpPanelLayout.isTouchEnabled()) {
            Utils.logd("BACKTEST  MainActivity Back Pressed calling slide");
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            Utils.logd("BACKTEST  MainActivity Back Pressed calling super");
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // hand a redirect URI to the waiting Strava listener once
        if (stravaLinkListener != null && intent.getData() != null) {
            stravaLinkListener.redirectReceived(intent.getData());
            stravaLinkListener = null;
        }
        // A notification's message URL is passed on whether or not a redirect was also handled.
        if (intent.hasExtra("messageDetailUrl")) {
            String messageDetailUrl = intent.getStringExtra("messageDetailUrl");
            showMessageDetailsFromNotification(messageDetailUrl);

        }
    }

    private void showMessageDetailsFromNotification(String messageDetailsUrl) {
        // The overlay is found by OverlayFragmentManager's tag string; an open social overlay
        // moves to the message in place, otherwise a new one opens with the URL preset.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.OverlayFragmentManager.OVERLAY_FRAGMENT_TAG");
        if (fragment instanceof SocialViewFragment) {
            ((SocialViewFragment) fragment).showMessageDetailsViewFragment(messageDetailsUrl);
        } else {
            overlayFragmentManager.show(SocialViewFragment.class, SocialViewFragment_.builder().messageDetailsUrl(messageDetailsUrl));
        }

    }

    @Override
    public void hideTripSavingFragment() {
        // Collapse and touch re-enable happen at once, then removal waits 400 ms; the trip saving
        // fragment must still be attached then, or requireNonNull throws.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        slidingUpPanelLayout.setTouchEnabled(true);
        // remove the fragment once the panel has had time to collapse
        new Handler().postDelayed(() ->
                getSupportFragmentManager().beginTransaction()
                        .remove(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(TRIP_SAVING_VIEW_FRAGMENT_TAG)))
                        .commitAllowingStateLoss()
                , 400);
    }

    private void showNavigationInfoFragment(LatLng destinationPointLatLong) {
        // Destination may be null, as from onNavigationViewRequested. The top menu is hidden while
        // navigation info is shown, and commitAllowingStateLoss lets this run even after state was
        // saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.navigationInfoFragmentContainer, NavigationInfoViewFragment_.builder().destinationLatLng(destinationPointLatLong).build(), NAVIGATION_INFO_VIEW_FRAGMENT_TAG)
                .hide(topMenuViewFragment)
                .commitAllowingStateLoss();
        drawerLayout.disableDrawer();
    }

    @Override
    public void onLocationSelectedOnMap(LatLng destinationLatLng) {
        firebase.logEvent("set_destination_on_map", null);
        // An existing navigation info fragment is removed first, which re-enables the drawer and
        // shows the dashboard; showNavigationInfoFragment then disables the drawer again.
        if (getSupportFragmentManager().findFragmentByTag(NAVIGATION_INFO_VIEW_FRAGMENT_TAG) != null) {
            hideNavigationInfoFragment();
        }
        showNavigationInfoFragment(destinationLatLng);
    }

    @Override
    public void hideNavigationInfoFragment() {
        // Requires the navigation info fragment to be present; otherwise requireNonNull throws.
        getSupportFragmentManager()
                .beginTransaction()
                .remove(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag(NAVIGATION_INFO_VIEW_FRAGMENT_TAG)))
                .show(topMenuViewFragment)
                .commitAllowingStateLoss();
        drawerLayout.enableDrawer();
        // Undoes the hide done in onRouteCalculationComplete.
        dashFragmentAnimator.show();
    }

    @Override
    public void onRouteCalculationComplete() {
        dashFragmentAnimator.hide();
    }

    @Override
    public void onNavigationStarted() {
        firebase.logEvent("start_navigation", null);
        // Navigation also starts trip recording, with its notification off, while a manually
        // started recording passes true.
        NavigationViewService_.intent(this).start();
        dashFragmentAnimator.show();
        startTripRecordingService(false);
    }

    @Override
    public void onStopNavigationRequested() {
        NavigationViewService_.intent(this).stop();
        hideNavigationInfoFragment();
        // Stopping navigation goes through the trip recording stop, so each navigation ends in the
        // trip saving panel.
        onStopTripRecordingRequested();
    }

    @Override
    public void onDashboardViewRequested() {
        // The overlay is hidden at once, but the panel only expands after the drawer has finished
        // closing.
        overlayFragmentManager.hide();
        drawerLayout.closeDrawerWithListener(() -> {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        });

    }

    @Override
    public void onMapViewRequested() {
        overlayFragmentManager.hide();
        drawerLayout.closeDrawerWithListener(() -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
    }

    @Override
    public void onEventsViewRequested() {
        closeDrawerAndShowFragment(SocialViewFragment.class, SocialViewFragment_.builder());
    }

    @Override
    public void onSupportViewRequested() {
        closeDrawerAndShowFragment(SupportFragment.class, SupportFragment_.builder());
    }

    @Override
    public void onSettingsViewRequested() {
        closeDrawerAndShowFragment(SettingsViewFragment.class, SettingsViewFragment_.builder());
    }

    @Override
    public void onVehicleViewRequested() {
        closeDrawerAndShowFragment(VehicleFragment.class, VehicleFragment_.builder());
    }


    /**
     * The overlay is shown from the drawer-closed callback, so the fragment appears after the
     * drawer has closed.
     */
    public void closeDrawerAndShowFragment(final Class<?> containerClass, final FragmentBuilder builder) {
        drawerLayout.closeDrawerWithListener(() -> overlayFragmentManager.show(containerClass, builder));
    }

    @Override
    public void onFindVehicleViewRequested() {
        // Only acts when user data exists and a vehicle is set; otherwise the request is ignored
        // and the drawer stays as it is.
        if (userModel.isDataAvailable()) {
            if (userModel.getData().getVehicle() != null) {
                // A null listener closes the drawer with no follow-up action.
                drawerLayout.closeDrawerWithListener(null);
                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.MainActivity.MAP_FRAGMENT");
                if (mapFragment == null) {
                    // the map fragment may be nested in another fragment
                    for (Fragment fa : getSupportFragmentManager().getFragments()) {
                        // Searches only one level down, in each top-level fragment's child
                        // manager; if nothing matches, the vehicle location is not shown.
                        mapFragment = (MapFragment) fa.getChildFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.MainActivity.MAP_FRAGMENT");
                        if (mapFragment != null)
                            break;
                    }
                }
                if (mapFragment != null) {
                    mapFragment.showVehicleLocation();
                }
            }
        }
    }

    @Override
    public void onInsuranceViewRequested() {
        closeDrawerAndShowActivity(InsuranceActivity.class);
    }

    private void closeDrawerAndShowActivity(Class<InsuranceActivity> insuranceActivityClass) {
        drawerLayout.closeDrawerWithListener(
                () -> {
                    // The insurance screen starts only after the drawer has closed.
                    startActivity(new Intent(this, InsuranceActivity.class));
                }
        );

    }

    @Override
    public void onUserProfileSettingsViewRequested() {
        // Reached through whatever overlay is open: if it is not the settings view, the
        // ClassCastException is printed and the request dropped; with no overlay at all,
        // requireNonNull throws NullPointerException, which is not caught here.
        try {
            ((SettingsViewFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.OverlayFragmentManager.OVERLAY_FRAGMENT_TAG"))).showUserProfileSettingsViewFragment();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNavigationSettingsViewRequested() {
        try {
            ((SettingsViewFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.OverlayFragmentManager.OVERLAY_FRAGMENT_TAG"))).showNavigationSettingsViewFragment();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPairVehicleClicked() {
        VehiclePairingActivity_.intent(this).start();
    }

    @Override
    public void onMessageDetailsViewRequested(String messageDetailsUrl) {
        // Same pattern as the settings requests, but the open overlay must be the social view.
        try {
            ((SocialViewFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.OverlayFragmentManager.OVERLAY_FRAGMENT_TAG"))).showMessageDetailsViewFragment(messageDetailsUrl);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTripDetailsViewRequested(String tripDetailsUrl) {
        TripDetailActivity_.intent(this).tripDetailUrl(tripDetailsUrl).start();
        // Zero resources for both animations make the trip detail screen appear without a
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onFriendsViewRequested(int preferredViewContainerId) {
        // The container id chosen by the caller is passed through to the social view unchanged.
        try {
            ((SocialViewFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.OverlayFragmentManager.OVERLAY_FRAGMENT_TAG"))).showFriendsFragment(preferredViewContainerId);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectFacebookViewRequested(int preferredContainerId) {
        // Same overlay lookup and ClassCastException handling as the friends request.
        try {
            ((SocialViewFragment) Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("com.valberex.architecture.activity.main.OverlayFragmentManager.OVERLAY_FRAGMENT_TAG"))).showConnectFacebookFragment(preferredContainerId);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void showTripSavingFragment() {
        // Sequence: add the fragment, stop panel dragging, block all touches if the container is
        // visible, then request EXPANDED after 400 ms; touches come back only when the panel
        // reports EXPANDED.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.tripSavingFragmentContainer, TripSavingFragment_.builder().build(), TRIP_SAVING_VIEW_FRAGMENT_TAG)
                .commitAllowingStateLoss();
        slidingUpPanelLayout.setTouchEnabled(false);
        // If the container is not visible, touchesDisabled keeps its current value and only panel
        // dragging is blocked.
        if (findViewById(R.id.tripSavingFragmentContainer).getVisibility() == View.VISIBLE)
            touchesDisabled = true;
        // keep touches blocked until the panel is expanded
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    touchesDisabled = false;
                    // The listener removes itself after the first expansion, so later expansions
                    // do not reset the flag.
                    slidingUpPanelLayout.removePanelSlideListener(this);
                }
            }
        });
        new Handler().postDelayed(() ->
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
                , 400);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true while touches are disabled marks every event as handled without passing
        // it to any view.
        boolean isTouchEventProcessInThisMethod = true;
        if (!touchesDisabled)
            isTouchEventProcessInThisMethod = super.dispatchTouchEvent(ev);
        return isTouchEventProcessInThisMethod;
    }


    @Override
    public void onDrawerViewRequested() {
        drawerLayout.toggleDrawerState();
    }


    @Override
    public void onNavigationViewRequested() {
        showNavigationInfoFragment(null);
    }

    @Override
    public void onStartTripRecordingRequested() {
        firebase.logEvent("start_trip_recording", null);
        // A manually started recording shows its notification, unlike the one started with
        // navigation.
        startTripRecordingService(true);
    }

    private void startTripRecordingService(boolean showNotification) {
        TripRecordingViewService_.intent(this)
                .extra("com.valberex.architecture.service.TripRecordingViewService.EXTRA_SHOW_NOTIFICATION", showNotification)
                .start();
    }

    @Override
    public void onStopTripRecordingRequested() {
        TripRecordingViewService_.intent(this).stop();
        // The saving panel follows every recording stop, including one reached from
        // onStopNavigationRequested.
        showTripSavingFragment();
    }


    @Override
    public void handleReAuthenticationFailed() {
        // When the activity is below STARTED, the failure produces no dialog.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage(R.string.text_re_authentication_failed);
            // OK clears the user model, which userViewBinder watches; Cancel does nothing and
            // keeps the user on this screen.
            alert.setPositiveButton(R.string.btn_ok, (dialog, which) -> userModel.clear());
            alert.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
            });

            BaseView.styleAndShowDialog(this, alert, getString(R.string.title_authentication_failed));
        }
    }

    @Override
    public void onVehicleUnpaired() {
        // Pops the fragment back stack once the vehicle has been unpaired.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onFirmwareUpdateRequested() {
        DfuActivity_.intent(this).start();
    }
}
