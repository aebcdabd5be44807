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
        await("two entries with values", () -> list.getAdapter().getCount() == 2 && !"--".equals(text(list, 1, R.id.tvVersion)));
        assertEquals("Model", text(list, 0, R.id.tvVersionName));
        assertEquals("Serial number", text(list, 1, R.id.tvVersionName));
        assertEquals("123456", text(list, 1, R.id.tvVersion));
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
