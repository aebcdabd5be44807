package com.valberex.architecture.component.vehicle.fragment.metadata;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valberex.architecture.R;
import com.valberex.architecture.component.vehicle.VehicleTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: the connected bike's metadata, each under its label, sorted by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VehicleMetadataFeatureFragmentTest {

    @Test
    public void listsTheBikesMetadata() throws Exception {
        VehicleTestSupport.setUp();
        VehicleTestSupport.pairAndWatch();
        ListView list = VehicleTestSupport.host(VehicleMetadataFeatureFragment_.builder().build()).findViewById(R.id.lvVersions);
        // The bike's metadata arrive one by one; each is listed under its label with its value.
        await("model and serial number with values", () -> "123456".equals(valueOf(list, "Serial number"))
                && valueOf(list, "Model") != null && !valueOf(list, "Model").equals("--"));
        assertEquals("123456", valueOf(list, "Serial number"));
        // The model register's 8 bytes as text (the stand-in bike's model is "CITY24", padded with NULs).
        assertEquals("\0\0CITY24", valueOf(list, "Model"));
    }

    private static String valueOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(text(list, i, R.id.tvVersionName))) {
                return text(list, i, R.id.tvVersion);
            }
        }
        return null;
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
