/*
 * Shows the main settings screen and implements the presenter interface through which current
 * values and choice dialogs reach the screen. Display methods write the current language, units
 * and app version into the text views. The display-choice methods open single-choice dialogs whose
 * picks go back through the SettingsViewListener given at construction. Button clicks are bound by
 * AndroidAnnotations @Click and forwarded to the same listener, except that the devices screen is
 * opened here directly. Widget fields are bound by @ViewById and are only usable from afterViews()
 * on.
 */
package com.valberex.architecture.view.settings;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.valberex.arch.presentation.devices.DeviceActivity;
import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.component.settings.fragment.SettingsViewListener;
import com.valberex.architecture.component.settings.fragment.SettingsViewPresenter;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.view.BaseView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainSettingsView
        extends BaseView
        implements SettingsViewPresenter
{

    /**
     * One tag is shared by showSignOutProgress and hideSignOutProgress, so the hide call finds the
     * dialog the show call opened.
     */
    private static final String PROGRESS_DIALOG_TAG_SIGNING_OUT = "com.valberex.architecture.view.settings.MainSettingsView.PROGRESS_DIALOG_TAG_SIGNING_OUT";

    @ViewById TextView tvVersion;
    @ViewById TextView tvTempUnits;
    @ViewById TextView tvSpeedUnits;
    @ViewById TextView tvLanguage;
    @ViewById Toolbar toolbar;
    @ViewById Button bPrivacyPolicy;
    @ViewById Button bDevices;

    /**
     * Receives every user action from this screen; it is fixed at construction and never replaced.
     */
    private final SettingsViewListener listener;

    public MainSettingsView(Context context, SettingsViewListener listener)
    {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void afterViews()
    {
        super.afterViews();
        // Example: version name "1.4" and build number "57" give "Version: 1.4 (57)".
        tvVersion.setText(getVersionString());
        setupSimpleToolbar(toolbar, getResources().getDrawable(R.drawable.ic_back), () -> false);

        String privacyPolicyUrl = getContext().getString(R.string.privacy_policy_url);
        // The privacy-policy button is only made visible when a policy URL is configured;
        // otherwise it keeps whatever visibility the layout gives it.
        if (privacyPolicyUrl != null && !privacyPolicyUrl.isEmpty()) {
            bPrivacyPolicy.setVisibility(VISIBLE);
        }

        // The devices button is likewise revealed only when the devices_enabled flag is true.
        if (getContext().getResources().getBoolean(R.bool.devices_enabled)) {
            bDevices.setVisibility(VISIBLE);
        }
    }

    private String getVersionString()
    {
        return String.format("Version: %s (%s)", Utils.getAppVersionNameString(getContext()),
                Utils.getAppBuildNumberString(getContext()));
    }

    @Override
    public void showPreferredLanguage(String language)
    {
        // The language name is given in that language itself, e.g. "fr" gives "français" before
        // Utils.getCapitalizedString is applied.
        tvLanguage.setText(Utils.getCapitalizedString(new Locale(language).getDisplayLanguage(new Locale(language))));
    }

    @Override
    public void showPreferredUnits(UnitSet unitSet)
    {
        // Any speed unit other than MPH shows km/h, and any temperature unit other than Fahrenheit
        // shows Celsius.
        this.tvSpeedUnits.setText(unitSet.speedUnit == UnitSet.SPEED_MPH ? R.string.units_mph : R.string.units_kmh);
        this.tvTempUnits.setText(unitSet.tempUnit == UnitSet.TEMP_FAHRENHEIT ? R.string.units_f : R.string.units_c);
    }

    @Override
    public void displayAvailableLanguages(String preferredLanguage, final String[] languageIsoCodes)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        String[] languageDisplayNames = languageIsoCodeToDisplayName(languageIsoCodes);
        // Is -1 when the preferred code is not in the list, which leaves no item checked in the
        // dialog.
        int selectedItem = getCurrentIsoIndex(preferredLanguage, languageIsoCodes);
        // Picking an item reports it and closes the dialog at once. Unlike the unit dialogs,
        // re-picking the current language is still reported.
        alertDialog.setSingleChoiceItems(languageDisplayNames, selectedItem, (dialog, which) -> {
            listener.onLanguageSelected(languageIsoCodes[which]);
            dialog.dismiss();
        });

        alertDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), (dialog, which) -> {
            // Nothing to do
        });

        styleAndShowDialog(getContext(), alertDialog, getResources().getString(R.string.title_language));
    }

    /**
     * Exact, case-sensitive match, so "EN" does not find "en".
     */
    private int getCurrentIsoIndex(String preferredLanguage, String[] languageIsoCodes){
        return Arrays.asList(languageIsoCodes).indexOf(preferredLanguage);
    }

    private String[] languageIsoCodeToDisplayName(String[] languageIsoCodes)
    {
        List<String> languageDisplayNames = new ArrayList<>();
        for (String languageIsoCode : languageIsoCodes)
        {
            languageDisplayNames.add(Utils.getCapitalizedString(getLanguageDisplayName(languageIsoCode)));
        }
        // Keeps the order of the input codes, so the dialog's index `which` points at the same
        // language in both arrays.
        return languageDisplayNames.toArray(new String[languageDisplayNames.size()]);
    }

    private String getLanguageDisplayName(String languageIsoCode)
    {
        return new Locale(languageIsoCode).getDisplayLanguage(new Locale(languageIsoCode));
    }

    @Override
    public void displayAvailableSpeedUnits(UnitSet preferredUnitSet, final String[] supportedSpeedUnits)
    {
        // The current unit is found by matching its localized label against the supported strings.
        // If the caller's strings differ from R.string.units_mph or units_kmh, this is -1 and
        // every pick counts as a change.
        int selectedItem = Arrays.asList(supportedSpeedUnits).indexOf(getContext().getString(preferredUnitSet.speedUnit == UnitSet.SPEED_MPH ? R.string.units_mph : R.string.units_kmh));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setSingleChoiceItems(supportedSpeedUnits, selectedItem, (dialog, which) -> {
            dialog.dismiss();
            // Re-picking the already selected unit only closes the dialog, so the listener hears
            // only real changes.
            if (selectedItem == which) return;
            listener.onSpeedUnitsSelected(supportedSpeedUnits[which]);
        });

        alertDialog.setNegativeButton(getContext().getString(R.string.btn_cancel), (dialog, which) -> {
            // Nothing to do
        });

        styleAndShowDialog(getContext(), alertDialog, getContext().getString(R.string.title_choose_unit));
    }

    @Override
    public void displayAvailableTempUnits(UnitSet preferredUnitSet, final String[] supportedTempUnits)
    {
        // Same label-matching rule as for speed units, using the units_f and units_c strings.
        int selectedItem = Arrays.asList(supportedTempUnits).indexOf(getContext().getString(preferredUnitSet.tempUnit == UnitSet.TEMP_FAHRENHEIT ? R.string.units_f : R.string.units_c));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setSingleChoiceItems(supportedTempUnits, selectedItem, (dialog, which) -> {
            dialog.dismiss();
            // As for speed units, an unchanged pick is not reported.
            if (selectedItem == which) return;
            listener.onTempUnitsSelected(supportedTempUnits[which]);
        });

        alertDialog.setNegativeButton(getContext().getString(R.string.btn_cancel), (dialog, which) -> {
            // Nothing to do
        });

        styleAndShowDialog(getContext(), alertDialog, getContext().getString(R.string.title_choose_unit));
    }

    @Override
    public void showTermsAndConditionsDialog()
    {
        // The positive button opens the terms URL outside the app; the message comes from a custom
        // view so that the link inside it can be tapped.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.btn_open_link, (dialog, which) -> Utils.openUrl(getContext(), getResources().getString(R.string.terms_and_conditions_url)))
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    // Nothing to do..
                })
                .setView(getTermsAndConditionsDialogMessageView());
        styleAndShowDialog(getContext(), alertDialog, getResources().getString(R.string.btn_terms_and_conditions));
    }

    @Override
    public void showDevicesClicked()
    {
        // Starts DeviceActivity straight from the view's context rather than going through the
        // listener.
        Intent intent = new Intent(getContext(), DeviceActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void showPrivacyPolicyDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setPositiveButton(R.string.btn_open_link, (dialog, which) -> Utils.openUrl(getContext(), getResources().getString(R.string.privacy_policy_url)))
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                    // Nothing to do..
                });

        styleAndShowDialog(getContext(), alertDialog, getResources().getString(R.string.btn_privacy_policy));
    }

    @Override
    public void showSignOutProgress()
    {
        showProgressDialog(R.string.text_signing_out, PROGRESS_DIALOG_TAG_SIGNING_OUT);
    }

    @Override
    public void hideSignOutProgress()
    {
        hideProgressDialog(PROGRESS_DIALOG_TAG_SIGNING_OUT);
    }

    private TextView getTermsAndConditionsDialogMessageView()
    {
        TextView tvTermsAndConditions = new TextView(getContext());
        // The terms URL is inserted into the text_terms_and_conditions format string, and Linkify
        // then turns web URLs in the result into clickable spans.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.text_terms_and_conditions, getResources().getString(R.string.terms_and_conditions_url)));
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        tvTermsAndConditions.setText(spannableString);
        // Without LinkMovementMethod the spans would be drawn as links but taps on them would do
        // nothing.
        tvTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = (int) getResources().getDimension(R.dimen.dialog_padding);
        // Bottom padding is zero, presumably because the dialog's buttons follow directly.
        tvTermsAndConditions.setPadding(padding, padding, padding, 0);
        return tvTermsAndConditions;
    }

    @Click
    void bNavigationSettingsClicked()
    {
        listener.onNavigationSettingsClicked();
    }

    @Click
    void bProfileClicked()
    {
        listener.onProfileClicked();
    }

    @Click
    void bTermsAndConditionsClicked()
    {
        listener.onTermsAndConditionsClicked();
    }

    @Click
    void bDevicesClicked()
    {
        listener.onDevicesClicked();
    }

    @Click
    void bPrivacyPolicy()
    {
        listener.onPrivacyPolicyClicked();
    }

    @Click
    void bSignOutClicked()
    {
        // The analytics event is logged before the listener starts sign-out.
        Utils.logEvent("log_out_production", null);
        listener.onSignOutClicked();
    }

    @Click
    void bLanguageClicked()
    {
        listener.onLanguageClicked();
    }

    @Click
    void bTempUnitsClicked()
    {
        listener.onTempUnitsClicked();
    }

    @Click
    void bSpeedUnitsClicked()
    {
        listener.onSpeedUnitsClicked();
    }

}
