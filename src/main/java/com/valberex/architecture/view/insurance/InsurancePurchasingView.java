/*
 * Runs an insurance purchase screen as a custom view whose ViewFlipper pages are packages,
 * personal details and a card form. Each user decision goes to an InsurancePurchasingViewListener,
 * while the presenter-side methods switch pages and fill in data. A package is picked with the
 * seekbar or one of three tiles, and both paths send its list index to the listener; showPackages
 * and updateSelectedPackage then draw the tiles and the highlight. Card fields feed one shared
 * Card, and Pay now validates it before a DeviceCollector gathers device info, whose arrival hands
 * card and info to the listener.
 */
package com.valberex.architecture.view.insurance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valberex.architecture.R;
import com.valberex.architecture.component.insurance.domain.VehicleInsurancePackage;
import com.valberex.architecture.component.insurance.fragment.purchasing.InsurancePurchasingFragmentPresenter;
import com.valberex.architecture.component.insurance.fragment.purchasing.InsurancePurchasingViewListener;
import com.valberex.architecture.component.shared.Utils;
import com.valberex.architecture.view.BaseView;
import com.everypay.sdk.deviceinfo.DeviceCollector;
import com.everypay.sdk.model.Card;
import com.everypay.sdk.model.CardError;
import com.everypay.sdk.util.CardFormTextWatcher;
import com.everypay.sdk.util.Reflect;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EView
public class InsurancePurchasingView extends BaseView implements InsurancePurchasingFragmentPresenter, DeviceCollector.DeviceInfoListener {

  /**
   * Passing the same tag to show and hide lets hideBuyingProgress close the dialog that
   * showBuyingProgress opened.
   */
  private static final String INSURANCE_BUYING_PROGRESS_TAG = "INSURANCE_BUYING_PROGRESS_TAG";
  @ViewById
  SeekBar packageSeekbar;
  @ViewById
  TextView tvPricePerMonth;

  @ViewById
  Button bPayNow;

  @ViewById
  EditText cc_number;
  @ViewById
  EditText cc_cvc;
  @ViewById
  EditText cc_month;
  @ViewById
  EditText cc_year;
  @ViewById
  EditText cc_holder_name;

  @ViewById
  ImageView cc_type_icon;

  @ViewById
  CheckBox cbTermsAndConditions;

  @ViewById
  ViewFlipper vfContent;
  @ViewById
  Button bContinueFromDetailsForm;

  @ViewById
  View bPackage1;
  @ViewById
  View bPackage2;
  @ViewById
  View bPackage3;

  @ViewById
  TextView tvBluetoothId;
  @ViewById
  TextView tvVehicleName;

  @SystemService
  LayoutInflater layoutInflater;

  /**
   * One Card is shared by the field watchers, the month and year pickers and the reflective
   * setters, and it is handed to the listener once device info arrives.
   */
  private Card partialCard;
  private DeviceCollector collector;
  private int colorNormal;
  private int colorInvalid;

  /**
   * Every click and selection handler calls this without a null check, so setListener must run
   * before the user can interact.
   */
  private InsurancePurchasingViewListener listener;
  @ViewById
  TextView etName;
  @ViewById
  TextView etAddress;
  @ViewById
  TextView etEmail;

  public InsurancePurchasingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setListener(InsurancePurchasingViewListener listener) {
    this.listener = listener;
  }

