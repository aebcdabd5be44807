package com.valberex.bluetooth.library;

import com.valberex.bluetooth.library.internal.presentation.AirPressureSensorData;

import java.util.List;

/**
 * Entry point for one module connection. Results come back through listeners, and failures arrive
 * in onError as CMBTError subclasses whose getErrorCode and description can be shown in the UI.
 */
public interface CMBTService {
    /**
     * Connect to the module. The return listener tells the connect status.
     * @param listener returns the status of conection
     */
    void connect(CMBTListenerWithError<CMBTServiceStatus>listener);

    /**
     * removes the connection and all listening
     */
    void disconnect();

    /**
     * Get the status of the Dtc scan
     * @return the status
     */
    CMBTDtcStatus getDtcStatus();

    /**
     * Updates the firware on the BlueTooth device
     * @param listener the observer.
     */
    void updateFirmware(CMBTListenerWithError<Integer> listener);

    /**
     * Must be called to begin the DTC scan
     */
    void startManualDtc();

    /**
     * Return the diagnostic trouble code scan progress.
     * @param listener receives the status of the scan
     */
    void addDtcListener(CMBTListenerWithError<CMBTDtcStatus> listener);

    /**
     * If firmware is downloaded then call this method to check for a firmware update
     * @param listener the listener
     */
    void getFirmwareUpdateAvailable(CMBTListenerWithError<CMBTFirmwareAvailableStatus>listener);

    /**
     * removes the inform listener
     * @param listener the listener
     */
    void removeDtcListener(CMBTListenerWithError<CMBTDtcStatus> listener);

    /**
     * Gets the characteristics
     * @param listener Callback for the characteristics
     */
    void getCharacteristics(CMBTListenerWithError<List<CMBTCharacteristic>> listener);

    /**
     * Gets the information, available once you've initially connected
     * @param listener returns the list of metadata
     */
    void getMetaData(CMBTListenerWithError<List<CMBTMetadata>> listener);

    /**
     * Requests the settings information
     * @param listener called with the setting data on request
     */
    void getSettings(CMBTListenerWithError<List<CMBTSetting>> listener);

    /**
     * Returns a single value for a CMBTCharacteristic
     * @param characteristic the Characteristic
     * @param listener return listener. returns the same characteristic with a new value
     */
    void requestValueForCharacteristic(CMBTCharacteristic characteristic, CMBTListenerWithError<CMBTCharacteristic> listener);

    /**
     * Returns a single value for a CMBTDiagnostic
     * @param diagnostic the Diagnostic
     * @param listener return listener. returns the same diagnostic with a new value
     */
    void requestValueForDiagnostic(CMBTDiagnostic diagnostic, CMBTListenerWithError<CMBTDiagnostic> listener);

    /**
     * Returns a single value for a CMBTMetadata
     * @param metadata the Metadata
     * @param listener return listener. returns the same metadata with a new value
     */
    void requestValueForMetadata(CMBTMetadata metadata, CMBTListenerWithError<CMBTMetadata> listener);

    /**
     * updates a writable characteristic with a new value
     * @param characteristic The Characteristic
     * @param updatedValue new characteristic value
     * @param listener the listener. result is true for success or false for failure
     */
    void updateCharacteristic(CMBTCharacteristic characteristic, long updatedValue, CMBTListenerWithError<Boolean> listener);

    /**
     * writes to a write only characteristic
     * @param characteristic the Characteristic
     * @param listener return listener returns success or not
     */
    void updateWriteOnlyCharacteristic(CMBTCharacteristic characteristic, CMBTListenerWithError<Boolean> listener);

    /**
     * Gets the diagnostics
     * @param listener returns the list of diagnostics
     */
    void getDiagnostics(CMBTListenerWithError<List<CMBTDiagnostic>> listener);

    /**
     * removes the inform listener
     * @param listener the listener
     */
    void removeDiagnosticListener(CMBTListenerWithError<CMBTDiagnostic> listener);

    /**
     * Get the current bluetooth status of the smartphone
     * @return the status
     */
    int getBluetoothState();

    /**
     * update the input seeting with a new value
     * @param setting the input setting to update
     * @param listener the listener. result is true for success or false for failure
     * @param updatedValue new setting value
     */
    void updateSetting(CMBTSetting setting, long updatedValue, CMBTListenerWithError<Boolean> listener);

    /**
     * Method to refresh a setting
     * @param setting the input setting to refresh
     * @param listener the listener., called together with an updated newSetting
     */
    void requestValueForSetting(CMBTSetting setting, CMBTListenerWithError<CMBTSetting> listener);

    /**
     * tell this service to log raw values at a time
     * @param logs the settings to be used to determine if to log or not to log
     */
    void setLoggingEnabled(boolean logs);

    /**
     * return the Logging status
     * @return logging status
     */
    boolean getLoggingEnabled();

    /**
     * removes the inform listener
     * @param listener the listener
     */
    void removeSettingListener(CMBTListenerWithError<CMBTSetting> listener);

    /**
     * get the current framework version as a string
     * @return the version string
     */
    String getFrameworkVersion();

