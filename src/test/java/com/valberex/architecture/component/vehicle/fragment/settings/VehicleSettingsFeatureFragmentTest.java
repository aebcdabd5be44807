/*
 * Drives the motor-settings screen against a stub bike. Each test starts from a bike whose
 * settings register is zeroed, pairs with it, hosts the fragment and waits for its two setting
 * groups. It then clicks a group or the restore button and polls the bike's register until the
 * app's write lands. One test stops the bike instead and checks that the rows are disabled. Every
 * wait goes through the shared await helper, because the bike's answers and the writes arrive
 * asynchronously.
 */
package com.valberex.architecture.component.vehicle.fragment.settings;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.architecture.view.vehicleinfo.ListItemVehicleSettingGroup;
import com.valberex.architecture.widget.PercentageChanger;
import com.valberex.architecture.widget.RadioChanger;
import com.valberex.stub.bike.Bike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J27: the motor settings of the connected bike, grouped; a slider saved and the defaults restored reach the bike. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehicleSettingsFeatureFragmentTest {

    private Bike bike;
    private View view;

    @Before
    public void setUp() throws Exception {
        bike = VehicleTestSupport.setUp();
        // Both bytes the tests check start at 0, so a later 20, 15 or 1 in them can only come from
        // a write by the app.
        bike.setRegister("00D1", new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
        VehicleTestSupport.pairAndWatch();
        view = VehicleTestSupport.host(VehicleSettingsFeatureFragment_.builder().build()).findViewById(R.id.settingsHolder);
        // The tests address the groups by position (0 Lights, 1 Riding), so none of them may start
        // before both rows exist.
        await("both groups", () -> ((LinearLayout) view).getChildCount() == 2);
    }

    @Test
    public void savedSliderValueIsWrittenToTheBike() {
        LinearLayout rows = (LinearLayout) view;
        // The zeroed register shows as the minimum, 10, so this text means the bike's values have
        // been read into the rows.
        await("values", () -> ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.tvValue)).getText().toString().startsWith("10 "));
        ListItemVehicleSettingGroup riding = (ListItemVehicleSettingGroup) rows.getChildAt(1);
        assertEquals("Riding", ((android.widget.TextView) riding.findViewById(R.id.tvTitle)).getText().toString());
        riding.performClick();
        await("dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The slider is the dialog's first row; moving its bar to 20 gives the raw value that Save
        // then writes to byte 0.
        PercentageChanger slider = (PercentageChanger) ((LinearLayout) dialog.findViewById(R.id.contentHolder)).getChildAt(0);
        ((SeekBar) slider.findViewById(R.id.sbValue)).setProgress(20);
        dialog.findViewById(R.id.bSave).performClick();
        await("max speed 30 (raw 20 above the minimum 10)", () -> bike.register("00D1")[0] == 20);
    }

    /** The Lights group lists its options (radio buttons) and writes the one picked to the bike; Save closes it. */
    @Test
    public void lightsOptionPickedIsWrittenToTheBike() {
        ((LinearLayout) view).getChildAt(0).performClick();
        await("dialog", () -> ShadowDialog.getLatestDialog() != null);
        LinearLayout options = ShadowDialog.getLatestDialog().findViewById(R.id.contentHolder);
        // There are two options, and the second one is On; clicking its radio button writes to the
        // bike at once, before Save.
        assertEquals(2, options.getChildCount());
        RadioChanger on = (RadioChanger) options.getChildAt(1);
        assertEquals("On", on.radioButton.getText().toString());
        on.radioButton.performClick();
        await("automatic lights on at the bike", () -> bike.register("00D1")[1] == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bSave).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The bike goes away: its settings stay listed, greyed out, and a click opens no dialog. */
    @Test
    public void settingsGreyOutWhenTheBikeGoesAway() {
        // The restore button lies outside the settings holder, so it is looked up from the root
        // view.
        View restoreDefaults = view.getRootView().findViewById(R.id.bRestoreDefaults);
        await("settings enabled", () -> view.isEnabled() && restoreDefaults.isEnabled());
        bike.stop();
        await("settings greyed out", () -> !view.isEnabled() && !restoreDefaults.isEnabled());
        // The settings are disabled, not hidden.
        assertEquals(View.VISIBLE, view.getVisibility());
        ((LinearLayout) view).getChildAt(0).performClick();
        // Still null: the click on the greyed-out row opened no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void restoreDefaultsWritesEverySetting() {
        view.getRootView().findViewById(R.id.bRestoreDefaults).performClick();
        // One click writes both settings: byte 0 goes from 0 to 15 and byte 1 from 0 to 1.
        await("defaults 25 km/h (raw 15) and automatic lights on", () -> bike.register("00D1")[0] == 15 && bike.register("00D1")[1] == 1);
    }
}
