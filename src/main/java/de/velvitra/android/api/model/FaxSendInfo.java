/*
 * Sender and recipient strings, set together by the constructor.
 */
package de.velvitra.android.api.model;

public class FaxSendInfo {
    public String from;
    public String to;

    public FaxSendInfo(String from, String to) {
        this.from = from;
        this.to = to;
    }
}