    /**
     * Returns the ble bootloader version
     * @param listener returns the Bluetooth version
     */
    void getBleVersion(CMBTListener<String> listener);

    /**
     * removes the inform listener
     * @param listener the listener
     */
    void removeCharacteristicListener(CMBTListenerWithError<CMBTCharacteristic> listener);

    /**
     * removes the inform listener
     * @param listener the listener
     */
    void removeMetadataListener(CMBTListenerWithError<CMBTMetadata> listener);

    /**
     * Returns the stm32 bootloader version
     * @param listener returns the stm32 version
     */
    void getStmVersion(CMBTListener<String> listener);

    /**
     * get the default firmare type
     * @param listener returns the firmware type
     */
    void getFirmwareType(CMBTListener<String> listener);

    /**
     * Request the Hex file vehicle types
     * @param listener returns the vehicle type
     */
    void getVehicleType(CMBTListener<String> listener);

    /**
     * get details of the next update
     * @param listener returns the details of the next update
     */
    void getNextUpdateDetails(CMBTListener<String[]> listener);

    /**
     * Sends a request to a notification sender
     * @param requestBytes the input bytes to send
     * @param listener the response listener
     */
    void requestData(byte[] requestBytes, CMBTListenerWithError<byte[]> listener);

    /**
     * Send data to the BLE notification sender, without expecting a response
     * @param characteristicUuid the characteristic to write to
     * @param requestBytes the bytes to send
     * @param listener the result listener
     */
    void writeData(String characteristicUuid, byte[] requestBytes, final CMBTListenerWithError<Boolean> listener);

    /**
     * Start listening for notifications
     * @param registryId the register
     */
    void notifyChangesOnRegister(String registryId, CMBTListenerWithError<byte[]> listener);

    /**
     * Start listening for the readings of a tyre pressure sensor module
     * @param listener receives each reading
     */
    void notifyAirSpyValue(CMBTListenerWithError<AirPressureSensorData> listener);

    //CMBTErrors
    // 9012 - error starting dtc - dtc already running
    // 9011 - No api key found
    // 9010 - attempting to write a non writable property
    // 9008 - no firmware update available
    // 9001 - the config file can not be read

    class CMBTErrorServerDidNotReturnConfig extends CMBTError {

        /**
         * Only this error and the three general errors further down take a message. The others
         * leave getMessage null, so their toString ends with "null".
         */
        public CMBTErrorServerDidNotReturnConfig(String message) {
            super(message);
        }
        @Override
        public String description() {
            return "The server did not return a config file";
        }

        @Override
        public int getErrorCode() {
            // 9001 is the config-file code from the list above.
            return 9001;
        }
    }

    class CMBTErrorReadingFirmwareError extends CMBTError {
        @Override
        public String description() {
            return "Error reading the firmware information from the device";
        }

        @Override
        public int getErrorCode() {
            // 9002 to 9012 make up the general range of codes. Connection and raw data errors use
            // 9113 and up.
            return 9002;
        }
    }

    class CMBTErrorAuthError extends CMBTError {
        @Override
        public String description() {
            return "Error authenticating with the device";
        }

        @Override
        public int getErrorCode() {
            return 9003;
        }
    }

    class CMBTErrorNoInternet extends CMBTError {
        @Override
        public String description() {
            return "No Internet Connection";
        }

        @Override
        public int getErrorCode() {
            return 9004;
        }
    }

    class CMBTErrorModuleNotConnected extends CMBTError {
        @Override
        public String description() {
            return "Error. Module not connected.";
        }

        @Override
        public int getErrorCode() {
            return 9005;
        }
    }

    class CMBTErrorBluetoothOff extends CMBTError {
        @Override
        public String description() {
            return "Error: Bluetooth off.";
        }

        @Override
        public int getErrorCode() {
            return 9006;
        }
    }

    class CMBTErrorNoLocationPermission extends CMBTError {
        @Override
        public String description() {
            return "Error: No Location permission";
        }

        @Override
        public int getErrorCode() {
            return 9009;
        }
    }

    /**
     * 9008 is the "no firmware update available" code from the list above.
     */
    class CMBTErrorNoUpdateAvailable extends CMBTError {
        @Override
        public String description() {
            return "Error: No Update Available";
        }

        @Override
        public int getErrorCode() {
            return 9008;
        }
    }

    /**
     * This is a separate class from CMBTErrorPropertyNotWritable (9123). Code that checks for
     * non-writable writes by code has to handle both 9010 and 9123.
     */
    class CMBTErrorNotWritable extends CMBTError {
        @Override
        public String description() {
            return "Attempted to write to a property that is not writable";
        }

        @Override
        public int getErrorCode() {
            return 9010;
        }
    }

    /**
     * 9011 is the "no api key found" code from the list above.
     */
    class CMBTErrorNoValidApiKey extends CMBTError {
        @Override
        public String description() {
            return "Error: No valid Api Key in Application manifest";
        }

        @Override
        public int getErrorCode() {
            return 9011;
        }
    }

