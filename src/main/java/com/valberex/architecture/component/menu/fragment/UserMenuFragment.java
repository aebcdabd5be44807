/*
 * Controls the user menu: it sets itself as the menu view's listener, shows or hides buttons from
 * several models, forwards navigation clicks to the fragment listener, and opens social links
 * itself. bindModels attaches each binder to one model or an array of models, and each binder
 * recomputes its buttons from current model data when notified. Most rules check isDataAvailable
 * first, so those buttons stay hidden until their data has loaded.
 */
package com.valberex.architecture.component.menu.fragment;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.location.model.LocationModel;
import com.valberex.architecture.component.menu.model.GpsStateModel;
import com.valberex.architecture.component.menu.model.UserMenuModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.fragment.info.VehicleDiagnosticsStateModel;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel;
import com.valberex.architecture.view.menu.UserMenuView;

import java.util.Objects;

public class UserMenuFragment extends BaseControllerFragment<UserMenuFragmentListener, UserMenuViewPresenter>
        implements UserMenuViewListener {

    UserMenuModel userMenuModel;

    UserVehicleModel userVehicleModel;

    UserLanguageModel userLanguageModel;

    VehicleDiagnosticsStateModel vehicleDiagnosticsStateModel;

    VehicleUpdateInfoModel vehicleUpdateInfoModel;

    GpsStateModel gpsStateModel;

    LocationModel locationModel;

    private final ObservableListener insuranceButtonBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            final Location location = locationModel.getData();
            // The button shows whenever Utils forces it; otherwise it needs the insurance flag, a
            // German language setting and a known location inside the Germany polygon. The checks
            // run left to right, so a null location stops evaluation before any coordinate is
            // read.
            if (Utils.forceInsuranceShowInsuranceButton() || (insuranceEnabled() && langIsGerman() && location != null
                    && Utils.insideRegion(locationModel.getData().getLatitude(), locationModel.getData().getLongitude(), Utils.germanyPolyline()))) {
                getPresenter().showInsuranceButton();
            } else {
                getPresenter().hideInsuranceButton();
            }
        }
    };

    private final ObservableListener vehicleAlertBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // A model without data counts as no alert. For example, an empty diagnostics list
            // combined with update info true still shows the alert.
            if ((vehicleDiagnosticsStateModel.isDataAvailable() && vehicleDiagnosticsStateModel.getData().size() > 0)
                    || (vehicleUpdateInfoModel.isDataAvailable() && vehicleUpdateInfoModel.getData())) {
                getPresenter().showVehicleAlert();
            } else {
                getPresenter().hideVehicleAlert();
            }
        }
    };

    private final ObservableListener gpsButtonBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Checking availability first means getData is never read when no vehicle is loaded.
            // The button then also needs a "location" link on the vehicle and a true GPS state.
            if (userVehicleModel.isDataAvailable() && userVehicleModel.getData().hasLink("location") && gpsStateModel.getData()) {
                getPresenter().showFindVehicleButton();
            } else {
                getPresenter().hideFindVehicleButton();
            }
        }
    };

    private final ObservableListener socialMediaButtonsBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Each social button is decided on its own, so any subset can be visible. A button
            // shows only when menu data is loaded and its URL is non-null.
            if (userMenuModel.isDataAvailable() && userMenuModel.getData().getFacebookUrl() != null) {
                getPresenter().showFacebookButton();
            } else {
                getPresenter().hideFacebookButton();
            }
            if (userMenuModel.isDataAvailable() && userMenuModel.getData().getWebUrl() != null) {
                getPresenter().showWebButton();
            } else {
                getPresenter().hideWebButton();
            }
            if (userMenuModel.isDataAvailable() && userMenuModel.getData().getInstagramUrl() != null) {
                getPresenter().showInstagramButton();
            } else {
                getPresenter().hideInstagramButton();
            }
            if (userMenuModel.isDataAvailable() && userMenuModel.getData().getTwitterUrl() != null) {
                getPresenter().showTwitterButton();
            } else {
                getPresenter().hideTwitterButton();
            }
        }
    };

    /**
     * Needs the view to exist and its root to be a UserMenuView; a null view makes requireNonNull
     * throw, and any other root type fails the cast.
     */
    public void afterViews() {
        ((UserMenuView) Objects.requireNonNull(getView())).setListener(this);
    }

    @Override
    protected void bindModels() {
        bind(userMenuModel, socialMediaButtonsBinder);
        // Array bindings tie a binder to every model its rule reads; these three rules each read
        // two models.
        bind(new Observable[]{userVehicleModel, gpsStateModel}, gpsButtonBinder);
        bind(new Observable[]{vehicleDiagnosticsStateModel, vehicleUpdateInfoModel}, vehicleAlertBinder);
        bind(new Observable[]{userLanguageModel, locationModel}, insuranceButtonBinder);
    }

    private boolean langIsGerman() {
        Utils.logd("KLTest LANG = " + userLanguageModel.getData());
        // Lowercasing first lets "DE" match as well as "de", but a longer tag such as "de-AT"
        // fails the exact equals check.
        return userLanguageModel.getData().toLowerCase().equals("de");
    }

    private boolean insuranceEnabled() {
        // The flag is read from a boolean resource, so its value comes from the app's resources
        // rather than from any model.
        return getResources().getBoolean(R.bool.insurance_enabled);
    }

    @Override
    public void onDashboardClicked() {
        getListener().onDashboardViewRequested();
    }

    @Override
    public void onMapClicked() {
        getListener().onMapViewRequested();
    }

    @Override
    public void onEventsClicked() {
        getListener().onEventsViewRequested();
        // Opening the events feed also logs an analytics event, passing null for its parameters.
        Utils.logEvent("activity_feed_clicked", null);
    }

    @Override
    public void onFindVehicleClicked() {
        getListener().onFindVehicleViewRequested();
    }

    @Override
    public void onSupportClicked() {
        getListener().onSupportViewRequested();
    }

    @Override
    public void onSettingsClicked() {
        getListener().onSettingsViewRequested();
    }

    @Override
    public void onFacebookClicked() {
        // The social click handlers need an attached context and loaded menu data. Each one reads
        // the same URL getter that its visibility rule checked.
        Context context = Objects.requireNonNull(getContext());
        Utils.openUrl(context, userMenuModel.getData().getFacebookUrl());
    }

    @Override
    public void onTwitterClicked() {
        Context context = Objects.requireNonNull(getContext());
        Utils.openUrl(context, userMenuModel.getData().getTwitterUrl());
    }

    @Override
    public void onInstagramClicked() {
        Context context = Objects.requireNonNull(getContext());
        Utils.openUrl(context, userMenuModel.getData().getInstagramUrl());
    }

    @Override
    public void onWebClicked() {
        Context context = Objects.requireNonNull(getContext());
        Utils.openUrl(context, userMenuModel.getData().getWebUrl());
    }

    @Override
    public void onVehicleClicked() {
        getListener().onVehicleViewRequested();
    }

    @Override
    public void onInsuranceClicked() {
        getListener().onInsuranceViewRequested();
    }
}