  @Override
  protected void afterViews() {
    super.afterViews();

    // In the layout editor preview the setup below is skipped: no colours are resolved, no
    // collector starts and no listeners are attached.
    if (isInEditMode()) {
      return;
    }

    // Manually get some colors
    colorNormal = ContextCompat.getColor(getActivity(), R.color.ep_card_field_normal);
    colorInvalid = ContextCompat.getColor(getActivity(), R.color.ep_card_field_invalid);

    // Must be created before attachUiEvents, because each watcher and picker captures this
    // instance.
    partialCard = new Card();

    attachUiEvents();

    // The collector reports back through deviceInfoCollected on this view; bPayNowClicked later
    // asks it to collect.
    collector = new DeviceCollector(getActivity());
    collector.setListener(this);
    collector.start();

    cc_holder_name.setText("Test Holder");
    cc_number.setText("0000000000000000");
    cc_cvc.setText("000");

    // fromUser is ignored, so a programmatic setProgress from updateSelectedPackage reaches the
    // listener just as a drag does.
    packageSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        handlePaymentPackageSelected(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    cbTermsAndConditions.setText(Html.fromHtml("I accept general <a href='https://www.helvetia.com/corporate/web/en/home/media-and-stories/overview/media-library/conditions-of-use.html'> terms & conditions</a>"));

    // Without a LinkMovementMethod, the link in the HTML text would be shown but would not respond
    // to taps.
    cbTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * The index is a position in the list last passed to showPackages, matching the seekbar's
   * 0-based range.
   */
  private void handlePaymentPackageSelected(int progress) {
    listener.onPaymentPackageSelected(progress);
  }

  private void attachUiEvents() {
    // Each watcher gets its field, the shared partialCard and a field label from resources.
    cc_holder_name.addTextChangedListener(new CardFormTextWatcher(cc_holder_name, partialCard, getActivity().getResources().getString(R.string.ep_field_name)));
    cc_number.addTextChangedListener(new CardFormTextWatcher(cc_number, partialCard, getActivity().getResources().getString(R.string.ep_field_number)));
    cc_cvc.addTextChangedListener(new CardFormTextWatcher(cc_cvc, partialCard, getActivity().getResources().getString(R.string.ep_field_cvc)));

    // Refreshes the type icon after each edit of the number by reading the type from partialCard.
    // TextView calls watchers in the order they were added, so the card watcher above runs first.
    cc_number.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        int icon = partialCard.getType().getIconId();
        // An icon id of -1 hides the image rather than leaving the previous type's icon showing.
        if (icon == -1) {
          cc_type_icon.setVisibility(GONE);
        } else {
          cc_type_icon.setImageResource(0);
          cc_type_icon.setImageResource(icon);
          cc_type_icon.setVisibility(VISIBLE);
        }
      }
    });

