package cxro.met5.device.lsi.goniometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.SmarActMcsController;
import cxro.common.io.SmarActMcsComm;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * LsiGoniometer on the mcscontrol stand-in (stubs/mcscontrol.c): two rotary axes whose device
 * angles carry an MCS offset of 180 degrees.
 */
public class LsiGoniometerTest {

    @Test
    public void twoRotaryAxesCarryTheMcsOffset() throws Exception {
        SmarActMcsController stage = (SmarActMcsController) new LsiGoniometer("/test/goniometer",
                "network:127.0.0.1:5200").getStage();
        SmarActMcsComm comm = stage.getComm();
        assertArrayEquals(new String[] {"RotX", "RotY"}, stage.getAxesNames());
        assertEquals(1, comm.getSensorEnabled()); // no sensor power-save
        assertEquals(Result.OK, stage.initializeAxes().get());
        assertArrayEquals(new double[] {0, 0}, stage.getAxesPosition(), 1e-9);
        assertEquals(180000000, comm.getAngle(0));
        assertEquals(180000000, comm.getAngle(1));

        assertEquals(Result.OK, stage.moveAxesAbsolute(new double[] {10.0, -20.0}).get());
        assertArrayEquals(new double[] {10.0, -20.0}, stage.getAxesPosition(), 1e-4);
        assertEquals(180000000 + 572958, comm.getAngle(0), 1);
        assertEquals(180000000 - 1145916, comm.getAngle(1), 1);

        // a hold time of 60000 holds for good, which counts as ready but not stopped
        assertTrue(stage.getAxesIsReady());
        assertEquals(1 | 4 | 8, stage.getAxisStatus(1).getValue());
    }

    @Test
    public void anAxisWithASensorButNoReferenceIsCalibratedAgainWhileHolding() throws Exception {
        SmarActMcsController stage = (SmarActMcsController) new LsiGoniometer(
                "/test/goniometer/calibrate", "network:127.0.0.1:5201").getStage();
        stage.getMcsAxisParameters()[1].setHasReference(false);
        assertEquals(Result.OK, stage.initializeAxis(1).get(5, TimeUnit.SECONDS));
        assertEquals(Result.OK, stage.moveAxisAbsolute(1, 50.0).get());
        assertEquals(3, stage.getComm().getStatus(1)); // holding for good
        // the calibration ends the hold, so the polling for status 0 ends
        assertEquals(Result.OK, stage.initializeAxis(1).get(5, TimeUnit.SECONDS));
        assertEquals(0.0, stage.getAxisPosition(1), 1e-9);
    }
}
