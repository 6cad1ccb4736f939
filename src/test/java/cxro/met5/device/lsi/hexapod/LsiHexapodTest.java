/*
 * Exercises LsiHexapod's six-axis SmarActSmarPodController against smarpod servers on loopback
 * ports 5300 to 5304. stage() builds the controller under the preferences node
 * /test/hexapod/<name> and fails the test if none is returned; initialized() adds initializeAxes.
 * The tests cover moves in millimetres and milliradians, destinations that return at once,
 * stopping, device modes kept over reconnection, status bits, preferences and refused requests.
 */
package cxro.met5.device.lsi.hexapod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.SmarActSmarPodController;

import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * LsiHexapod on the smarpod stand-in (stubs/smarpod.c), whose travel is +-10 mm and +-10 degrees
 * and whose moves run at 10 mm/s. Each test has a hexapod of its own (a locator port of its own).
 */
public class LsiHexapodTest {

    private static SmarActSmarPodController stage(String name, int port) throws Exception {
        SmarActSmarPodController stage = (SmarActSmarPodController) new LsiHexapod(
                "/test/hexapod/" + name, "network:127.0.0.1:" + port).getStage();
        assertNotNull(stage);
        return stage;
    }

    private static SmarActSmarPodController initialized(String name, int port) throws Exception {
        SmarActSmarPodController stage = stage(name, port);
        assertEquals(Result.OK, stage.initializeAxes().get());
        return stage;
    }

    @Test
    public void initializesAndMovesAllSixAxesInMillimetresAndMilliradians() throws Exception {
        SmarActSmarPodController stage = stage("move", 5300);
        assertFalse(stage.getAxesIsInitialized());
        assertEquals(Result.OK, stage.initializeAxes().get());
        assertTrue(stage.getAxesIsInitialized());

        // Order follows getAxesNames: X, Y, Z in mm, then RotX, RotY, RotZ in mrad; 30 mrad is
        // about 1.7 degrees, inside the 10 degree travel.
        double[] pose = {1, -2, 0.5, 10, -20, 30};
        assertEquals(Result.OK, stage.moveAxesAbsolute(pose).get());
        assertArrayEquals(pose, stage.getAxesPosition(), 1e-9);
        // Relative moves add per axis, for example 1 + 0.5 = 1.5 and -2 + 0.5 = -1.5.
        assertEquals(Result.OK, stage.moveAxesRelative(new double[] {0.5, 0.5, 0.5, 1, 1, 1}).get());
        assertArrayEquals(new double[] {1.5, -1.5, 1, 11, -19, 31}, stage.getAxesPosition(), 1e-9);
        assertEquals(Result.OK, stage.moveAxisAbsolute(2, -3).get());
        assertArrayEquals(new double[] {1.5, -1.5, -3, 11, -19, 31}, stage.getAxesPosition(), 1e-9);
        // RotX goes from 11 to 11 - 11 = 0 mrad.
        assertEquals(Result.OK, stage.moveAxisRelative(3, -11).get());
        assertEquals(0, stage.getAxisPosition(3), 1e-9);
    }

    @Test
    public void setDestinationReturnsAtOnceAndStopHaltsARunningMove() throws Exception {
        SmarActSmarPodController stage = initialized("stop", 5301);
        // The call returns OK once the move has started, so the pose is read only after
        // getAxesIsBusy turns false.
        assertEquals(Result.OK, stage.setAxesDestination(new double[] {4, 0, 0, 0, 0, 0}));
        assertTrue(stage.getAxesIsMoving());
        while (stage.getAxesIsBusy()) {
            Thread.sleep(20);
        }
        assertEquals(4, stage.getAxisPosition(0), 1e-9);
        assertEquals(4, stage.getAxisDestination(0), 1e-9);

        // From 4 to -8 at 10 mm/s takes about 1.2 s, so after the 300 ms pause X is near 1 mm when
        // the stop comes.
        assertEquals(Result.OK, stage.setAxisDestination(0, -8));
        Thread.sleep(300);
        assertEquals(Result.OK, stage.stopAxesMove());
        assertFalse(stage.getAxesIsMoving());
        double stoppedAt = stage.getAxisPosition(0);
        // Loose bounds allow for timing: below 3.9 shows the move began, above -7.5 shows it was
        // halted well short of -8.
        assertTrue("stopped at " + stoppedAt, stoppedAt < 3.9 && stoppedAt > -7.5);
    }