    // Month and year are chosen from a list dialog rather than typed, and showSelectDialog stores
    // the pick on partialCard.
    cc_month.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showSelectDialog(cc_month, getActivity().getResources().getString(R.string.ep_field_exp_month), R.string.ep_cc_month, R.array.ep_cc_month_values, R.array.ep_cc_month_names);
      }
    });

    cc_year.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Year passes the same array for values and display, so the text shown equals the value
        // stored.
        showSelectDialog(cc_year, getActivity().getResources().getString(R.string.ep_field_exp_year), R.string.ep_cc_year, R.array.ep_cc_year_values, R.array.ep_cc_year_values);
      }
    });
  }

  /**
   * validateCard reports a problem by throwing CardError. Its message appears as a long toast, and
   * returning false stops the payment.
   */
  private boolean validateWithToast() {
    try {
      partialCard.validateCard(getActivity());
    } catch (CardError ce) {
      Toast.makeText(getActivity(), ce.getMessage(), Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  /**
   * Lists the strings of displayId. On a pick, the field shows titles[which] and the card receives
   * values[which] through its setter named "set" plus name. The bounds check ignores a pick that
   * falls past the end of either array.
   */
  private void showSelectDialog(final EditText input, final String name, int title, final int valuesId, final int displayId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setItems(displayId,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                String[] titles = getResources().getStringArray(displayId);
                String[] values = getResources().getStringArray(valuesId);
                if (values != null && which < values.length && which < titles.length) {
                  input.setText(titles[which]);
                  Reflect.setString(partialCard, "set" + name, values[which]);
                }
              }
            });
    builder.show();
  }

  /**
   * Shows the title at the first position whose value equals value and stores value through the
   * same reflective setter. If nothing matches, the field and the card are left unchanged.
   */
  private void setValueFromArray(EditText input, String name, int valuesId, int displayId, String value) {
    String[] titles = getResources().getStringArray(displayId);
    String[] values = getResources().getStringArray(valuesId);
    for (int i = 0; i < titles.length && i < values.length; ++i) {
      if (values[i].equals(value)) {
        input.setText(titles[i]);
        Reflect.setString(partialCard, "set" + name, value);
        break;
      }
    }
  }

  /**
   * No payment is made here: a valid card only starts device collection, and the flow continues in
   * deviceInfoCollected.
   */
  @Click
  void bPayNowClicked() {
    if (validateWithToast()) {
      collector.collectWithDefaultTimeout();
    }
  }

  @Click
  void bProceedFromPackagesClicked() {
    if (cbTermsAndConditions.isChecked()) {
      listener.onPackageChosen();
    } else {
      Toast.makeText(getContext(), "Please accept the terms and conditions", Toast.LENGTH_SHORT).show();
    }
  }

  @Click
  void bContinueFromDetailsFormClicked() {
    // Only exactly empty strings are rejected, so a field holding just spaces passes.
    if (etName.getText().toString().equals("") || etAddress.getText().toString().equals("") || etEmail.getText().toString().equals("")) {
      Toast.makeText(getContext(), "Please fill all the fields", Toast.LENGTH_SHORT).show();
    } else {
      listener.onDetailsFilled();
    }
  }

  @Override
  public void deviceInfoCollected(String info) {
    Log.i("HelloWorld", "PaymentFormView.deviceInfoCollected() called with: deviceInfo = [" + info + "]");
    listener.onInfoCompleted(partialCard, info);
  }

  @Override
  public void showCardDetailsForm() {
    // The three show methods map to children 2, 1 and 0, so they depend on the flipper's child
    // order in the layout.
    vfContent.setDisplayedChild(2);
  }

  @Override
  public void showDetailsForm() {
    vfContent.setDisplayedChild(1);
  }

  @Override
  public void showPackageView() {
    vfContent.setDisplayedChild(0);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void showPackages(List<VehicleInsurancePackage> packages, VehicleInsurancePackage selected) {
    // Seekbar positions match list indexes: three packages give 0 to 2, and with four or more the
    // seekbar reaches indexes that have no tile. An empty list sets the max to -1 and then throws
    // at packages.get(0).
    packageSeekbar.setMax(packages.size() - 1);

    // A list of one uses only the middle tile, which sends index 0.
    if (packages.size() <= 1) {
      bPackage1.setVisibility(GONE);
      bPackage2.setVisibility(VISIBLE);
      bPackage3.setVisibility(GONE);

      // The tag holds the package id so updateSelectedPackage can find this tile with
      // findViewWithTag. Prices are whole euros by integer division, so 1999 cents shows as 19€.
      bPackage2.setTag(packages.get(0).getId());
      ((TextView) bPackage2.findViewById(R.id.tvPackageDuration)).setText(getPackageDurationString(packages.get(0)));
      ((TextView) bPackage2.findViewById(R.id.tvPackagePrice)).setText(String.valueOf(packages.get(0).getCostInEuroCents() / 100) + "€");

      bPackage2.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          handlePaymentPackageSelected(0);
        }
      });
    } else if (packages.size() == 2) {
      // Two packages use the outer tiles for indexes 0 and 1 and hide the middle one.
      bPackage1.setVisibility(VISIBLE);
      bPackage2.setVisibility(GONE);
      bPackage3.setVisibility(VISIBLE);

      bPackage1.setTag(packages.get(0).getId());
      ((TextView) bPackage1.findViewById(R.id.tvPackageDuration)).setText(getPackageDurationString(packages.get(0)));
      ((TextView) bPackage1.findViewById(R.id.tvPackagePrice)).setText(String.valueOf(packages.get(0).getCostInEuroCents() / 100) + "€");

      bPackage3.setTag(packages.get(1).getId());
      ((TextView) bPackage3.findViewById(R.id.tvPackageDuration)).setText(getPackageDurationString(packages.get(1)));
      ((TextView) bPackage3.findViewById(R.id.tvPackagePrice)).setText(String.valueOf(packages.get(1).getCostInEuroCents() / 100) + "€");

      bPackage1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          handlePaymentPackageSelected(0);
        }
      });
      bPackage3.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          handlePaymentPackageSelected(1);
        }
      });
    } else {
      // Three or more packages fill all three tiles with the first three packages.
      bPackage1.setVisibility(VISIBLE);
      bPackage2.setVisibility(VISIBLE);
      bPackage3.setVisibility(VISIBLE);

      bPackage1.setTag(packages.get(0).getId());
      ((TextView) bPackage1.findViewById(R.id.tvPackageDuration)).setText(getPackageDurationString(packages.get(0)));
      ((TextView) bPackage1.findViewById(R.id.tvPackagePrice)).setText(String.valueOf(packages.get(0).getCostInEuroCents() / 100) + "€");

      bPackage2.setTag(packages.get(1).getId());
      ((TextView) bPackage2.findViewById(R.id.tvPackageDuration)).setText(getPackageDurationString(packages.get(1)));
      ((TextView) bPackage2.findViewById(R.id.tvPackagePrice)).setText(String.valueOf(packages.get(1).getCostInEuroCents() / 100) + "€");

      bPackage3.setTag(packages.get(2).getId());
      ((TextView) bPackage3.findViewById(R.id.tvPackageDuration)).setText(getPackageDurationString(packages.get(2)));
      ((TextView) bPackage3.findViewById(R.id.tvPackagePrice)).setText(String.valueOf(packages.get(2).getCostInEuroCents() / 100) + "€");

      bPackage1.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          handlePaymentPackageSelected(0);
        }
      });
      bPackage2.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          handlePaymentPackageSelected(1);
        }
      });
      bPackage3.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          handlePaymentPackageSelected(2);
        }
      });
    }

    // Until a package is picked, the first one is selected, which shows the packages again.
    if (selected == null) {
      handlePaymentPackageSelected(0);
      return;
    }

    // Stays 0 when no package matches selected's id, so the first position is used.
    int selectedIndex = 0;
    for (int i = 0; i < packages.size(); i++) {
      if (selected.getId() == packages.get(i).getId()) {
        selectedIndex = i;
        break;
      }
    }

    updateSelectedPackage(selected, selectedIndex);
  }

  /**
   * Only exactly 1 takes the singular; 0 and 12 give "0 months" and "12 months".
   */
  private String getPackageDurationString(VehicleInsurancePackage pckg) {
    if (pckg.getDurationInMonths() == 1) {
      return "1 month";
    } else {
      return pckg.getDurationInMonths() + " months";
    }
  }

  @Override
  public void showVehicleInfo(String name, String bluetoothId) {
    tvVehicleName.setText(name);
    tvBluetoothId.setText(bluetoothId);
  }

  @Override
  public void showUserInfo(String name, String email) {
    etName.setText(name);
    etEmail.setText(email);
  }

  @SuppressLint("SetTextI18n")
  public void updateSelectedPackage(VehicleInsurancePackage pckg, int index) {
    // The monthly price is total euros divided by the duration, shown with one decimal: 2500 cents
    // over 12 months gives 25.0 / 12 = 2.083, shown as "2.1". The default locale decides the
    // decimal separator, and a zero duration formats as Infinity.
    tvPricePerMonth.setText(String.format("%.1f", ((((double) pckg.getCostInEuroCents()) / 100) / (double) pckg.getDurationInMonths())));
    bPayNow.setText("Pay now (" + pckg.getCostInEuroCents() / 100 + "€)");

    // Progress is only moved when it differs, since a change reaches the listener through
    // onProgressChanged.
    if (packageSeekbar.getProgress() != index) {
      packageSeekbar.setProgress(index);
    }

    // All three tiles are reset, hidden ones included, so only the tile tagged with this package's
    // id ends up highlighted. A package past the third has no tile, so none is highlighted.
    setViewTextColorsToDefault(bPackage1);
    setViewTextColorsToDefault(bPackage2);
    setViewTextColorsToDefault(bPackage3);

    View packageView = findViewWithTag(pckg.getId());
    if (packageView != null) {
      setViewTextColorsHighlighted(packageView);
    }
  }

  private void setViewTextColorsHighlighted(View packageView) {
    ((TextView) packageView.findViewById(R.id.tvPackagePrice)).setTextColor(getResources().getColor(R.color.secondary_theme_color));
    ((TextView) packageView.findViewById(R.id.tvPackageDuration)).setTextColor(getResources().getColor(R.color.secondary_theme_color));
  }

  private void setViewTextColorsToDefault(View packageView) {
    ((TextView) packageView.findViewById(R.id.tvPackagePrice)).setTextColor(Utils.getPrimaryTextColor(getContext()));
    ((TextView) packageView.findViewById(R.id.tvPackageDuration)).setTextColor(Utils.getPrimaryTextColor(getContext()));
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void showPayNowButtonAfterDetailsForm(VehicleInsurancePackage selected) {
    // Shows the same whole-euro total as the main Pay now button.
    bContinueFromDetailsForm.setText("Pay now (" + selected.getCostInEuroCents() / 100 + "€)");
  }

  @Override
  public void showPaymentDetailsButtonAfterDetailsForm() {
    bContinueFromDetailsForm.setText("Confirm");
  }

  @Override
  public void notifyPaymentError(String message) {
    notifyShort(message);
  }

  @Override
  public void showBuyingProgress() {
    showProgressDialog(R.string.text_processing_payment, INSURANCE_BUYING_PROGRESS_TAG);
  }

  @Override
  public void hideBuyingProgress() {
    hideProgressDialog(INSURANCE_BUYING_PROGRESS_TAG);
  }

  @Override
  public void showBuyingSuccessDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    View view2 = layoutInflater.inflate(R.layout.dialog_insurance_buying_success, null);
    // Neither back nor an outside touch closes the dialog, so its button is the only exit, and
    // that button always notifies the listener before dismissing.
    builder.setCancelable(false);
    builder.setView(view2);
    final AlertDialog dialog = builder.show();
    dialog.setCanceledOnTouchOutside(false);

    view2.findViewById(R.id.bGreatThanks).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onPurchaseConfirmationClicked();
        dialog.dismiss();
      }
    });
  }

}
