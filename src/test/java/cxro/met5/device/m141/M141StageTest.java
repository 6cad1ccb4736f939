package cxro.met5.device.m141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.Stage;

import java.util.concurrent.Future;

import org.junit.Test;

/**
 * M141Stage on the mcscontrol stand-in (stubs/mcscontrol.c).
 */
public class M141StageTest {

    @Test
    public void initializesMovesAndReadsBackInMillimetres() throws Exception {
        Stage stage = new M141Stage("/test/m141/move", "network:127.0.0.1:5000").getStage();
        assertNotNull(stage);
        assertTrue(stage.isConnected());
        assertEquals("M141Stage", stage.getDeviceName());
        assertEquals(Result.OK, stage.initializeAxes().get());
        assertTrue(stage.getAxisIsInitialized(0));

        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 2.5).get());
        assertEquals(2.5, stage.getAxisPosition(0), 1e-6);
        assertEquals(Result.OK, stage.moveAxisRelative(0, -1.0).get());
        assertEquals(1.5, stage.getAxisPosition(0), 1e-6);
    }
}