    @Test
    public void holdTimePivotModeAndSensorPowersaveReadBackFromTheDevice() throws Exception {
        SmarActSmarPodController stage = stage("extras", 5302);
        assertEquals(500, stage.getHoldTime());
        stage.setHoldTime(1000);
        assertEquals(1000, stage.getHoldTime());

        assertFalse(stage.isPivotFixed());
        stage.setPivotFixed(true);
        assertTrue(stage.isPivotFixed());
        stage.setSensorPowersave(true);
        assertTrue(stage.isSensorPowersave());

        // a new connection pushes the kept modes back onto the device
        stage.disconnect();
        stage.connect();
        assertTrue(stage.isPivotFixed());
        assertTrue(stage.isSensorPowersave());
        stage.setSensorPowersave(false);
        assertFalse(stage.isSensorPowersave());
    }

    @Test
    public void enableStatusConfigurationAndConnection() throws Exception {
        SmarActSmarPodController stage = initialized("status", 5303);
        Thread.sleep(600); // past the 500 ms hold time
        // 15 is ready, stopped, enabled and initialized; the pause lets the hold end, since a
        // holding axis does not count as stopped.
        assertEquals(1 | 2 | 4 | 8, stage.getAxisStatus(0).getValue());
        assertArrayEquals(new byte[6], stage.getAxesSwitches());
        assertFalse(stage.getAxesIsAtLimit());
        // The test expects enableAxis(5) alone to make every axis ready again after disableAxes.
        assertEquals(Result.OK, stage.disableAxes());
        assertFalse(stage.getAxisIsReady(4));
        assertEquals(Result.DISABLED, stage.moveAxisAbsolute(0, 1).get());
        assertEquals(Result.OK, stage.enableAxis(5));
        assertTrue(stage.getAxesIsReady());

        assertArrayEquals(new String[] {"X", "Y", "Z", "RotX", "RotY", "RotZ"}, stage.getAxesNames());
        // The device node holds locator and model; each axis has a child node, here 0, holding its
        // offset.
        Preferences device = Preferences.systemRoot().node("/test/hexapod/status");
        assertEquals("network:127.0.0.1:5303", device.get("locator", null));
        assertEquals(LsiHexapod.getModel(), device.getInt("model", 0));
        // Setting X, now at 0, to 4 is expected to store offset -0.004 in the axis node.
        stage.setAxisPosition(0, 4);
        assertEquals(4, stage.getAxisPosition(0), 1e-9);
        assertEquals(-0.004, Preferences.systemRoot().node("/test/hexapod/status/0").getDouble("offset", 0), 1e-12);

        stage.disconnect();
        assertFalse(stage.isConnected());
        // ping after disconnect reconnects, and reset leaves the connection up.
        assertTrue(stage.ping());
        assertTrue(stage.isConnected());
        assertTrue(stage.reset());
        assertTrue(stage.isConnected());

        // interrupted during the pause after the close: closed all the same, interrupt kept
        Thread.currentThread().interrupt();
        stage.disconnect();
        // Thread.interrupted reads and clears the flag, so the interrupt does not reach later
        // tests.
        boolean interrupted = Thread.interrupted();
        assertFalse(stage.isConnected());
        assertTrue(interrupted);
    }

    @Test
    public void unreachablePosesUninitializedMovesAndSpeedAreRefused() throws Exception {
        SmarActSmarPodController stage = stage("refused", 5304);
        // A move before initializeAxes reports UNINITIALIZED through its Future rather than
        // throwing.
        assertEquals(Result.UNINITIALIZED, stage.moveAxisAbsolute(0, 1).get());
        assertEquals(Result.OK, stage.initializeAxes().get());
        // 11 mm is beyond the 10 mm travel; 180 mrad on RotZ is about 10.3 degrees, beyond 10
        // degrees.
        assertEquals(Result.UNREACHABLE, stage.moveAxesAbsolute(new double[] {11, 0, 0, 0, 0, 0}).get());
        assertEquals(Result.UNREACHABLE, stage.setAxisDestination(5, 180));
        // Refused requests leave the pose at all zeros.
        assertArrayEquals(new double[6], stage.getAxesPosition(), 1e-9);
        // This controller has no settable speed or acceleration, and both calls throw
        // UnsupportedOperationException.
        try {
            stage.setAxisSpeed(0, 1);
            fail("speed is not supported");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            stage.getAxesAcceleration();
            fail("acceleration is not supported");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
