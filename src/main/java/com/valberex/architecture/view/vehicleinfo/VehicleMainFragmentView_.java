/*
 * Completes VehicleMainFragmentView by supplying its injected parts and wiring its views. The
 * constructor sets layoutInflater and diagnosticsAdapter and registers the view with its own
 * OnViewChangedNotifier. When onFinishInflate runs, the notifier calls onViewChanged, which looks
 * up each child by id, attaches click and editor listeners that call the parent's handler methods,
 * and finally runs afterViews. showPickedImage is also moved onto the UI thread.
 */
package com.valberex.architecture.view.vehicleinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.shared.widget.CircleNetworkImageView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VehicleMainFragmentView_
    extends VehicleMainFragmentView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public VehicleMainFragmentView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * This view inflates no layout of its own; build only triggers the binding, so it finds only
     * children that are already inside the view.
     */
    public static VehicleMainFragmentView build(Context context, AttributeSet attrs) {
        VehicleMainFragmentView_ instance = new VehicleMainFragmentView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps binding and listener wiring to a single pass even if onFinishInflate is
        // called again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own and restored afterwards, so
        // registering here affects no other view.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both are set here, before afterInject and before any view binding, so afterViews and the
        // diagnostics methods can rely on them.
        layoutInflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        diagnosticsAdapter = DiagnosticsAdapter_.getInstance_(getContext(), null);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lets the notifier look views up by id inside this view.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast fixes an id to its widget type; a view of another type under that id would
        // throw ClassCastException here.
        vfContentFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfContentFlipper));
        civUserVehicle = ((CircleNetworkImageView) hasViews.internalFindViewById(R.id.civUserVehicle));
        tvVehicleName = ((TextView) hasViews.internalFindViewById(R.id.tvVehicleName));
        vfSubContent = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfSubContent));
        ivAdditionalInfo = ((ImageView) hasViews.internalFindViewById(R.id.ivAdditionalInfo));
        tvAdditionalInfoIdCode = ((TextView) hasViews.internalFindViewById(R.id.tvAdditionalInfoIdCode));
        tvAdditionalInfoName = ((TextView) hasViews.internalFindViewById(R.id.tvAdditionalInfoName));
        ivUpdateVehicleImage = ((ImageView) hasViews.internalFindViewById(R.id.ivUpdateVehicleImage));
        ivVehicleAlert = ((ImageView) hasViews.internalFindViewById(R.id.ivVehicleAlert));
        tvDiagnosticsInfo = ((TextView) hasViews.internalFindViewById(R.id.tvDiagnosticsInfo));
        ivDiagnosticsWarningIcon = hasViews.internalFindViewById(R.id.ivDiagnosticsWarningIcon);
        llDiagnosticsInfoHolder = hasViews.internalFindViewById(R.id.llDiagnosticsInfoHolder);
        bFirmwareUpdate = hasViews.internalFindViewById(R.id.bFirmwareUpdate);
        vfFirmwareState = ((ViewFlipper) hasViews.internalFindViewById(R.id.vfFirmwareState));
        rlVehicleAlertImageHolder = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlVehicleAlertImageHolder));
        // These three buttons need only click handlers, so they stay local instead of becoming
        // fields.
        View view_bAdditionalInfo = hasViews.internalFindViewById(R.id.bAdditionalInfo);
        View view_bUnpairVehicle = hasViews.internalFindViewById(R.id.bUnpairVehicle);
        View view_bPairVehicle = hasViews.internalFindViewById(R.id.bPairVehicle);
        // Each listener is attached only when its view was found, so a layout lacking one of these
        // ids skips that handler instead of failing.
        if (llDiagnosticsInfoHolder!= null) {
            llDiagnosticsInfoHolder.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VehicleMainFragmentView_.this.llDiagnosticsInfoHolderClicked();
                }

            }
            );
        }
        if (ivUpdateVehicleImage!= null) {
            ivUpdateVehicleImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VehicleMainFragmentView_.this.ivUpdateVehicleImageClicked();
                }

            }
            );
        }
        if (view_bAdditionalInfo!= null) {
            view_bAdditionalInfo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VehicleMainFragmentView_.this.bAdditionalInfoClicked();
                }

            }
            );
        }
        if (view_bUnpairVehicle!= null) {
            view_bUnpairVehicle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VehicleMainFragmentView_.this.bUnpairVehicleClicked();
                }

            }
            );
        }
        if (bFirmwareUpdate!= null) {
            bFirmwareUpdate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VehicleMainFragmentView_.this.bFirmwareUpdateClicked();
                }

            }
            );
        }
        if (view_bPairVehicle!= null) {
            view_bPairVehicle.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VehicleMainFragmentView_.this.bPairVehicleClicked();
                }

            }
            );
        }
        if (tvAdditionalInfoName!= null) {
            tvAdditionalInfoName.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Every editor action is passed on and reported as handled by returning true;
                    // the parent method itself acts only on Done.
                    VehicleMainFragmentView_.this.tvAdditionalInfoName(actionId);
                    return true;
                }

            }
            );
        }
        // Runs after all fields and listeners are set, so the parent's afterViews can use
        // tvAdditionalInfoName and vfFirmwareState.
        afterViews();
    }

    @Override
    public void showPickedImage(final Bitmap imageBitmap) {
        // Posts the parent's image update to the UI thread with no delay, so a bitmap delivered
        // from another thread still updates the view on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VehicleMainFragmentView_.super.showPickedImage(imageBitmap);
            }

        }
        , 0L);
    }

}
