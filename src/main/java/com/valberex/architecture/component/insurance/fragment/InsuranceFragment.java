/*
 * Shows a vehicle's insurance screen and reacts to changes in the vehicle and insurance models.
 * The three ObservableListeners registered in bindModels work as follows: contentBinder picks the
 * insurance view or the pair-vehicle view, vehicleInfoBinder passes the vehicle's image link, and
 * insuranceContentBinder shows loading, no insurance, or the active period. View clicks reach this
 * fragment through InsuranceViewListener, which is wired in afterViews. Buying or prolonging adds
 * the purchasing flow as a tagged child fragment, and up navigation is offered to that child
 * first. Claim and support actions open an email chooser whose subject includes the application
 * label.
 */
package com.valberex.architecture.component.insurance.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valberex.architecture.R;
import com.valberex.architecture.component.insurance.fragment.purchasing.InsurancePurchasingFragment;
import com.valberex.architecture.component.insurance.fragment.purchasing.InsurancePurchasingFragment_;
import com.valberex.architecture.component.insurance.model.VehicleInsuranceModel;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.view.insurance.InsuranceView;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.view_insurance)
public class InsuranceFragment extends BaseControllerFragment<InsuranceFragmentListener, InsuranceFragmentPresenter> implements InsuranceViewListener {

    /**
     * The same tag is used both when the purchasing child is added and when it is looked up in
     * onUpClicked, so the two uses must stay identical.
     */
    private static final String PAYMENT_FORM_FRAGMENT_TAG = "com.valberex.architecture.component.insurance.fragment.PAYMENT_FORM_FRAGMENT_TAG";

    @Bean
    UserApiContextModel userApiContextModel;
    @Bean
    VehicleInsuranceModel vehicleInsuranceModel;
    @Bean
    UserVehicleModel userVehicleModel;

    /**
     * While insurance data is missing, this keeps the loading state on screen. Once data exists,
     * it compares the current time with the expiry date.
     */
    private ObservableListener insuranceContentBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (!vehicleInsuranceModel.isDataAvailable()) {
                getPresenter().showLoading();
            } else {
                //check if insurance is expired
                Date currentDate = new Date();
                Date expirationDate = new Date(vehicleInsuranceModel.getData().getExpiryDate());

                // The check uses a strict after, so a policy whose expiry equals the current
                // instant still shows its status rather than no insurance.
                if (currentDate.after(expirationDate)) {
                    getPresenter().showNoInsurance();
                } else {
                    Date startingDate = new Date(vehicleInsuranceModel.getData().getStartDate());

                    getPresenter().showInsuranceStatus(startingDate, expirationDate);
                }
            }
        }
    };

    /**
     * The image link is pushed only when vehicle data exists, so the view keeps its previous image
     * while the data is absent.
     */
    private ObservableListener vehicleInfoBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userVehicleModel.isDataAvailable()){
                getPresenter().showVehicleInfo(userVehicleModel.getData().getLink("image"));
            }
        }
    };

    /**
     * The choice between screens depends only on whether vehicle data is available. With no
     * vehicle, the pair-vehicle prompt is shown instead of any insurance content.
     */
    private ObservableListener contentBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userVehicleModel.isDataAvailable())
                getPresenter().showInsuranceView();
            else
                getPresenter().showPairVehicleView();
        }
    };

    @Override
    protected void bindModels() {
        // Here bind takes the model first and the listener second; userVehicleModel gets two
        // separate listeners.
        bind(userVehicleModel, contentBinder);
        bind(userVehicleModel, vehicleInfoBinder);
        bind(vehicleInsuranceModel, insuranceContentBinder);
    }

    /**
     * The view is cast to InsuranceView, so the layout's root must be that type, or this throws
     * ClassCastException.
     */
    @AfterViews
    void afterViews(){
        ((InsuranceView)getView()).setListener(this);
    }

    protected void setTopicListeners() {

    }

    @Override
    public void onPairVehicleClicked() {
        getListener().onPairVehicleClicked();
    }

    @Override
    public void onCheckItOutClicked() {
        openInsuranceBuyingFragment();
    }

    /**
     * The transaction goes on the back stack so the child can later be removed with popBackStack.
     * commitAllowingStateLoss lets it run even after the state has been saved, at the risk of the
     * addition being lost on restore.
     */
    private void openInsuranceBuyingFragment(){
        getChildFragmentManager().beginTransaction().add(R.id.secondaryFragmentHolder, InsurancePurchasingFragment_
                .builder()
                .build(), PAYMENT_FORM_FRAGMENT_TAG)
                .addToBackStack("")
                .commitAllowingStateLoss();
    }

    /**
     * Returning false when no purchasing child is present tells the caller that up was not
     * consumed here. Otherwise the child's own step-back result is returned.
     */
    @Override
    public boolean onUpClicked() {
        InsurancePurchasingFragment purchasingFragment = (InsurancePurchasingFragment)getChildFragmentManager().findFragmentByTag(PAYMENT_FORM_FRAGMENT_TAG);
        if (purchasingFragment != null){
            return purchasingFragment.onUpClicked();
        }

        return false;
    }

    @Override
    public void onMakeClaimClicked() {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@vendor.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s insurance claim", getAppName()));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void onContactSupportClicked() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@vendor.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s insurance support", getAppName()));
        startActivity(Intent.createChooser(emailIntent, "Send email..."));

    }

    @Override
    public void onProlongInsuranceClicked() {
        openInsuranceBuyingFragment();
    }

    /**
     * Reads the label from the package's ApplicationInfo. If the lookup throws
     * NameNotFoundException, it returns null, and that null then reaches String.format in the
     * email subjects.
     */
    private String getAppName() {
        PackageManager packageManager = getContext().getApplicationContext().getPackageManager();
        try {
            return (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(getContext().getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
