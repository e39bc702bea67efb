// Replacement written for this project: posts Wi-Fi credentials to the stand-in server's device/provision, which plays the device.
package com.espressif.iot.esptouch.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ProvisionServer {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private ProvisionServer() {
    }

    /** POST device/provision on the server the app's settings (server_host, server_http_port) name. */
    public static Call newCall(Context context, Map<String, Object> body) {
        String url = "http://" + setting(context, "server_host") + ":" + setting(context, "server_http_port")
                + "/device/provision";
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(new Gson().toJson(body), JSON)).build();
        return CLIENT.newCall(request);
    }

    /** Runs the call; the macAddr of every device that joined, empty when the server refuses. */
    public static List<String> execute(Call call) throws IOException {
        List<String> macs = new ArrayList<>();
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return macs;
            }
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!reply.has("code") || reply.get("code").getAsInt() != 200 || !reply.has("data")
                    || !reply.get("data").isJsonArray()) {
                return macs;
            }
            for (JsonElement device : reply.getAsJsonArray("data")) {
                macs.add(device.getAsJsonObject().get("macAddr").getAsString());
            }
        } catch (RuntimeException e) { // not the JSON expected
            macs.clear();
        }
        return macs;
    }

    public static InetAddress address(Context context) throws IOException {
        return InetAddress.getByName(setting(context, "server_host"));
    }

    private static String setting(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
