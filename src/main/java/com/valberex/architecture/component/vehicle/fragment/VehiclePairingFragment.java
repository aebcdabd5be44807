/*
 * Completes pairing of a vehicle chip through chained asynchronous steps. afterInject starts a
 * config request for chipId once the user API context has data, waiting through a one-shot
 * listener if needed. The config response supplies an image link, and the image request follows;
 * either the decoded bitmap or null then leads to the listener's completePair. On success the
 * presenter shows completion, shows the paired view one second later and calls the listener's
 * continue callback three seconds later, unless onPairCompleteSeen continues first. Each step
 * returns early once the fragment is no longer added, and onDestroy drops pending callbacks and
 * the subscription.
 */
package com.valberex.architecture.component.vehicle.fragment;

import android.bluetooth.BluetoothManager;
import android.graphics.Bitmap;
import android.os.Handler;

import com.android.volley.toolbox.ImageRequest;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.RequestError;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.domain.BaseDomain;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;

import java.util.Objects;

@EFragment
public class VehiclePairingFragment extends BaseControllerFragment<VehiclePairingFragmentListener, VehiclePairingViewPresenter>
    implements VehiclePairingViewListener {

    /**
     * Starts disposed so onDestroy can dispose it even when completePair was never reached.
     */
    Disposable disposable = Disposables.disposed();

    @FragmentArg
    String chipId;

    @FragmentArg
    String bluetoothName;

    @FragmentArg
    String address;

    @Bean
    UserApiContextModel userApiContextModel;

    @Bean
    VolleyHandler volleyHandler;

    @Bean
    HeaderHelper headerHelper;

    @SystemService
    BluetoothManager bluetoothManager;

    @Bean
    UserVehicleModel userVehicleModel;

    private Handler handler;

    /**
     * Checks detachment and the listener because it runs from a delayed post, possibly after the
     * fragment has left its host.
     */
    private final Runnable continueRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDetached() && getListener() != null)
                getListener().onContinueVehiclePairingClicked(chipId);
        }
    };
    private final Runnable showPairedVehicleRunnable = () -> getPresenter().showPairedVehicleView();

    @Override
    protected void afterInject() {
        super.afterInject();

        handler = new Handler();
        if (userApiContextModel.isDataAvailable())
            requestConfig();
        else {
            // Removes itself after the first change that brings data, so requestConfig runs only
            // once from this path.
            userApiContextModel.addListener(new ObservableListener() {
                @Override
                public void onDataChanged() {
                    if (userApiContextModel.isDataAvailable()) {
                        requestConfig();
                        userApiContextModel.removeListener(this);
                    }
                }
            });
        }
    }

    @Override
    protected void bindModels() {
    }

    private void requestConfig() {
        if (!isAdded())
            return;

        // The URL is the context's vehicleconfig link, then "/", then chipId; for example, chip id
        // 42 gives the link followed by /42. Request errors go to handlePairingFailed.
        volleyHandler.getRequestQueue().add(new GetRequest<BaseDomain>(userApiContextModel.getData().getLink("vehicleconfig") + "/" + chipId, BaseDomain.class, headerHelper.getHeaders(), response -> {
            Utils.logd("config = " + response);//NON-NLS
            requestVehicleImageAndCompletePair(response.getLink("image"));
        }, (error, requestError) -> handlePairingFailed(requestError, error.toString())
        ));
    }

    private void requestVehicleImageAndCompletePair(String url) {
        if (!isAdded())
            return;

        // Width and height limits of 0 leave the image at its decoded size. A failed image load
        // calls gotImageCompletePair with null, so pairing still completes without a picture.
        ImageRequest request = new ImageRequest(url,
                this::gotImageCompletePair,
                0,
                0,
                null,
                error -> gotImageCompletePair(null));

        // Throws if the fragment has no context, before the request is queued.
        Objects.requireNonNull(getContext());

        volleyHandler.getRequestQueue().add(request);
    }

    private void gotImageCompletePair(Bitmap response) {
        if (!isAdded())
            return;

        // Stored so onDestroy can cancel it. A failure here calls onVehiclePairingFailed without
        // notifying the presenter, unlike handlePairingFailed.
        disposable = getListener().completePair(chipId).subscribe(() -> {
                    getPresenter().showPairingComplete(chipId, bluetoothName, response);

                    handler.postDelayed(showPairedVehicleRunnable, 1000);
                    handler.postDelayed(continueRunnable, 3000);
                }, throwable -> getListener().onVehiclePairingFailed());
    }

    private void handlePairingFailed(RequestError requestError, String error) {
        if (!isAdded())
            return;

        getPresenter().notifyPairingFailed(requestError, error);
        getListener().onVehiclePairingFailed();
    }

    @Override
    public void onPairCompleteSeen() {
        // Cancels the pending three-second continue so that the listener is not called a second
        // time later; the listener is then called right away.
        handler.removeCallbacks(continueRunnable);
        getListener().onContinueVehiclePairingClicked(chipId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so neither delayed step fires after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        disposable.dispose();
    }
}
