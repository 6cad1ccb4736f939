/*
 * Runs LsiCamera against a CameraStandIn server reached by a corbaloc IIOP locator. One test
 * checks that getLsiCamera initializes the server's camera and disconnect uninitializes it; the
 * other checks that a server with no camera gives null and is never initialized.
 */
package cxro.met5.device.lsi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.CameraStandIn;

/**
 * LsiCamera on the camera server stand-in (stubs/java/stubs/CameraStandIn.java).
 */
public class LsiCameraTest {

    private static String locator(CameraStandIn server) {
        // The object key LsiCamera follows the host and the server's port.
        return "corbaloc:iiop:127.0.0.1:" + server.getPort() + "/LsiCamera";
    }

    @Test
    public void getLsiCameraInitializesTheCameraAndDisconnectUninitializesIt() throws Exception {
        // The second argument is 1 here and 0 in the test where the server has no camera.
        try (CameraStandIn server = new CameraStandIn(0, 1)) {
            LsiCamera lsiCamera = new LsiCamera("/test/lsicamera", locator(server));
            assertNotNull(lsiCamera.getLsiCamera());
            assertTrue(server.isInitialized());
            lsiCamera.disconnect();
            assertFalse(server.isInitialized());
        }
    }

    @Test
    public void getLsiCameraIsNullWhenTheServerHasNoCamera() throws Exception {
        try (CameraStandIn server = new CameraStandIn(0, 0)) {
            assertNull(new LsiCamera("/test/lsicamera", locator(server)).getLsiCamera());
            assertFalse(server.isInitialized());
        }
    }
}
