// Replacement written for this project (stand-in for the BluFi library): the device's Wi-Fi status after configure.
package blufi.espressif.response;

public class BlufiStatusResponse {
    private final int opMode;
    private final String staSSID;
    private final boolean staConnected;

    public BlufiStatusResponse(int opMode, String staSSID, boolean staConnected) {
        this.opMode = opMode;
        this.staSSID = staSSID;
        this.staConnected = staConnected;
    }

    public String generateValidInfo() {
        return "OpMode: " + opMode + "\nStation connected: " + staConnected + "\nStation SSID: " + staSSID;
    }
}
