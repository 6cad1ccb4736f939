/*
 * Checks that Diag142Stage connects over TCP to a GalilStandIn server on the loopback address,
 * then finds axis 0 enabled, initializes it to position 0 and moves it to 0.5 mm.
 */
package cxro.met5.device.diag142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.Stage;

import org.junit.Test;

import stubs.GalilStandIn;

/**
 * Diag142Stage on the Galil controller stand-in (stubs/java/stubs/GalilStandIn.java).
 */
public class Diag142StageTest {

    @Test
    public void connectsInitializesAndMovesInMillimetres() throws Exception {
        // Port 0 lets the system choose a free port, read back with getPort to build the locator;
        // try-with-resources closes the server after the stage disconnects.
        try (GalilStandIn galil = new GalilStandIn(0)) {
            Diag142Stage diag142 = new Diag142Stage("/test/diag142", "127.0.0.1:" + galil.getPort());
            Stage stage = diag142.getStage();
            assertNotNull(stage);
            assertTrue(stage.getAxisIsEnabled(0));
            assertEquals(Result.OK, stage.initializeAxis(0).get());
            assertEquals(0.0, stage.getAxisPosition(0), 1e-4);
            assertEquals(Result.OK, stage.moveAxisAbsolute(0, 0.5).get());
            assertEquals(0.5, stage.getAxisPosition(0), 1e-4);
            diag142.disconnect();
        }
    }
}
