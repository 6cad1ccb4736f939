package cxro.met5.device.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cxro.common.device.motion.Result;
import cxro.common.device.motion.SmarActMcsController;
import cxro.common.device.motion.Stage;

import org.junit.Test;

/**
 * FmStage on the mcscontrol stand-in (stubs/mcscontrol.c): one rotary axis in mrad.
 */
public class FmStageTest {

    @Test
    public void rotaryAxisMovesInMilliradiansOnBothSidesOfZero() throws Exception {
        Stage stage = new FmStage("/test/fm", "network:127.0.0.1:5100").getStage();
        assertNotNull(stage);
        assertEquals(Result.OK, stage.initializeAxis(0).get());
        assertEquals(0.0, stage.getAxisPosition(0), 1e-9);

        assertEquals(Result.OK, stage.moveAxisAbsolute(0, 100.0).get());
        assertEquals(100.0, stage.getAxisPosition(0), 1e-4);
        // below zero the device angle is a revolution of -1 plus an angle within one revolution
        assertEquals(Result.OK, stage.moveAxisAbsolute(0, -100.0).get());
        assertEquals(-100.0, stage.getAxisPosition(0), 1e-4);
        assertEquals(-5729578, ((SmarActMcsController) stage).getComm().getAngle(0), 1);
        assertEquals(Result.OK, stage.moveAxisRelative(0, 7000.0).get());
        assertEquals(6900.0, stage.getAxisPosition(0), 1e-4);
    }
}
