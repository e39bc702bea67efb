// Replacement written for this project (stand-in for the EsptouchForAndroid library): result callback.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
