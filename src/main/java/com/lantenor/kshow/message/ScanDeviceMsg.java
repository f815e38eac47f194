package com.lantenor.kshow.message;

/**
 * Asks the Bluetooth code to start a scan for the measuring device.
 */
public class ScanDeviceMsg {
}
