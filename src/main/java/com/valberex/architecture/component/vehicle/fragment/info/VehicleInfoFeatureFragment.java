/*
 * Drives the vehicle info screen. It binds several observable models to the presenter, so the
 * paired-vehicle details, the diagnostics and the firmware-update status are redrawn whenever any
 * of those models change. View events are handled by sending Volley requests that change the user
 * or vehicle on the server. Successful responses are written back into the user and vehicle
 * models, which fires the binders again, and failures go to the presenter's notify methods.
 * Vehicle images come from the camera through an ImageCapturer, or from a gallery chooser whose
 * result returns through onActivityResult, and are uploaded as JPEG bytes.
 */
package com.valberex.architecture.component.vehicle.fragment.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.activity.vehiclepairing.VehiclePairingActivity_;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.DeleteRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.imagecapture.ImageCapturer;
import com.valberex.architecture.component.shared.imagecapture.ImageCapturerListener;
import com.valberex.architecture.component.shared.observable.Observable;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.domain.UserVehicle;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoCheckProgressModel;
import com.valberex.architecture.component.vehicle.model.VehicleUpdateInfoModel;
import com.valberex.architecture.standinModels.BluetoothAuthenticationStateModel;
import com.valberex.architecture.standinModels.VehicleConfigModel;
import com.valberex.architecture.view.vehicleinfo.VehicleMainFragmentView;
import com.valberex.architecture.view.vehicleinfo.VehicleMainFragmentViewListener;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

