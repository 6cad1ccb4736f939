/*
 * Exercises M141Stage's single linear axis on a SmarAct MCS controller at loopback ports 5000 to
 * 5006. stage() builds the stage under /test/m141/<name> and fails the test if none is returned;
 * initialized() adds initializeAxes. The numbers in these tests fit position = (raw - offset) /
 * scale with scale 1E06 and offset -50E6, so the raw limits of ±51E6 give a reachable range of -1
 * to 101 mm, both bounds excluded. The tests also cover stopping, status, preferences,
 * reconnection and a locator without the network: prefix.
 */
package cxro.met5.device.m141;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.SmarActMcsController;
import cxro.common.device.motion.StageController;

import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * M141Stage on the mcscontrol stand-in (stubs/mcscontrol.c): the SmarAct MCS controller's jobs on
 * a linear axis. Each test has a controller of its own (a locator port of its own).
 */
public class M141StageTest {

    private static StageController stage(String name, int port) throws Exception {
        StageController stage = (StageController) new M141Stage("/test/m141/" + name,
                "network:127.0.0.1:" + port).getStage();
        assertNotNull(stage);
        return stage;
    }

    private static StageController initialized(String name, int port) throws Exception {
        StageController stage = stage(name, port);
        assertEquals(Result.OK, stage.initializeAxes().get());
        return stage;
    }

    /**
     * Polls every 20 ms and returns at once if the axis is not moving.
     */
    private static void waitWhileMoving(StageController stage) throws Exception {
        while (stage.getAxisIsMoving(0)) {
            Thread.sleep(20);
        }
    }