    // 9012 - error starting dtc - dtc already running
    class CMBTErrorDtcAlreadyInProgress extends CMBTError {
        @Override
        public String description() {
            return "Error starting data to cloud upload, upload already in progress";
        }

        @Override
        public int getErrorCode() {
            return 9012;
        }
    }

    /**
     * Covers a GATT status 133 connection failure reported by the Android Bluetooth stack.
     */
    class CMBTErrorGatt133 extends CMBTError {
        @Override
        public String description() {
            return "Gatt 133 error";
        }

        @Override
        public int getErrorCode() {
            // 9113 is this library's code. The GATT status 133 appears only in the class name and
            // the description, never as getErrorCode.
            return 9113;
        }
    }

    class CMBTErrorGatt1 extends CMBTError {
        @Override
        public String description() {
            return "Gatt 1 error";
        }

        /**
         * As with 9113, the GATT status 1 is not the returned code.
         */
        @Override
        public int getErrorCode() {
            return 9124;
        }
    }

    /**
     * Signals that a connect request overlapped a connection that is already established or still
     * in progress.
     */
    class CMBTErrorAlreadyConnectingOrConnected extends CMBTError {
        @Override
        public String description() {
            return "Can not connect because already connected or connecting";
        }

        @Override
        public int getErrorCode() {
            return 9114;
        }
    }

    /**
     * Means the scan ended without seeing the requested module.
     */
    class CMBTErrorModuleNotFound extends CMBTError {
        @Override
        public String description() {
            return "Module not detected by scan";
        }

        @Override
        public int getErrorCode() {
            return 9115;
        }
    }

    /**
     * Per its description, a raw write payload must be exactly 10 bytes, and any other length maps
     * to this error.
     */
    class CMBTErrorByteLengthIncorrect extends CMBTError {
        @Override
        public String description() {
            return "Raw write data must be 10 bytes";
        }

        @Override
        public int getErrorCode() {
            return 9116;
        }
    }

    /**
     * 9117 covers value requests on a property whose access type does not allow reading.
     */
    class CMBTErrorPropertyNotReadable extends CMBTError {
        @Override
        public String description() {
            return "Can not request value for a property that is not readable";
        }

        @Override
        public int getErrorCode() {
            return 9117;
        }
    }

    /**
     * Pairs with updateWriteOnlyCharacteristic, whose target must have access type
     * CMAccessTypeWriteOnly.
     */
    class CMBTErrorPropertyMustBeWriteOnly extends CMBTError {
        @Override
        public String description() {
            return "This method can only be used with write only properties.";
        }

        @Override
        public int getErrorCode() {
            return 9118;
        }
    }

    /**
     * 9119 is for a missing update-info reply, which is separate from 9001, a missing config file.
     */
    class CMBTErrorServerDidNotReturnUpdateInfo extends CMBTError {
        @Override
        public String description() {
            return "Server failed to return update information";
        }

        @Override
        public int getErrorCode() {
            return 9119;
        }
    }

    /**
     * The three general errors that follow carry the failure detail in their message. Their
     * description only points the reader to that message.
     */
    class CMBTErrorGeneraRawWrite extends CMBTError {
        public CMBTErrorGeneraRawWrite(String message) {
            super(message);
        }
        @Override
        public String description() {
            return "Unexpected raw write error. Please read message for further details";
        }

        @Override
        public int getErrorCode() {
            return 9120;
        }
    }

    /**
     * Goes with requestData failures, where the detail is in the message.
     */
    class CMBTErrorGeneralRequestData extends CMBTError {
        public CMBTErrorGeneralRequestData(String message) {
            super(message);
        }
        @Override
        public String description() {
            return "Unexpected request error. Please read message for further details";
        }

        @Override
        public int getErrorCode() {
            return 9121;
        }
    }

    /**
     * Goes with notifyChangesOnRegister failures, where the detail is in the message.
     */
    class CMBTErrorGeneralNotifyChangesOnRegister extends CMBTError {
        public CMBTErrorGeneralNotifyChangesOnRegister(String message) {
            super(message);
        }
        @Override
        public String description() {
            return "Unexpected notify error. Please read message for further details";
        }

        @Override
        public int getErrorCode() {
            return 9122;
        }
    }

    class CMBTErrorPropertyNotWritable extends CMBTError {
        @Override
        public String description() {
            return "The property you are attempting to write is not writable";
        }

        @Override
        public int getErrorCode() {
            return 9123;
        }
    }

    /**
     * These are the statuses delivered to the listener passed to connect.
     */
    enum CMBTServiceStatus{
        CONNECTING,
        MODULE_FIRMWARE_UPDATE_INFO_REQUESTED,
        CONNECTED,
        WAITING_FOR_UPDATE_TO_COMPLETE,
        DISCONNECTED
    }

    /**
     * Returned by getDtcStatus and passed to DTC listeners. The scan does not begin until
     * startManualDtc is called, so IDLE is the state before that call.
     */
    enum CMBTDtcStatus {
        IDLE,
        /**
         * Trying to start a scan while it is in this state matches error 9012, "dtc already
         * running".
         */
        IN_PROGRESS,
        COMPLETE
    }

}
