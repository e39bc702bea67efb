// Replacement written for this project (stand-in for the EsptouchForAndroid library): a SmartConfig run.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setPackageBroadcast(boolean broadcast);

    void setEsptouchListener(IEsptouchListener listener);

    /** Blocking; never on the UI thread. expectCount <= 0: as many devices as join. */
    List<IEsptouchResult> executeForResults(int expectCount);

    void interrupt();
}
