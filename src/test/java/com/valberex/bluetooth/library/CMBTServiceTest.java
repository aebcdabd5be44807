package com.valberex.bluetooth.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.bike.Bike;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMBTServiceTest {
    private Application app;
    private Bike bike;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bike = Bike.ebike("0a1b2c3d4e5f").start();
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T> CMBTListenerWithError<T> into(List<T> values, List<CMBTError> errors) {
        return new CMBTListenerWithError<T>() {
            @Override
            public void onNext(T entry) {
                values.add(entry);
            }

            @Override
            public void onError(CMBTError error) {
                errors.add(error);
            }
        };
    }

    @Test
    public void scanFindsTheBikeBySerial() {
        List<CMBTModule> found = new CopyOnWriteArrayList<>();
        CMBTScanner scanner = CMBTFactory.getScanner(app);
        scanner.addDiscoveryListener(new CMBTDiscoveryListener() {
            @Override
            public void onModuleDiscovered(CMBTModule module) {
                found.add(module);
            }

            @Override
            public void onModulesCleared() {
                found.clear();
            }

            @Override
            public void onError(CMBTError error) {
                throw new AssertionError(error);
            }
        });
        scanner.scanModules();
        await("the bike's advert", () -> !found.isEmpty());
        scanner.stopScanningModules();
        assertEquals(bike.serial, found.get(0).getSerial());
        assertEquals(bike.name, found.get(0).getName());
        assertEquals(bike.address, found.get(0).getAddress());
    }

    @Test
    public void connectReadsACharacteristicAndWritesASetting() {
        List<CMBTError> errors = new CopyOnWriteArrayList<>();
        List<CMBTService.CMBTServiceStatus> statuses = new CopyOnWriteArrayList<>();
        CMBTService service = CMBTFactory.getService(app, new CMBTModuleImp("bike", bike.serial, null));
        service.connect(into(statuses, errors));
        await("CONNECTED", () -> statuses.contains(CMBTService.CMBTServiceStatus.CONNECTED));

        List<List<CMBTCharacteristic>> characteristics = new CopyOnWriteArrayList<>();
        service.getCharacteristics(into(characteristics, errors));
        await("the characteristics", () -> !characteristics.isEmpty());
        CMBTCharacteristic speed = null;
        for (CMBTCharacteristic c : characteristics.get(0)) {
            if (c.getName().equals("speed")) speed = c;
        }
        List<CMBTCharacteristic> speeds = new CopyOnWriteArrayList<>();
        service.requestValueForCharacteristic(speed, into(speeds, errors));
        await("the speed", () -> !speeds.isEmpty() && speeds.get(speeds.size() - 1).getDoubleValue() > 0);
        assertEquals(25.3, speeds.get(speeds.size() - 1).getDoubleValue(), 0.001);

        List<List<CMBTSetting>> settings = new CopyOnWriteArrayList<>();
        service.getSettings(into(settings, errors));
        await("the settings", () -> !settings.isEmpty());
        CMBTSetting maxSpeed = settings.get(0).get(0);
        assertEquals("setting_max_speed", maxSpeed.getName());
        List<Boolean> written = new CopyOnWriteArrayList<>();
        service.updateSetting(maxSpeed, 32, into(written, errors));
        await("the write", () -> written.contains(true));
        assertEquals("the register holds the position above the minimum", 22, bike.register("00D1")[0]);

        List<CMBTSetting> readBack = new CopyOnWriteArrayList<>();
        service.requestValueForSetting(maxSpeed, into(readBack, errors));
        await("the setting read back", () -> !readBack.isEmpty());
        assertEquals(32, readBack.get(readBack.size() - 1).getValue(), 0);
        assertTrue(errors.toString(), errors.isEmpty());
    }
}
