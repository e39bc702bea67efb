// Replacement written for this project (stand-in for the EsptouchForAndroid library): hands SSID and password to the stand-in server, which plays the devices.
package com.espressif.iot.esptouch;

import android.content.Context;

import com.espressif.iot.esptouch.util.ProvisionServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class EsptouchTask implements IEsptouchTask {
    private final byte[] apSsid;
    private final byte[] apBssid;
    private final byte[] apPassword;
    private final Context context;
    private IEsptouchListener listener;
    private Call call;
    private boolean interrupted;

    public EsptouchTask(byte[] apSsid, byte[] apBssid, byte[] apPassword, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
        this.context = context;
    }

    // No UDP packets are sent in the stand-in, so broadcast or multicast makes no difference.
    @Override
    public void setPackageBroadcast(boolean broadcast) {
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ssid", text(apSsid));
        body.put("bssid", bssid(apBssid));
        body.put("password", text(apPassword));
        body.put("count", expectCount);
        List<String> macs;
        InetAddress address;
        synchronized (this) {
            if (interrupted) {
                return cancelled();
            }
            call = ProvisionServer.newCall(context, body);
        }
        try {
            macs = ProvisionServer.execute(call);
            // Every result gets the address of the configured server host, whereas the library
            // reports the IP address of each device that joined.
            address = ProvisionServer.address(context);
        } catch (IOException e) {
            macs = Collections.emptyList();
            address = null;
        }
        synchronized (this) {
            if (interrupted) {
                return cancelled();
            }
        }
        List<IEsptouchResult> results = new ArrayList<>();
        for (String mac : macs) {
            Result result = new Result(true, false, mac, address);
            results.add(result);
            // The listener fires only after the server has replied, once per device and on the
            // thread that called executeForResults, whereas the library calls it as each device
            // answers during the run.
            if (listener != null) {
                listener.onEsptouchResultAdded(result);
            }
        }
        if (results.isEmpty()) {
            results.add(new Result(false, false, null, null));
        }
        return results;
    }

    @Override
    public synchronized void interrupt() {
        interrupted = true;
        if (call != null) {
            call.cancel();
        }
    }

    private static List<IEsptouchResult> cancelled() {
        List<IEsptouchResult> results = new ArrayList<>();
        results.add(new Result(false, true, null, null));
        return results;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Six bytes to "aa:bb:cc:dd:ee:ff". */
    private static String bssid(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress inetAddress;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress inetAddress) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.inetAddress = inetAddress;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return inetAddress;
        }
    }
}
