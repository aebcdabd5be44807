/*
 * Runs the Bluetooth library end to end under Robolectric against a Bike object and the Backend:
 * each test starts both, connects a CMBTService through the connected helper, and then calls the
 * service's asynchronous getters and writers. Their listeners append into thread-safe lists. Every
 * answer comes back through a callback, so each step polls with await until the expected value
 * lands and only then asserts. Because of that, a later request never starts before the earlier
 * answer is in. The bike's registers and frames and the backend's ConfigApi uploads are checked
 * directly to see what actually reached them.
 */
package com.valberex.bluetooth.library;

import static com.valberex.architecture.component.vehicle.VehicleTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.valberex.bluetooth.library.internal.system.CMInternalConstants;
import com.valberex.bluetooth.library.internal.system.Util;
import com.valberex.bluetooth.library.internal.types.CMBTCharacteristicImp;
import com.valberex.bluetooth.library.internal.types.CMBTModuleImp;
import com.valberex.stub.backend.Backend;
import com.valberex.stub.backend.ConfigApi;
import com.valberex.stub.bike.Bike;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMBTServiceTest {
    /**
     * Shared by every listener a test builds with into, so an error from any request lands here.
     * Tests end by asserting it is empty and print its contents if it is not. CopyOnWriteArrayList
     * lets callbacks add to it while await and the assertions read it.
     */
    private final List<CMBTError> errors = new CopyOnWriteArrayList<>();
    /**
     * Collects each status the connect listener reports, and connected waits until CONNECTED
     * appears. JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<CMBTService.CMBTServiceStatus> statuses = new CopyOnWriteArrayList<>();
    private Application app;
    private Bike bike;

    @Before
    public void setUp() {
        // The backend and the bike must both be running before any test scans or connects, and the
        // fine-location permission is granted beforehand.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bike = Bike.ebike("0a1b2c3d4e5f").start();
    }

    /**
     * Adapts a pair of lists to the library's listener type: each value goes to values and each
     * error to errors. A test can then await on list contents instead of blocking on a callback.
     */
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
        // onModulesCleared empties found, so found.get(0) is always a module reported after the
        // last clear.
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
        // The wait ends at the first discovered module, and the scan is stopped before that
        // module's serial, name and address are compared with the bike's.
        await("the bike's advert", () -> !found.isEmpty());
        scanner.stopScanningModules();
        assertEquals(bike.serial, found.get(0).getSerial());
        assertEquals(bike.name, found.get(0).getName());
        assertEquals(bike.address, found.get(0).getAddress());
    }

    /**
     * Linear search by name. An absent name fails the test with an AssertionError that names it,
     * instead of returning null.
     */
    static CMBTCharacteristic named(List<CMBTCharacteristic> characteristics, String name) {
        for (CMBTCharacteristic c : characteristics) {
            if (c.getName().equals(name)) return c;
        }
        throw new AssertionError("no " + name);
    }

    /** A service of the app's kind: the module's address is unknown, so connect scans for its serial. */
    private CMBTService connected(Bike module) {
        // Status changes and connection errors go to the shared statuses and errors lists. The
        // helper returns only once CONNECTED is among them, so callers may send requests straight
        // away.
        CMBTService service = CMBTFactory.getService(app, new CMBTModuleImp("module", module.serial, null));
        service.connect(into(statuses, errors));
        await("CONNECTED", () -> statuses.contains(CMBTService.CMBTServiceStatus.CONNECTED));
        return service;
    }

    @Test
    public void connectReadsACharacteristicAndWritesASetting() {
        CMBTService service = connected(bike);

        List<List<CMBTCharacteristic>> characteristics = new CopyOnWriteArrayList<>();
        service.getCharacteristics(into(characteristics, errors));
        await("the characteristics", () -> !characteristics.isEmpty());
        CMBTCharacteristic speed = named(characteristics.get(0), "speed");
        List<CMBTCharacteristic> speeds = new CopyOnWriteArrayList<>();
        service.requestValueForCharacteristic(speed, into(speeds, errors));
        // The listener may be called more than once, so the wait ends only when the newest value
        // is positive, and that newest value is the one checked. Compare PropertyImpTest: register
        // bytes 00 FD give 253, and the 0.1 multiplier turns that into 25.3.
        await("the speed", () -> !speeds.isEmpty() && speeds.get(speeds.size() - 1).getDoubleValue() > 0);
        assertEquals(25.3, speeds.get(speeds.size() - 1).getDoubleValue(), 0.001);

        List<List<CMBTMetadata>> metadata = new CopyOnWriteArrayList<>();
        service.getMetaData(into(metadata, errors));
        await("the metadata", () -> !metadata.isEmpty());
        List<CMBTMetadata> model = new CopyOnWriteArrayList<>();
        // Only the first metadata entry is read, and the test expects it to be the model.
        service.requestValueForMetadata(metadata.get(0).get(0), into(model, errors));
        await("the model", () -> !model.isEmpty() && model.get(model.size() - 1).getLongValue() > 0);
        // The string value may carry NUL padding from its fixed-size register, so NULs are
        // stripped before comparing.
        assertEquals("CITY24", model.get(model.size() - 1).getStringValue().replace("\0", ""));

        List<List<CMBTSetting>> settings = new CopyOnWriteArrayList<>();
        service.getSettings(into(settings, errors));
        await("the settings", () -> !settings.isEmpty());
        // The test relies on max speed being the first setting, and the name assertion confirms
        // this before anything is written.
        CMBTSetting maxSpeed = settings.get(0).get(0);
        assertEquals("setting_max_speed", maxSpeed.getName());
        List<Boolean> written = new CopyOnWriteArrayList<>();
        service.updateSetting(maxSpeed, 32, into(written, errors));
        await("the write", () -> written.contains(true));
        // The register is expected to hold 22, not 32, because the setting stores the position
        // counted from its minimum. With a minimum of 10, as traced in PropertyImpTest, 32 − 10 =
        // 22.
        assertEquals("the register holds the position above the minimum", 22, bike.register("00D1")[0]);

        List<CMBTSetting> readBack = new CopyOnWriteArrayList<>();
        // Reading back through the setting adds the minimum again, so 32 comes back.
        service.requestValueForSetting(maxSpeed, into(readBack, errors));
        await("the setting read back", () -> !readBack.isEmpty());
        assertEquals(32, readBack.get(readBack.size() - 1).getValue(), 0);

        // the lock is read in one register and commanded in another
        service.updateCharacteristic(named(characteristics.get(0), "lock_state"), 0, into(written, errors));
        // written still holds true from the setting write, so the unlock counts as done when a
        // second entry arrives.
        await("the unlock", () -> written.size() == 2);
        assertEquals(0, bike.register("00C1")[0]);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void rawRegisterWritesReadsAndNotifications() {
        CMBTService service = connected(bike);
        // The ten-byte frame is expected to reach the bike exactly as written. The bike keeps each
        // frame it receives in bike.frames, so the check looks for one equal to it.
        byte[] frame = {(byte) 0xF0, (byte) 0xAA, 1, 2, 3, 4, 5, 6, 7, 8};
        List<Boolean> written = new CopyOnWriteArrayList<>();
        service.writeData(CMInternalConstants.UUID_CHARACTERISTIC_REGISTER.toString(), frame, into(written, errors));
        await("the raw write", () -> written.contains(true));
        assertTrue(bike.frames.stream().anyMatch(f -> Arrays.equals(frame, f)));

        List<byte[]> read = new CopyOnWriteArrayList<>();
        // The request names register 00F1 by its two bytes. The answer is expected as that id
        // followed by eight data bytes, the first being 0x23. That is twenty hex digits, hence
        // substring(0, 20) of the longer literal.
        service.requestData(new byte[]{0x00, (byte) 0xF1}, into(read, errors));
        await("the raw read", () -> !read.isEmpty());
        assertEquals("00F1230000000000000000".substring(0, 20), Util.bytesToHex(read.get(0)));

        List<byte[]> notified = new CopyOnWriteArrayList<>();
        // The subscription comes before setRegister, so the change arrives as a notification. The
        // wait skips any notification whose byte 1 is not yet 0x2C, and then byte 2 must be 50.
        service.notifyChangesOnRegister("00C3", into(notified, errors));
        bike.setRegister("00C3", new byte[]{0x01, 0x2C, 50});
        await("the notification", () -> !notified.isEmpty() && notified.get(notified.size() - 1)[1] == 0x2C);
        assertEquals(50, notified.get(notified.size() - 1)[2]);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void versionsAndFirmwareUpdateCheck() {
        // Set before connecting so the BLE version the service reports is 20. The update check
        // below compares releases against it.
        bike.btleVersion = 20;
        CMBTService service = connected(bike);
        List<String> versions = new CopyOnWriteArrayList<>();
        // versions::add serves as the listener for all four getters. Their answers may arrive in
        // any order, hence the wait on size and the use of containsAll. String.valueOf(0x010203)
        // is "66051", the STM version as a decimal string.
        service.getBleVersion(versions::add);
        service.getStmVersion(versions::add);
        service.getFirmwareType(versions::add);
        service.getVehicleType(versions::add);
        await("the versions", () -> versions.size() == 4);
        assertTrue(versions.containsAll(Arrays.asList("20", String.valueOf(0x010203), "7", "1")));

        List<CMBTFirmwareAvailableStatus> update = new CopyOnWriteArrayList<>();
        service.getFirmwareUpdateAvailable(into(update, errors));
        await("no update", () -> update.contains(CMBTFirmwareAvailableStatus.NO_UPDATE_AVAILABLE));
        // Publishing BLE firmware 21 for the bike's firmware type puts a release above version 20,
        // so the same check then reports UPDATE_AVAILABLE. Backend.start() is called again here to
        // reach the ConfigApi module.
        Backend.start().module(ConfigApi.class).release(Bike.EBIKE_FIRMWARE_TYPE, "BLE", 21);
        service.getFirmwareUpdateAvailable(into(update, errors));
        await("an update", () -> update.contains(CMBTFirmwareAvailableStatus.UPDATE_AVAILABLE));
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void firmwareUpdateDownloadsTheFileAndStartsDfu() throws Exception {
        // The release is published before connecting, so updateFirmware has a version-13 BLE file
        // to fetch.
        Backend.start().module(ConfigApi.class).release(Bike.EBIKE_FIRMWARE_TYPE, "BLE", 13);
        CMBTService service = connected(bike);
        List<Integer> progress = new CopyOnWriteArrayList<>();
        service.updateFirmware(into(progress, errors));
        // Robolectric records started services instead of running them, so the DFU Intent is
        // inspected in place of an actual update.
        await("the DFU service start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent dfu = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(bike.address, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File zip = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // The name joins the firmware type, "BLE" and the version, 7-BLE-13, where 7 is the
        // firmware type the versions test expects from this bike.
        assertEquals("7-BLE-13.zip", zip.getName());
        try (ZipFile firmware = new ZipFile(zip)) {
            assertNotNull(firmware.getEntry("manifest.json"));
        }
        // Only the first progress value is checked, since the recorded DFU service never runs and
        // reports nothing further.
        assertEquals(Integer.valueOf(0), progress.get(0));
    }

    @Test
    public void dataToCloudUploadsTheBikesFilesOnConnect() throws Exception {
        ConfigApi api = Backend.start().module(ConfigApi.class);
        // Counting uploads first lets the test find its own upload at index before, whatever
        // uploads already exist for this serial.
        int before = api.uploads(bike.serial).size();
        CMBTService service = connected(bike);
        await("the upload", () -> api.uploads(bike.serial).size() > before);
        ByteArrayOutputStream files = new ByteArrayOutputStream();
        // The expected upload is the bike's data files 1 to 3, joined in that order.
        for (int file = 1; file <= 3; file++) {
            files.write(bike.dataFile(file));
        }
        assertArrayEquals(files.toByteArray(), api.uploads(bike.serial).get(before));
        // The data-to-cloud status must go back to IDLE once the upload is done.
        await("DTC idle again", () -> service.getDtcStatus() == CMBTService.CMBTDtcStatus.IDLE);
    }

    @Test
    public void writesFailWhenNotConnectedOrNotWritable() {
        CMBTService service = connected(bike);
        List<List<CMBTCharacteristic>> characteristics = new CopyOnWriteArrayList<>();
        service.getCharacteristics(into(characteristics, errors));
        await("the characteristics", () -> !characteristics.isEmpty());
        CMBTCharacteristic speed = named(characteristics.get(0), "speed");
        // speed is expected not to be writable, so writing it fails with error code 9123.
        service.updateCharacteristic(speed, 10, into(new ArrayList<>(), errors));
        await("not writable", () -> !errors.isEmpty());
        assertEquals(9123, errors.get(0).getErrorCode());

        // After disconnect, a write to lights fails too, with 9005. It lands at index 1 because
        // errors keeps the earlier error.
        service.disconnect();
        CMBTCharacteristic lights = named(characteristics.get(0), "lights");
        service.updateCharacteristic(lights, 1, into(new ArrayList<>(), errors));
        await("not connected", () -> errors.size() == 2);
        assertEquals(9005, errors.get(1).getErrorCode());

        // An empty characteristic fails with 9117. errors.get(2) is read without await, so this
        // error is expected to be reported before requestValueForCharacteristic returns.
        service.requestValueForCharacteristic(new CMBTCharacteristicImp(), into(new ArrayList<>(), errors));
        assertEquals(9117, errors.get(2).getErrorCode());
    }
}
