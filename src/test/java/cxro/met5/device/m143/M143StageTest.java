package cxro.met5.device.m143;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.StageController;

import org.junit.Test;

import stubs.GalilStandIn;

public class M143StageTest {

    @Test
    public void initializesOnTheReverseLimitAndMoves() throws Exception {
        try (GalilStandIn galil = new GalilStandIn(0)) {
            StageController stage = (StageController) new M143Stage("/test/m143/move", "127.0.0.1:" + galil.getPort()).getStage();
            assertNotNull(stage);
            assertEquals(1.27, stage.getAxisSpeed(0), 1e-4);
            assertEquals(6.35, stage.getAxisAcceleration(0), 1e-4);
            long t = System.currentTimeMillis();
            assertEquals(Result.OK, stage.initializeAxes().get());
            System.out.println("init ms " + (System.currentTimeMillis() - t));
            assertTrue(stage.getAxisIsInitialized(0));
            assertEquals(0.0, stage.getAxisPosition(0), 1e-4);
            assertEquals(Result.OK, stage.moveAxisAbsolute(0, 1.0).get());
            assertEquals(1.0, stage.getAxisPosition(0), 1e-4);
        }
    }
}
