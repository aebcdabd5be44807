/*
 * Opens the settings screen of MainActivity_ for a signed-in user and drives its buttons and
 * dialogs with the main looper idled after each step. Language and unit choices are read back from
 * the models, from the labels shown after reopening, and from the static unitPrinter fields, which
 * the printer helper reads by reflection. Changing a setting finishes the activity and starts it
 * anew, so the tests reopen settings after each change and keep no stale MainActivity_ reference.
 * Other entries are checked by the activity they start or the view they show.
 */
package com.valberex.architecture.component.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valberex.arch.presentation.devices.DeviceActivity;
import com.valberex.architecture.R;
import com.valberex.architecture.UnitPrinterBuilder;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.settings.model.UnitSet;
import com.valberex.architecture.component.settings.model.UserUnitsModel_;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.BaseService;
import com.valberex.architecture.component.support.domain.Faq;
import com.valberex.architecture.component.user.repository.model.UserLanguageModel_;
import com.valberex.architecture.component.user.repository.model.UserModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** J11 language (also of the server's FAQ) and units, J12 the other entries of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the main screen, asks it for the settings view, and idles the main looper so the
     * fragment is in place before any view is looked up. SignOutTest uses it too.
     */
    static MainActivity_ openSettings() {
        MainActivity_ main = MainTestSupport.startMain();
        main.onSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Clicks the button, then clicks row item of the choice dialog it opened. Both position and id
     * are item, so 1 picks the second row.
     */
    private static void pick(MainActivity_ main, int button, int item) {
        main.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the private static unitPrinter of the given class. field.get(null) works because the
     * field is static, so no instance is needed.
     */
    private static UnitPrinterBuilder.UnitPrinter printer(Class<?> base) throws ReflectiveOperationException {
        Field field = base.getDeclaredField("unitPrinter");
        field.setAccessible(true);
        return (UnitPrinterBuilder.UnitPrinter) field.get(null);
    }

    /**
     * Presses the positive button of the newest dialog, then runs what that posted to the main
     * looper.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(MainActivity_ main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void languageAndUnitsRestartTheScreenAndPrintersFollow() throws Exception {
        MainTestSupport.signIn("Lars");
        MainActivity_ main = openSettings();
        // Row 1 of the language dialog is German: the model holds "de", and the screen finishes
        // and starts MainActivity_ again.
        pick(main, R.id.bLanguage, 1);
        assertEquals("de", UserLanguageModel_.getInstance_(app).getData());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        main = openSettings();
        assertEquals("Deutsch", text(main, R.id.tvLanguage));
        pick(main, R.id.bSpeedUnits, 1);
        assertTrue(main.isFinishing());
        // Row 1 of the speed dialog is mph, and the printer follows: 100 km/h × 0.621 ≈ 62.1,
        // printed with one decimal.
        assertEquals("62.1 mph", printer(BaseControllerFragment.class).printSpeed(100) + " " + printer(BaseControllerFragment.class).printSpeedUnit());
        main = openSettings();
        assertEquals("mph", text(main, R.id.tvSpeedUnits));
        pick(main, R.id.bTempUnits, 1);
        // Row 1 of the temperature dialog is Fahrenheit: 20 °C × 9/5 + 32 = 68.0 °F.
        assertEquals("68.0 °F", printer(BaseService.class).printTemperature(20) + " " + printer(BaseService.class).printTemperatureUnit());
        main = openSettings();
        assertEquals("°F", text(main, R.id.tvTempUnits));
        main.findViewById(R.id.bSupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView faq = main.findViewById(R.id.lv_faq);
        // The FAQ loads from the server in the chosen language, so the test waits for rows before
        // reading the first group name.
        MainTestSupport.waitFor(() -> faq.getAdapter().getCount() > 0);
        assertEquals("Akku", ((Faq) faq.getAdapter().getItem(0)).getGroupName());
    }

    @Test
    public void unitDialogChecksTheCurrentUnitAndKeepsTheScreenForIt() throws Exception {
        MainTestSupport.signIn("Lars");
        // A default UnitSet is stored so the current speed unit is km/h, which is row 0.
        UserUnitsModel_.getInstance_(app).setData(new UnitSet());
        MainActivity_ main = openSettings();
        main.findViewById(R.id.bSpeedUnits).performClick();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog opens with the current unit already checked.
        assertEquals(0, rows.getCheckedItemPosition());
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the unit already in force leaves the screen running, and the printer keeps km/h.
        assertFalse(main.isFinishing());
        assertEquals("km/h", printer(BaseControllerFragment.class).printSpeedUnit());
    }

    @Test
    public void entriesOpenTheirScreensAndDialogs() {
        MainTestSupport.signIn("Lars");
        MainActivity_ main = openSettings();
        // The text is built from the app's version name 1.0 and version code 1.
        assertEquals("Version: 1.0 (1)", text(main, R.id.tvVersion));

        main.findViewById(R.id.bTermsAndConditions).performClick();
        // Terms and the privacy policy first ask for confirmation; only after it does an activity
        // start for the URL from the string resources.
        confirm();
        assertEquals(app.getString(R.string.terms_and_conditions_url), shadowOf(app).getNextStartedActivity().getDataString());
        main.findViewById(R.id.bPrivacyPolicy).performClick();
        confirm();
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(app).getNextStartedActivity().getDataString());
        // Devices starts DeviceActivity directly, with no dialog first.
        main.findViewById(R.id.bDevices).performClick();
        assertEquals(DeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The profile view opens prefilled with the signed-in user's name.
        main.findViewById(R.id.bProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lars", ((EditText) main.findViewById(R.id.etUserName)).getText().toString());
        // Back returns to settings, where the navigation settings entry shows the night-mode
        // control.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bNavigationSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.bNightMode));
    }
}
