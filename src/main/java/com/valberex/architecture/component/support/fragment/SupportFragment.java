/*
 * Controls the support screen: once a paired vehicle's data is present, it fetches that vehicle's
 * FAQ list into faqModel, and faqBinder passes each change to the presenter. Selecting an entry
 * stacks a detail fragment in the secondary holder. The contact action tries a support URL, then a
 * support e-mail, then an in-app contact fragment. For e-mail it builds a diagnostic body about
 * the device and account, adding Bluetooth module versions when a connection is reported. A
 * selected FAQ group is remembered so the back key first returns to the full list.
 */
package com.valberex.architecture.component.support.fragment;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.cmbtWrapper.CMBTWrapper;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.network.CacheResponseListener;
import com.valberex.architecture.component.network.network.CachingGetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.domain.Collection;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.support.ValberexUserSupportComponent;
import com.valberex.architecture.component.support.domain.Faq;
import com.valberex.architecture.component.support.model.FaqModel;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.fragment.ContactSupportViewFragment_;
import com.valberex.architecture.standinModels.BluetoothRadioStateModel;
import com.valberex.architecture.view.support.SupportView;
import com.google.gson.reflect.TypeToken;

import de.cketti.mailto.EmailIntentBuilder;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class SupportFragment extends BaseControllerFragment<SupportFragmentListener, SupportViewPresenter> implements SupportViewListener {
  private static final String FAQ_DETAILS_FRAGMENT_TAG = "com.valberex.architecture.fragment.SupportViewFragment.FAQ_DETAILS_FRAGMENT_TAG";
  private static final String CONTACT_SUPPORT_FRAGMENT_TAG =
      "com.valberex.architecture.fragment.SupportViewFragment.CONTACT_SUPPORT_FRAGMENT_TAG";

  /**
   * Non-null while one FAQ group is shown; null means the full list.
   */
  private String groupName;

  VolleyHandler volleyHandler;

  HeaderHelper headerHelper;

  ValberexUserSupportComponent supportComponent;

  FaqModel faqModel;
  UserVehicleModel userVehicleModel;
  UserModel userModel;
  NetworkStateModel networkStateModel;
  BluetoothRadioStateModel bluetoothRadioStateModel;
  CMBTWrapper cmbtWrapper;

  void afterViews() {
    ((SupportView) requireView()).setListener(this);
  }

  @Override protected void bindModels() {
    bind(faqModel, faqBinder);
    bind(userVehicleModel, contentBinder);
  }

  private final ObservableListener contentBinder = () -> {
    // Without vehicle data there is no link to request FAQs from, so the section is hidden.
    if (userVehicleModel.isDataAvailable()) {
      getPresenter().showFaqView();

      requestFaq();
    } else {
      getPresenter().hideFaqView();
    }
  };

  private void requestFaq() {
    // The URL is the vehicle data's faq link, and the TypeToken keeps the generic Collection<Faq>
    // type for parsing.
    volleyHandler.getRequestQueue().add(new CachingGetRequest<>(userVehicleModel.getData().getLink("faq"), new TypeToken<Collection<Faq>>() {
    }, headerHelper.getHeaders(), volleyHandler.getCacheStorage(), new CacheResponseListener<Collection<Faq>>() {
      // Both cached and fresh results are written to faqModel, which faqBinder listens to through
      // bind.
      @Override public void onCacheAvailable(Collection<Faq> cachedFaq) {
        faqModel.setData(cachedFaq.getData());
      }

      @Override public void onResponse(Collection<Faq> response) {
        faqModel.setData(response.getData());
      }
    }, (error, requestError) -> {
      // The error can arrive when there is no presenter, and in that case it is only logged.
      if (getPresenter() != null) {
        getPresenter().notifyRequestFailed(requestError);
      } else {
        Utils.loge("SupportFragment.getPresenter() is null");
      }
    }));
  }

  private final ObservableListener faqBinder = () -> {
    if (faqModel.isDataAvailable()) {
      getPresenter().setFaq(faqModel.getData());
    } else {
      // With no data yet, a loading state is shown until a response fills faqModel.
      getPresenter().showLoading();
    }
  };

  @Override public void onFaqSelected(Faq faq) {
    // Added on top rather than replacing, with a back-stack entry so back removes it;
    // commitAllowingStateLoss avoids an exception when state is already saved, at the cost of
    // losing the change on restore.
    getChildFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
        .add(R.id.supportViewSecondaryFragmentHolder, FaqDetailFragment_.builder().faq(faq).build(), FAQ_DETAILS_FRAGMENT_TAG)
        .addToBackStack("")
        .commitAllowingStateLoss();
  }

  @Override public void onContactSupportClicked() {
    // A non-empty contact URL wins, then a non-empty e-mail address; the in-app form is shown only
    // when both are empty.
    if (!TextUtils.isEmpty(supportComponent.getContactSupportUrl())) {
      Utils.openUrl(requireContext(), supportComponent.getContactSupportUrl());
    } else if (!TextUtils.isEmpty(supportComponent.getContactSupportEmail())) {
      startSupportEmailIntent();
    } else {
      showContactSupportFragment();
    }
  }

  private void showContactSupportFragment() {
    getChildFragmentManager().beginTransaction()
        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
        .add(R.id.supportViewSecondaryFragmentHolder, ContactSupportViewFragment_.builder().build(), CONTACT_SUPPORT_FRAGMENT_TAG)
        .addToBackStack("")
        .commitAllowingStateLoss();
  }

  @Override public void onPairVehicleClicked() {
    getListener().onPairVehicleClicked();
  }

  @Override public void onGroupSelected(String group) {
    groupName = group;
    getPresenter().showGroup(group);
  }

  @Override public boolean onBackPressed() {
    // The superclass gets the first chance; only after that is an open group closed back to the
    // full list, consuming the press.
    if (super.onBackPressed()) return true;
    if (groupName != null) {
      getPresenter().showAll();
      groupName = null;
      return true;
    }
    return false;
  }

  private void startSupportEmailIntent() {
    // take(1) sends a single e-mail even if the body stream emits more than once; the subscription
    // is handed to addDisposable.
    addDisposable(generateEmailBody().take(1)
        .subscribe(body -> EmailIntentBuilder.from(requireActivity())
            .to(supportComponent.getContactSupportEmail())
            .subject(getSupportSubject())
            .body(body)
            .start()));
  }

  private String getSupportSubject() {
    String supportEmailSubject = getString(R.string.customSupportEmailSubject);

    // An empty customSupportEmailSubject resource falls back to the app label, e.g. the label Demo
    // gives Demo support.
    return supportEmailSubject.isEmpty() ? String.format("%s support", getApplicationName()) : supportEmailSubject;
  }

  private Observable<String> generateEmailBody() {
    // The device, network, Bluetooth, user and vehicle lines are fixed when this method runs; only
    // the module versions are fetched later.
    String body = "Enter message here...\n";
    body = addLineToString(body, "---");
    body = addLineToString(body, "App platform: ANDROID");
    body = addLineToString(body, "App version: " + Utils.getAppVersionNameString(requireContext()));
    body = addLineToString(body, "Operating system version: " + Build.VERSION.RELEASE);
    body = addLineToString(body, "Manufacturer: " + Build.MANUFACTURER);
    body = addLineToString(body, "Model: " + Build.MODEL);
    body = addLineToString(body, "Network state: " + networkStateModel.getData());
    body = addLineToString(body, "Bluetooth state: " + bluetoothRadioStateModel.getData());
    body = addLineToString(body, "---");
    if (!userModel.isDataAvailable()) {
      body = addLineToString(body, "User not logged in");
    } else {
      body = addLineToString(body, "User id: " + userModel.getData().getId());
    }

    if (!userVehicleModel.isDataAvailable()) {
      body = addLineToString(body, "No paired vehicle");
    } else {
      body = addLineToString(body, "Vehicle id: " + userVehicleModel.getData().getId());
      body = addLineToString(body, "");
      body = addLineToString(body, "Vehicle module id: " + userVehicleModel.getData().getChipId());
    }
    // body is reassigned above, so the lambda needs a copy that does not change.
    String text = body;
    return Observable.just(text).flatMap(b -> {
      if (!cmbtWrapper.getBluetoothState()) {
        return Observable.just(addLineToString(b, "Bluetooth not connected"));
      } else {
        // combineLatest emits once all four version streams have emitted, and index 4 of the array
        // carries the base body through to map.
        return Observable
            .combineLatest(cmbtWrapper.getStmVersion(), cmbtWrapper.getBleVersion(), cmbtWrapper.getFmType(), cmbtWrapper.getVehicleType(),
                (stm, ble, type, vehicleType) -> new String[] { stm, ble, type, vehicleType, b })
            .map(strings -> {
              String result = strings[4];
              result = addLineToString(result, cmbtWrapper.getDebugModelSnConVBattVData());
              result = addLineToString(result, "STM Version: " + strings[0]);
              result = addLineToString(result, "BLE Version: " + strings[1]);
              result = addLineToString(result, "FW Type: " + formatFwType(strings[2], strings[3]));
              return result;
            })
            .take(1)
            .timeout(3, TimeUnit.SECONDS)
            .onErrorReturn(throwable -> {
              // Reached on the 3-second timeout and on any upstream error; both cases append the
              // timed-out line, followed by the debug data.
              String result = b;
              result = addLineToString(result, "Getting Version timed out");
              result = addLineToString(result, cmbtWrapper.getDebugData());
              return result;
            });
      }
    });
  }

  private String formatFwType(String fwType, String vType) {
    // A vehicle type of "0" leaves the firmware type unchanged; otherwise the two are joined, e.g.
    // "3" and "2" give "3.2".
    return !vType.equals("0") ? fwType + "." + vType : fwType;
  }

  private String addLineToString(String s, String line) {
    // Each line starts with a newline, so an empty line argument adds a blank line.
    return s + "\n" + line;
  }

  private String getApplicationName() {
    final PackageManager pm = requireContext().getApplicationContext().getPackageManager();
    try {
      return (String) pm.getApplicationLabel(pm.getApplicationInfo(requireContext().getPackageName(), 0));
    } catch (PackageManager.NameNotFoundException e) {
      // Null when the package lookup fails.
      return null;
    }
  }
}
