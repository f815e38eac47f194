/*
 * Finds and talks to the measuring device over Bluetooth LE, and reports everything through the
 * default EventBus rather than through return values. scan checks for BLE support and an enabled
 * adapter, shows a toast and stops if either is missing, and otherwise starts a scan whose
 * callback posts each BluetoothDevice it finds. connect stops that scan and opens a GATT
 * connection. The shared GATT callback then posts the connection state, discovers services, turns
 * on notifications for each notifying characteristic and posts every notified value as text.
 */
package com.lantenor.kshow.measure;

import android.bluetooth.*;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lantenor.androidhelper.R;
import com.lantenor.kshow.message.AddTextMsg;
import com.lantenor.kshow.message.BleConnectStateMsg;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * Bluetooth LE side of the measuring device. Each device the scan finds is posted on EventBus as
 * it is; the connection posts BleConnectStateMsg and each notified value as AddTextMsg.
 */
public class BleManager {
    // Client Characteristic Configuration descriptor, which turns notifications on.
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Context mContext;
    /**
     * Null on hardware without Bluetooth, which scan checks before using it.
     */
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Posts the device object with no filtering, so subscribers see every advertisement, repeats
     * of one device included; DeviceListDlgFrag drops the duplicates.
     */
    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            EventBus.getDefault().post(device);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The state is posted before discovery starts. A disconnect closes the GATT, so
            // reconnecting needs a new connect call.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                EventBus.getDefault().post(new BleConnectStateMsg(true));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                EventBus.getDefault().post(new BleConnectStateMsg(false));
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // setCharacteristicNotification only switches notifications on locally; the
                    // device sends them once its Client Characteristic Configuration descriptor
                    // holds ENABLE_NOTIFICATION_VALUE. A characteristic without that descriptor
                    // gets only the local switch.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Reads the whole value from offset 0 as a string, so the bytes of "12.5" post
            // AddTextMsg with "12.5".
            EventBus.getDefault().post(new AddTextMsg(characteristic.getStringValue(0)));
        }
    };

    public BleManager(Context context) {
        mContext = context;
    }

    public void scan() {
        if (mAdapter == null || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.not_support_ble, Toast.LENGTH_SHORT).show();
        } else if (!mAdapter.isEnabled()) {
            Toast.makeText(mContext, R.string.bluetooth_not_enable, Toast.LENGTH_SHORT).show();
        } else {
            mAdapter.startLeScan(mScanCallback);
        }
    }

    public void connect(BluetoothDevice device) {
        // Stops the scan with the same callback object it was started with, which ends a scan
        // begun by scan().
        mAdapter.stopLeScan(mScanCallback);
        device.connectGatt(mContext, false, mGattCallback);
    }
}
