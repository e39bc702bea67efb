// Replacement written for this project (stand-in for the EsptouchForAndroid library): one SmartConfig result.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isCancelled();

    boolean isSuc();

    /** The device's MAC, 12 lowercase hex digits. */
    String getBssid();

    InetAddress getInetAddress();
}