    @Test
    public void initializesAndMovesInMillimetres() throws Exception {
        StageController stage = stage("move", 5000);
        assertTrue(stage.isConnected());
        assertEquals("M141Stage", stage.getDeviceName());
        assertEquals(Result.OK, stage.initializeAxes().get());
        assertTrue(stage.getAxisIsInitialized(0));
        // the reference is raw 0, which the offset of -50E6 nm puts at 50 mm
        assertEquals(50.0, stage.getAxisPosition(0), 1e-6);

        // 2.5 mm is raw 2.5E6 - 50E6 = -47.5E6, inside the limits.
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 2.5).get());
        assertEquals(2.5, stage.getAxisPosition(0), 1e-6);
        assertEquals(Result.OK, stage.moveAxisRelative(0, -1.0).get());
        assertEquals(1.5, stage.getAxisPosition(0), 1e-6);
        assertEquals(Result.OK, stage.moveAxesAbsolute(new double[] {3.0}).get());
        assertEquals(Result.OK, stage.moveAxesRelative(new double[] {0.5}).get());
        assertEquals(3.5, stage.getAxesPosition()[0], 1e-6);
    }

    @Test
    public void setDestinationReturnsAtOnceAndStopHaltsARunningMove() throws Exception {
        StageController stage = initialized("stop", 5001);
        // At 5 mm/s the 2 mm move lasts long enough to be seen moving right after
        // setAxisDestination returns.
        stage.setAxisSpeed(0, 5.0);
        assertEquals(Result.OK, stage.setAxisDestination(0, 52.0));
        assertTrue(stage.getAxisIsMoving(0));
        assertEquals(52.0, stage.getAxisDestination(0), 1e-6);
        waitWhileMoving(stage);
        assertEquals(52.0, stage.getAxisPosition(0), 1e-6);

        // The 10 mm move from 52 to 42 takes about 2 s at 5 mm/s; after 500 ms the axis is near
        // 49.5 mm, inside the bounds asserted below.
        Future<Result> move = stage.moveAxisAbsolute(0, 42.0);
        Thread.sleep(500);
        assertEquals(Result.OK, stage.stopAxisMove(0));
        // Stopping cancels the Future of the running move.
        assertTrue(move.isCancelled());
        assertFalse(stage.getAxisIsMoving(0));
        double stoppedAt = stage.getAxisPosition(0);
        assertTrue("stopped at " + stoppedAt, stoppedAt < 51.9 && stoppedAt > 42.5);
        // A further 200 ms with no change shows the axis halted rather than still slowing.
        Thread.sleep(200);
        assertEquals(stoppedAt, stage.getAxisPosition(0), 1e-6);
        // the stop flag stays set until the next move: a second stop does not reach the device
        assertEquals(Result.STOPPED, stage.abortAxisMove(0));
    }

    @Test
    public void speedAndAccelerationReadBackInUserUnits() throws Exception {
        StageController stage = stage("speed", 5002);
        // Both values come back as set, so the conversion to device units and back loses nothing
        // within 1e-9.
        stage.setAxisSpeed(0, 0.5);
        assertEquals(0.5, stage.getAxisSpeed(0), 1e-9);
        stage.setAxisAcceleration(0, 2.0);
        assertEquals(2.0, stage.getAxisAcceleration(0), 1e-9);
    }

    @Test
    public void enableDisableAndStatus() throws Exception {
        StageController stage = initialized("status", 5003);
        Thread.sleep(150); // past the 100 ms hold time of the reference search
        // 15 is ready, stopped, enabled and initialized.
        assertEquals(1 | 2 | 4 | 8, stage.getAxisStatus(0).getValue());
        assertTrue(stage.getAxisIsReady(0));
        assertFalse(stage.getAxisIsBusy(0));
        assertFalse(stage.getAxisIsAtLimit(0));
        assertEquals(0, stage.getAxisSwitches(0));
        // 100.5 mm is raw 50.5E6, inside the limits; 101 mm would be raw 51E6, on the excluded
        // bound.
        assertTrue(stage.getAxisIsReachable(0, 100.5));
        assertFalse(stage.getAxisIsReachable(0, 101.0)); // the raw limits, +-51E6, are exclusive

        // A disabled axis counts as busy and drops the enabled bit, 1 | 2 | 8 = 11, and moves give
        // DISABLED until enableAxes.
        assertEquals(Result.OK, stage.disableAxis(0));
        assertFalse(stage.getAxisIsEnabled(0));
        assertTrue(stage.getAxisIsBusy(0));
        assertEquals(1 | 2 | 8, stage.getAxisStatus(0).getValue());
        assertEquals(Result.DISABLED, stage.moveAxisAbsolute(0, 0.5).get());
        assertEquals(Result.OK, stage.enableAxes());
        assertTrue(stage.getAxesIsEnabled());
    }

    @Test
    public void configurationIsKeptInPreferences() throws Exception {
        SmarActMcsController stage = (SmarActMcsController) initialized("prefs", 5004);
        // Each axis keeps its name, scale, linear flag and offset in a child node named by its
        // index.
        Preferences axis = Preferences.systemRoot().node("/test/m141/prefs/0");
        assertEquals("LinX", axis.get("name", null));
        assertEquals(1E06, axis.getDouble("scale", 0), 0);
        assertTrue(axis.getBoolean("linear", false));

        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 50.25).get());
        stage.setAxisPosition(0, 10.0);
        assertEquals(10.0, stage.getAxisPosition(0), 1e-6);
        // At 50.25 mm raw is 0.25E06, and calling that 10 mm makes offset = 0.25E06 - 10 * 1E06 =
        // -9.75E06.
        assertEquals(0.25E06 - 10E06, axis.getDouble("offset", 0), 1e-3);

        // Editing the node and calling loadConfigs shows the stage reads its configuration from
        // preferences; saveConfigs writes the restored name back.
        axis.put("name", "Renamed");
        axis.putDouble("scale", 2E06);
        stage.loadConfigs();
        assertEquals("Renamed", stage.getAxisName(0));
        assertEquals(2E06, stage.getAxisScale(0), 0);
        stage.setAxisName(0, "LinX");
        stage.saveConfigs();
        assertEquals("LinX", axis.get("name", null));
    }

    @Test
    public void connectDisconnectPingAndReset() throws Exception {
        StageController stage = stage("connection", 5005);
        assertTrue(stage.isConnected());
        stage.disconnect();
        assertFalse(stage.isConnected());
        // ping after disconnect reconnects, and reset leaves the connection up.
        assertTrue(stage.ping()); // reconnects
        assertTrue(stage.isConnected());
        assertTrue(stage.reset());
        assertTrue(stage.isConnected());
        assertTrue(stage.ping());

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
    public void movesBeyondTheRawLimitsOrBeforeInitializeAreRefused() throws Exception {
        StageController stage = stage("refused", 5006);
        assertFalse(stage.getAxisIsInitialized(0));
        // Both the move and setAxisDestination are refused before initialization.
        assertEquals(Result.UNINITIALIZED, stage.moveAxisAbsolute(0, 0.5).get());
        assertEquals(Result.UNINITIALIZED, stage.setAxisDestination(0, 0.5));

        assertEquals(Result.OK, stage.initializeAxes().get());
        // 101.5 mm is raw 51.5E6, and 50 - 51.5 = -1.5 mm is raw -51.5E6, both outside the limits;
        // -1.5 mm by setAxisDestination is refused the same way.
        assertEquals(Result.UNREACHABLE, stage.moveAxisAbsolute(0, 101.5).get());
        assertEquals(Result.UNREACHABLE, stage.moveAxisRelative(0, -51.5).get());
        assertEquals(Result.UNREACHABLE, stage.setAxisDestination(0, -1.5));
        // No refused request moved the axis from its reference position.
        assertEquals(50.0, stage.getAxisPosition(0), 1e-6);
    }

    @Test
    public void aMalformedLocatorGivesNoStage() {
        // Without the network: prefix the locator is not accepted, and getStage returns null
        // instead of throwing.
        assertNull(new M141Stage("/test/m141/malformed", "127.0.0.1:5000").getStage());
    }
}
