package com.lantenor.kshow.message;

import android.bluetooth.BluetoothDevice;

/**
 * Asks the Bluetooth code to connect the device that the user chose.
 */
public class ConnectDeviceMsg {
    public BluetoothDevice device;

    public ConnectDeviceMsg(BluetoothDevice device) {
        this.device = device;
    }
}
