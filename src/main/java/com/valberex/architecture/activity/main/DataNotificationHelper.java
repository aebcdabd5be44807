/*
 * Shows the data notification dialog on each call until the user taps one of its buttons, and
 * remembers that tap as a boolean in the default shared preferences. The dialog cannot be
 * cancelled, and only the button handlers set the flag. If the screen goes away before any tap,
 * the dialog comes back on the next call.
 */
package com.valberex.architecture.activity.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.Utils;
import com.valberex.architecture.view.BaseView;

/**
 * Tells the user once, on the main screen, which ride data the app records and sends, with a link
 * to the privacy policy.
 */
public class DataNotificationHelper {

    /**
     * This is the preference key of the acknowledgement flag. Renaming it shows the dialog again
     * to users who already confirmed it.
     */
    private static final String SHOWN_KEY = "com.valberex.architecture.activity.main.DataNotificationHelper.SHOWN";

    public void showDataNotificationIfRequired(final Activity activity) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(SHOWN_KEY, false)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.text_data_notification)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_understood, (dialog, which) -> preferences.edit().putBoolean(SHOWN_KEY, true).apply());
        String privacyPolicyUrl = activity.getString(R.string.privacy_policy_url);
        // When the privacy policy URL resource is an empty string, no neutral button is added, and
        // only the "understood" button can dismiss the dialog.
        if (!privacyPolicyUrl.isEmpty()) {
            builder.setNeutralButton(R.string.btn_privacy_policy, (dialog, which) -> {
                // The flag is written before the URL opens, so opening the policy counts as
                // acknowledging the notice.
                preferences.edit().putBoolean(SHOWN_KEY, true).apply();
                Utils.openUrl(activity, privacyPolicyUrl);
            });
        }
        BaseView.styleAndShowDialog(activity, builder, activity.getString(R.string.title_data_notification));
    }
}
