package com.lantenor.kshow.message;

/**
 * The measuring device connected (true) or dropped (false).
 */
public class BleConnectStateMsg {
    public boolean isConnected;

    public BleConnectStateMsg(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
