package com.lantenor.kshow.message;

/**
 * One value that the measuring device notified, as text.
 */
public class AddTextMsg {
    public String text;

    public AddTextMsg(String text) {
        this.text = text;
    }
}
