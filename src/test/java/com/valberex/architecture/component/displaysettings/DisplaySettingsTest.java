/*
 * Drives the main screen's navigation settings for a signed-in user. The first screen-timeout
 * entry must set FLAG_KEEP_SCREEN_ON on the window. The first night-mode entry must store DARK and
 * turn the night state on. It must also finish the main activity and start a new MainActivity_.
 * MainTestSupport signs in and starts the main screen, and each settings request is followed by a
 * looper idle.
 */
package com.valberex.architecture.component.displaysettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.valberex.architecture.R;
import com.valberex.architecture.activity.main.MainActivity_;
import com.valberex.architecture.activity.main.MainTestSupport;
import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel;
import com.valberex.architecture.component.displaysettings.model.NightModeSettingStateModel_;
import com.valberex.architecture.component.displaysettings.model.NightStateModel_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J14: the colour scheme restarts the main screen when it changes; the screen is kept on as set. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    @Test
    public void darkSchemeAndKeepScreenOn() {
        Application app = RuntimeEnvironment.getApplication();
        MainTestSupport.signIn("Ulf");
        MainActivity_ main = MainTestSupport.startMain();
        main.onSettingsViewRequested();
        // Idling after each request runs the posted view change, so the settings buttons exist
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.onNavigationSettingsViewRequested();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.bScreenTimeout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Entry 0 of the timeout list must switch keep-on, which is read from the window's layout
        // flags.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Entry 0 of the night-mode list must be the dark scheme.
        main.findViewById(R.id.bNightMode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(NightModeSettingStateModel.State.DARK, NightModeSettingStateModel_.getInstance_(app).getData());
        assertTrue(NightStateModel_.getInstance_(app).getData());
        // The scheme change restarts the screen: this activity finishes and a new MainActivity_ is
        // the next started activity.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
