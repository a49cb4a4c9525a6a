/*
 * Stand-in for the licence server that the photo input screens connect to before they open the
 * camera (AppState.connector, checked with AppState.licensed). That server cannot be had here, and
 * a licence-server stand-in always refuses: connect() never yields a connection, so the camera
 * stays behind the licence check.
 */
package app.license;

public class LicenseConnector {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = false;
    }
}
