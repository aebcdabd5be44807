/*
 * Builds the support screen from view_support. The constructor fetches the FAQ adapter and runs
 * afterInject. The first onFinishInflate then inflates the layout into this view and binds the
 * toolbar, FAQ list, flippers and fragment holder. It also wires the pair-vehicle, contact-support
 * and FAQ-item clicks before afterViews runs. The per-instance notifier ties inflation to binding,
 * so onViewChanged runs once, after the children exist.
 */
package com.valberex.architecture.view.support;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;
import androidx.appcompat.widget.Toolbar;
import com.valberex.architecture.R;
import com.valberex.architecture.component.support.domain.Faq;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SupportView_ extends SupportView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so a later call does not inflate view_support again and add
     * a second set of children.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SupportView_(final Context context, final android.util.AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_support, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier the current one so registerOnViewChangedListener attaches to
     * it, then restores the previous notifier so views built later register with their own;
     * faqAdapter is assigned before afterInject so that hook can use it.
     */
    private void init_() {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        faqAdapter = FaqAdapter_.getInstance_(getContext());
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
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.faq_tb);
        listView = (ListView) hasViews.internalFindViewById(R.id.lv_faq);
        vfContent = (ViewFlipper) hasViews.internalFindViewById(R.id.vf_content);
        supportViewSecondaryFragmentHolder = (FrameLayout) hasViews.internalFindViewById(R.id.fragmentHolderOnSupport);
        vfVehiclePaired = (ViewFlipper) hasViews.internalFindViewById(R.id.vf_vehicle_paired);
        final View view_b_pair_vehicle_now = hasViews.internalFindViewById(R.id.b_pair_vehicle_now);
        if (view_b_pair_vehicle_now != null) {
            view_b_pair_vehicle_now.setOnClickListener(view -> SupportView_.this.bPairVehicleClicked());
        }
        final View view_b_contact_support_direct = hasViews.internalFindViewById(R.id.b_contact_support_direct);
        if (view_b_contact_support_direct != null) {
            view_b_contact_support_direct.setOnClickListener(view -> SupportView_.this.bContactSupportDirectClicked());
        }
        if (listView != null) {
            // The clicked row's adapter item is cast to Faq; an item of any other type throws
            // ClassCastException here.
            listView.setOnItemClickListener((parent, view, position, id) -> SupportView_.this.listViewItemClicked(((Faq) parent.getAdapter().getItem(position))));
        }
        // Runs last, after every view field and click listener is in place; a view missing from
        // the layout leaves its field null and its click unbound.
        afterViews();
    }

}
