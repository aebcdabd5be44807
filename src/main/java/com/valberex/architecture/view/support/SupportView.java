/*
 * Shows the support screen: a FAQ list backed by FaqAdapter, a loading state and a pair-vehicle
 * prompt, all driven by a presenter through the SupportViewPresenter methods. Button and row
 * clicks are forwarded to the SupportViewListener given through setListener. Two ViewFlippers hold
 * the states: vfContent switches between list and loading, and vfVehiclePaired switches between
 * its two children. The adapter narrows the list to one group or widens it to all entries.
 */
package com.valberex.architecture.view.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.support.domain.Faq;
import com.valberex.architecture.component.support.fragment.SupportViewListener;
import com.valberex.architecture.component.support.fragment.SupportViewPresenter;
import com.valberex.architecture.view.BaseView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EViewGroup(R.layout.view_support)
public class SupportView extends BaseView implements SupportViewPresenter {

    @ViewById(R.id.faq_tb)
    Toolbar toolbar;

    @ViewById(R.id.lv_faq)
    ListView listView;

    @ViewById(R.id.vf_content)
    ViewFlipper vfContent;

    @Bean
    FaqAdapter faqAdapter;

    @ViewById(R.id.fragmentHolderOnSupport)
    FrameLayout supportViewSecondaryFragmentHolder;

    @ViewById(R.id.vf_vehicle_paired)
    ViewFlipper vfVehiclePaired;

    /**
     * Every click handler dereferences this field, so setListener has to run before the view can
     * receive clicks.
     */
    private SupportViewListener listener;
    private final FirebaseAnalytics firebase;

    public SupportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        firebase = FirebaseAnalytics.getInstance(context);
    }

    @Click(R.id.b_pair_vehicle_now)
    void bPairVehicleClicked() {
        listener.onPairVehicleClicked();
    }

    @Click(R.id.b_contact_support_direct)
    void bContactSupportDirectClicked() {
        listener.onContactSupportClicked();
        Utils.logEvent("contact_support", null);
    }

    @ItemClick(R.id.lv_faq)
    void listViewItemClicked(final Faq faq) {
        // Runs before the branch is chosen, so group taps and entry taps reach the same analytics
        // call.
        Utils.logEventOnce("support_menu", null);
        // A grouped entry opens its group unless a group is already being shown
        if(!faqAdapter.showingGroup() && faq.getGroupName() != null) {
            listener.onGroupSelected(faq.getGroupName());
        }
        else {
            listener.onFaqSelected(faq);
        }


    }

    @AfterViews
    @Override
    protected void afterViews() {
        super.afterViews();
        // Attaching the injected adapter here means later setData, showGroup and showAll calls
        // refresh this list.
        listView.setAdapter(faqAdapter);

        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> {
            return false;
        });

    }

    @Override
    public void showLoading() {
        // Child 1 of vfContent is the loading state; setFaq flips back to child 0.
        vfContent.setDisplayedChild(1);
    }

    @Override
    public void setFaq(List<Faq> faq) {
        vfContent.setDisplayedChild(0);
        faqAdapter.setData(faq);
    }

    @Override
    public void notifyRequestFailed(RequestError error) {
        // A null error skips the status check and gets the generic toast; only the no-connection
        // status gets the FAQ-specific message.
        if (error != null && error.getStatusCode() == RequestError.STATUS_NO_CONNECTION) {
            notifyLong(R.string.err_no_internet_connection_faq);
        } else {
            showRequestErrorToast(error, "Support View");
        }
    }

    @Override
    public void hideFaqView() {
        // Child 0 of vfVehiclePaired hides the FAQ, and showFaqView selects child 1.
        vfVehiclePaired.setDisplayedChild(0);
    }

    @Override
    public void showFaqView() {
        vfVehiclePaired.setDisplayedChild(1);
    }

    @Override
    public void showGroup(String group) {
        faqAdapter.showGroup(group);
    }

    @Override
    public void showAll() {
        faqAdapter.showAll();
    }

    public void setListener(SupportViewListener listener) {
        this.listener = listener;
    }
}
