/*
 * Drives the firmware update screen against a simulated bike. setUp publishes BLE firmware release
 * 13 on the config backend and pairs the bike, so the screen has an update to show. startUpdate
 * opens the screen, waits for the update's name and file, presses the update button and checks
 * that a DfuService was started. The tests then send the DFU progress and error broadcasts
 * themselves through LocalBroadcastManager and wait on the screen's texts, its dialogs and the
 * bike's connection. The plain Application in the config means the manifest's application class is
 * not created here.
 */
package com.valberex.architecture.activity.dfu;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;
import com.valberex.stub.backend.ConfigApi;
import com.valberex.stub.bike.Bike;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** J28: the update screen runs the DFU the check found, shows what the DFU service reports and ends in its dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DfuActivityTest {

    /**
     * Created fresh by VehicleTestSupport.setUp() for each test; tests change its btleVersion and
     * watch its connection.
     */
    private Bike bike;

    @Before
    public void setUp() throws Exception {
        bike = VehicleTestSupport.setUp();
        // The screen is later expected to show this release as name BLE and file 7-BLE-13.zip.
        VehicleTestSupport.backend.module(ConfigApi.class).release(Bike.EBIKE_FIRMWARE_TYPE, "BLE", 13);
        VehicleTestSupport.pairAndWatch();
    }

    @Test
    public void progressThenAnErrorClosesTheScreen() {
        DfuActivity_ dfu = startUpdate();
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, 50);
        // Progress above zero together with the updating text shows the screen took in the
        // progress broadcast.
        await("progress", () -> ((ProgressBar) dfu.findViewById(R.id.pbProgress)).getProgress() > 0
                && text(dfu, R.id.tvUpdateState).equals(dfu.getString(R.string.text_updating)));
        dfuReports(DfuBaseService.BROADCAST_ERROR, 1); // GATT error 1 while sending
        await("the error dialog", () -> dialogSays(R.string.text_update_failed));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the screen closed", dfu::isFinishing);
    }

    /** The flashed bike restarts; once it is back with nothing more to flash, the screen tells of success. */
    @Test
    public void finishedUpdateEndsInTheSuccessDialog() {
        DfuActivity_ dfu = startUpdate();
        // Set before completion so that, once the bike reconnects, its version equals release 13
        // and there is nothing further to flash.
        bike.btleVersion = 13; // what flashing leaves on the bike
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, 100);
        dfuReports(DfuBaseService.BROADCAST_PROGRESS, DfuBaseService.PROGRESS_COMPLETED);
        await("finishing", () -> text(dfu, R.id.tvUpdateState).equals(dfu.getString(R.string.text_finishing_update)));
        // The two waits, in this order, check that the bike first drops the connection and then
        // comes back.
        await("the bike restarting", () -> !bike.isConnected());
        await("reconnected", () -> bike.isConnected());
        await("the success dialog", () -> dialogSays(R.string.text_vehicle_update_successful));
        // Unlike the error path, success leaves the screen open under its dialog.
        assertFalse(dfu.isFinishing());
    }

    /** The update screen shows the update that was found; its button starts the DFU service on the bike. */
    private DfuActivity_ startUpdate() {
        DfuActivity_ dfu = Robolectric.buildActivity(DfuActivity_.class).setup().get();
        await("the update's details", () -> text(dfu, R.id.tvName).equals("BLE") && text(dfu, R.id.tvFirmware).equals("7-BLE-13.zip"));
        dfu.findViewById(R.id.bUpdate).performClick();
        Application app = VehicleTestSupport.app;
        // The service may be started after the click returns, so it is awaited before being taken
        // off the started-service queue.
        await("the DFU service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertTrue(service.getComponent().getClassName().endsWith("DfuService"));
        return dfu;
    }

    /** What the DFU service broadcasts while it flashes the bike. */
    private void dfuReports(String what, int data) {
        // Every broadcast carries the bike's address, the value as EXTRA_DATA and a communication
        // error type, whatever the action.
        LocalBroadcastManager.getInstance(VehicleTestSupport.app).sendBroadcast(new Intent(what)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, bike.address).putExtra(DfuBaseService.EXTRA_DATA, data)
                .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_COMMUNICATION));
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the string,
     * ignoring case; no dialog, or one not showing, gives false.
     */
    private static boolean dialogSays(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /**
     * Returns the text as a String so callers can compare it with equals.
     */
    private static String text(DfuActivity_ activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
