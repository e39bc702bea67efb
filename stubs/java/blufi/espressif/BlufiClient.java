// Replacement written for this project (stand-in for the BluFi library): the platform drives the GATT link, the stand-in server plays the device.
package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.espressif.iot.esptouch.util.ProvisionServer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiStatusResponse;

public class BlufiClient {
    private static final UUID SERVICE_UUID = UUID.fromString("7d3a0001-4c1e-4b5a-9f00-6a2c5e1b0001");
    private static final UUID WRITE_UUID = UUID.fromString("7d3a0002-4c1e-4b5a-9f00-6a2c5e1b0001");
    private static final UUID NOTIFY_UUID = UUID.fromString("7d3a0003-4c1e-4b5a-9f00-6a2c5e1b0001");
    private static final int STATUS_DEVICE_FAILED = 1;
    private static final int CODE_NO_GATT = -1;
    // The status a device's BLE drop reports after it has joined the Wi-Fi.
    private static final int GATT_CONN_TERMINATE_PEER = 19;

    private final Context context;
    private final BluetoothDevice device;
    private BluetoothGattCallback gattCallback;
    private BlufiCallback blufiCallback;
    private long gattWriteTimeout;
    private volatile BluetoothGatt gatt;
    private volatile boolean stateReported;
    private volatile boolean closed;

    public BlufiClient(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        gattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        blufiCallback = callback;
    }

    /** Time allowed for handing the parameters over (here: the provision request). */
    public void setGattWriteTimeout(long timeout) {
        gattWriteTimeout = timeout;
    }

    // Nothing is split into BLE packets in the stand-in.
    public void setPostPackageLengthLimit(int lengthLimit) {
    }

    public void connect() {
        final BluetoothGatt g = device.connectGatt(context, false, new GattForward());
        gatt = g;
        new Thread(() -> {
            if (g == null) {
                blufiCallback.onError(this, CODE_NO_GATT);
                return;
            }
            if (!stateReported) {
                // Unlike the BluFi library, which only passes on connection events the platform
                // reports, the stub reports a connection to the app itself when the platform has
                // not done so.
                gattCallback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
            // The service and its two characteristics are built here with fixed UUIDs, instead of
            // being found through service discovery on the device as the library does.
            BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(WRITE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(NOTIFY_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(writeChar);
            service.addCharacteristic(notifyChar);
            blufiCallback.onGattPrepared(this, g, service, writeChar, notifyChar);
        }).start();
    }

    /** Hands SSID and password to the stand-in server, then plays the device leaving the BLE link. */
    public void configure(BlufiConfigureParams params) {
        new Thread(() -> {
            String ssid = params.getStaSSIDBytes() == null ? "" : new String(params.getStaSSIDBytes(), StandardCharsets.UTF_8);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("ssid", ssid);
            body.put("password", params.getStaPassword() == null ? "" : params.getStaPassword());
            body.put("name", device.getName());
            boolean joined;
            try {
                okhttp3.Call call = ProvisionServer.newCall(context, body);
                if (gattWriteTimeout > 0) {
                    call.timeout().timeout(gattWriteTimeout, TimeUnit.MILLISECONDS);
                }
                joined = !ProvisionServer.execute(call).isEmpty();
            } catch (InterruptedIOException e) {
                if (!closed) {
                    blufiCallback.onError(this, BlufiCallback.CODE_GATT_WRITE_TIMEOUT);
                }
                return;
            } catch (IOException e) {
                joined = false;
            }
            if (closed) {
                return;
            }
            blufiCallback.onPostConfigureParams(this, BlufiCallback.STATUS_SUCCESS);
            blufiCallback.onDeviceStatusResponse(this,
                    joined ? BlufiCallback.STATUS_SUCCESS : STATUS_DEVICE_FAILED,
                    new BlufiStatusResponse(params.getOpMode(), ssid, joined));
            // The stub raises this disconnect itself, right after the status report, instead of
            // waiting for the platform link to drop.
            gattCallback.onConnectionStateChange(gatt, GATT_CONN_TERMINATE_PEER, BluetoothProfile.STATE_DISCONNECTED);
        }).start();
    }

    public void close() {
        closed = true;
        if (gatt != null) {
            gatt.close();
        }
    }

    /** Hands the platform's GATT events that the app handles on to the app's callback. */
    private class GattForward extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            stateReported = true;
            gattCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            gattCallback.onMtuChanged(g, mtu, status);
        }
    }
}