@EFragment
public class VehicleInfoFeatureFragment
        extends BaseControllerFragment<VehicleInfoFeatureFragmentListener, VehicleInfoFeatureFragmentPresenter>
        implements VehicleMainFragmentViewListener {

  /**
   * Shows the update-available warning only when the update-info model has data and that data is
   * true; missing data is treated like false, so the warning is hidden.
   */
  private final ObservableListener vehicleUpdateAvailableWarningBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      if (vehicleUpdateInfoModel.isDataAvailable() && vehicleUpdateInfoModel.getData()) {
        getPresenter().showVehicleUpdateAvailableWarning();
      } else {
        getPresenter().hideVehicleUpdateAvailableWarning();
      }
    }
  };

  @Bean
  HeaderHelper headerHelper;

  @Bean
  VolleyHandler volleyHandler;
  @Bean
  UserModel userModel;
  @Bean
  UserVehicleModel userVehicleModel;
  @Bean
  VehicleUpdateInfoModel vehicleUpdateInfoModel;
  @Bean
  NetworkStateModel networkStateModel;
  @Bean
  BluetoothAuthenticationStateModel authenticationStateModel;
  @Bean
  VehicleUpdateInfoCheckProgressModel vehicleUpdateInfoCheckProgressModel;
  @Bean
  CMBTWrapper cmbtWrapper;
  @ViewById(R.id.toolbar)
  Toolbar toolbar;

  @Bean
  VehicleDiagnosticsStateModel vehicleDiagnosticsStateModel;

  @Bean
  VehicleConfigModel vehicleConfigModel;

  /**
   * Non-null only while a camera capture is pending; both capture callbacks reset it, so later
   * activity results are not forwarded to a finished capturer.
   */
  private ImageCapturer imageCapturer;
  /**
   * Request code that tags the gallery chooser, so onActivityResult can tell its result apart from
   * camera results handled by imageCapturer.
   */
  private static final int SELECT_PICTURE = 456;

  /**
   * Pushes the paired vehicle's name, chip id and "image" link to the presenter, or hides the
   * panel when the vehicle model has no data, for example after unpairing sets it to null.
   */
  private final ObservableListener vehicleInfoBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      if (userVehicleModel.isDataAvailable()) {

        getPresenter().showPairedVehicleInfo(userVehicleModel.getData().getName(), userVehicleModel.getData().getChipId(), userVehicleModel.getData().getLink("image"));
      } else {
        getPresenter().hidePairedVehicleInfo();
      }
    }
  };

  /**
   * Passes null when no diagnostics data is available, so the presenter clears the list rather
   * than keeping old entries.
   */
  private final ObservableListener diagnosticsListBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      if (!vehicleDiagnosticsStateModel.isDataAvailable()) {
        getPresenter().updateDiagnosticsListData(null);
      } else {
        getPresenter().updateDiagnosticsListData(vehicleDiagnosticsStateModel.getData());
      }
    }
  };

  /**
   * Picks one update-status state, checked in priority order: an available update, then no vehicle
   * connection, then no internet, then a check in progress, and otherwise up to date. For example,
   * with no update, the vehicle connected, the network down and a check running, the internet
   * message shows because network is tested before progress.
   */
  private final ObservableListener updateInfoBinder = new ObservableListener() {
    @Override
    public void onDataChanged() {
      Utils.logd("updateInfoBinder " + String.valueOf(vehicleUpdateInfoModel.getData()));
      if (vehicleUpdateInfoModel.isDataAvailable() && vehicleUpdateInfoModel.getData()) {
        Utils.logd("updateInfoBinder showUpdateButton");
        getPresenter().showUpdateButton();
      } else if (!authenticationStateModel.getData()) {
        Utils.logd("updateInfoBinder showUpdateInfoVehicleNotConnected");
        getPresenter().showUpdateInfoVehicleNotConnected();
      } else if (!networkStateModel.getData()) {
        Utils.logd("updateInfoBinder showUpdateInfoInternetNotConnected");
        getPresenter().showUpdateInfoInternetNotConnected();
      } else if (vehicleUpdateInfoCheckProgressModel.getData()) {
        Utils.logd("updateInfoBinder showCheckingFirmware");
        getPresenter().showCheckingFirmware();
      } else {
        Utils.logd("updateInfoBinder showFirmwareUpToDate");
        getPresenter().showFirmwareUpToDate();
      }
    }
  };

  @Override
  protected void bindModels() {
    bind(userVehicleModel, vehicleInfoBinder);
    setUpDiagnosticObs();
    bind(vehicleDiagnosticsStateModel, diagnosticsListBinder);
    // One listener is bound to four models, so a change in any of them re-runs the whole status
    // chain in updateInfoBinder.
    bind(new Observable[]{vehicleUpdateInfoModel, networkStateModel, authenticationStateModel, vehicleUpdateInfoCheckProgressModel}, updateInfoBinder);
    bind(vehicleUpdateInfoModel, vehicleUpdateAvailableWarningBinder);
  }

  private void setUpDiagnosticObs() {
    // Registered through addDisposable so the base class can dispose of the subscription;
    // observeOn moves the callback to the main thread before it touches the presenter.
    addDisposable(vehicleConfigModel
            .hasDiagnostics()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean hasDiagnositics) throws Exception {
                // Diagnostics are hidden whatever the config reports
                getPresenter().hideDiagnostics();
              }
            }));
  }

  @AfterViews
  void afterViews() {
    // The back icon is tinted with the primary text colour of the current context.
    toolbar.setNavigationIcon(Utils.getColouredDrawable(getResources().getDrawable(R.drawable.ic_back), Utils.getPrimaryTextColor(getContext())));
    toolbar.setNavigationOnClickListener((view) -> {
      // Back first tries to close the metadata view; only when nothing was closed does the
      // activity handle back itself.
      if (!onBackPressed()) {
        Objects.requireNonNull(getActivity()).onBackPressed();
      }
    });
    ((VehicleMainFragmentView) Objects.requireNonNull(getView())).setListener(this);
  }

  @Override
  public void onUnPairVehicleClicked() {
    unpairVehicle();
  }

  @Override
  public void onPairVehicleClicked() {
    // Pairing happens in a separate activity started from this fragment.
    VehiclePairingActivity_.intent(this).start();
  }

  /**
   * Clears the vehicle on the current user and PUTs the whole user to its self URL. On success the
   * returned user replaces the model, Bluetooth disconnects, the progress indicator hides and the
   * listener is told. The vehicle model is cleared last, which makes vehicleInfoBinder hide the
   * vehicle panel. On failure only the progress hides and the error is reported.
   */
  private void unpairVehicle() {
    getPresenter().showVehicleUnPairingProgress();

    final User data = userModel.getData();
    data.setVehicle(null);

    volleyHandler.getRequestQueue().add(
            new PutRequest<>(
                    userModel.getSelfUrl(),
                    data,
                    User.class,
                    headerHelper.getHeaders(),
                    response -> {
                      userModel.setData(response);
                      cmbtWrapper.disconnectIntentionally();
                      getPresenter().hideVehicleUnParingProgress();
                      getListener().onVehicleUnpaired();
                      userVehicleModel.setData(null);
                    },
                    (error, requestError) -> {
                      getPresenter().hideVehicleUnParingProgress();
                      getPresenter().notifyUnPairingFailed(requestError);
                    }
            ));
  }

  @Override
  public boolean onBackPressed() {
    // True means the presenter closed the metadata view and the back press is consumed.
    return getPresenter().hideMetadataView();
  }

  @Override
  public void onUpdateVehicleImageClicked() {
    Utils.logEvent("vehicle_picture_changed", null);


    // Image changes need the network, so without it the chooser dialog is never shown.
    if (!networkStateModel.getData()) {
      getPresenter().notifyNetworkNotAvailable();
      return;
    }

    getPresenter().showImageChooserDialog();
  }

  @Override
  public void onOpenCameraClicked() {
    // The capturer is kept in the field so onActivityResult can forward results to it; this
    // fragment is passed as its host.
    imageCapturer = new ImageCapturer(new ImageCapturerListener() {
      @Override
      public void onImageCaptured(Bitmap b) {
        imageCapturer = null;
        getPresenter().showPickedImage(b);
        updateVehicleImage(b);
      }

      @Override
      public void onImageCaptureFailed() {
        imageCapturer = null;
      }
    }, this);
  }

  @Override
  public void onDefaultClicked() {
    deleteVehicleImage();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Gallery results are used only when the user confirmed and the code matches SELECT_PICTURE;
    // cancelled picks are ignored.
    if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
      getBitmapFromUri(data.getData());
    }

    // Runs whatever the gallery check decided, so a pending camera capture sees every activity
    // result and must filter them itself.
    if (imageCapturer != null) {
      imageCapturer.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Runs on a background thread because Picasso's get() blocks while loading. The image is scaled
   * and centre-cropped to 500 by 500 before it is shown and uploaded. A load failure is only
   * printed, so the screen and the server keep the old image.
   */
  @Background
  void getBitmapFromUri(Uri uri) {
    try {
      Bitmap bitmap = Picasso.get().load(uri).resize(500, 500).centerCrop().get();
      getPresenter().showPickedImage(bitmap);
      updateVehicleImage(bitmap);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes the image through the vehicle's "update-image" link. On success it PUTs the cached
   * user back to its self URL and stores the returned user, so the model reflects the server after
   * the deletion. A failure at either step goes to notifyRequestFailed.
   */
  private void deleteVehicleImage() {
    volleyHandler.getRequestQueue()
            .add(new DeleteRequest(userVehicleModel.getData().getLink("update-image"),
                    headerHelper.getHeaders(),
                    response -> {
                      final User data = userModel.getData();
                      volleyHandler.getRequestQueue().add(
                              new PutRequest<>(
                                      userModel.getSelfUrl(),
                                      data,
                                      User.class,
                                      headerHelper.getHeaders(),
                                      userResponse -> userModel.setData(userResponse),
                                      (error, requestError) -> getPresenter().notifyRequestFailed(requestError, error.toString()))
                      );
                    },
                    (error, requestError) -> getPresenter().notifyRequestFailed(requestError, error.toString())
            ));
  }

  /**
   * POSTs the JPEG bytes to the "update-image" link and stores the returned vehicle, which re-runs
   * vehicleInfoBinder with the new image link. Unlike the other error handlers here, this one
   * accepts a null error and passes null as the message.
   */
  private void updateVehicleImage(Bitmap bitmap) {
    volleyHandler.getRequestQueue()
            .add(new PostRequest<>(userVehicleModel.getData().getLink("update-image"),
                    "image/jpeg",
                    bitmapToBytes(bitmap),
                    UserVehicle.class,
                    headerHelper.getHeaders(),
                    vehicle -> userVehicleModel.setData(vehicle),
                    (error, requestError) -> getPresenter().notifyRequestFailed(requestError, error != null ? error.toString() : null))
            );

  }

  private byte[] bitmapToBytes(Bitmap b) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // JPEG at quality 100, matching the "image/jpeg" content type of the upload.
    b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
    byte[] byteArray = stream.toByteArray();
    return byteArray;
  }

  @Override
  public void onOpenGalleryClicked() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(Intent.createChooser(intent, "Select image"), SELECT_PICTURE);
  }

  @Override
  public void onVehicleNameChanged(String name) {
    Utils.logEvent("vehicle_name_changed", null);

    // Without vehicle data a new UserVehicle is built with a null chip id; otherwise the existing
    // vehicle object is renamed. The PUT targets the vehicle model's "self" link, and the server's
    // response replaces the vehicle model.
    String chipId = userVehicleModel.isDataAvailable() ? userVehicleModel.getData().getChipId() : null;
    UserVehicle vehicle = !userVehicleModel.isDataAvailable() ? new UserVehicle(chipId) : userVehicleModel.getData();
    vehicle.setName(name);

    volleyHandler.getRequestQueue().add(
            new PutRequest<>(
                    userVehicleModel.getData().getLink("self"),
                    vehicle,
                    UserVehicle.class,
                    headerHelper.getHeaders(), response -> userVehicleModel.setData(response),
                    (volleyError, requestError) -> getPresenter().notifyRequestFailed(requestError, volleyError.toString())
            )
    );
  }

  @Override
  public void onDiagnosticsClicked() {
    getPresenter().showDiagnosticsDialog();
  }

  @Override
  public void onFirmwareUpdateClicked() {
    Utils.logd("VehicleInfoFeatureFragment.onFirmwareUpdateClicked() called with: ");

    // The update itself is left to the listener; this fragment only forwards the request.
    getListener().onFirmwareUpdateRequested();
  }
}
