/*
 * A runnable walkthrough that asserts nothing. With ShadowLog streamed to standard output, it sets
 * up AndroidHelper with BLE on and plays Unity's calls: set the game object, then open the device
 * list. It then plays the device's side: one scan result, a tap on it, a connection and one
 * notified value. The messages sent to Unity print in order.
 */
package com.lantenor.androidhelper;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, with Robolectric's shadows as the measuring device, and
 * prints what reaches Unity (I/Unity). Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        // Streaming the log makes each UnitySendMessage line visible as I/Unity output.
        ShadowLog.stream = System.out;
        AndroidHelper helper = Robolectric.buildActivity(AndroidHelper.class).setup().get();
        shadowOf(helper.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        helper.setBlueToothGameObject("Ruler");
        helper.openLiangChiBao();
        // Idles so that the device list is shown and registered before the scan result is posted.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice ruler = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(ruler, -40, null);
        ((ListView) helper.getFragmentManager().findFragmentByTag(helper.getString(R.string.connect_chicken_wing))
                .getView().findViewById(R.id.lv_devices)).performItemClick(null, 0, 0);
        shadowOf(ruler).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGatt gatt = shadowOf(ruler).getBluetoothGatts().get(0);
        // The reading only needs a value, because BleManager reads nothing else from the
        // characteristic.
        BluetoothGattCharacteristic reading = new BluetoothGattCharacteristic(null, 0, 0);
        reading.setValue("12.5");
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reading, reading.getValue());
        // This last idle delivers the queued main-thread events, so the connection state and the
        // 12.5 reading reach Unity before the run ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
