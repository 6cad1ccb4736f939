package cxro.common.device.Camera;

import cxro.common.device.Camera.Pixis.PixisCORBA;
import cxro.common.device.Camera.Pixis.PixisCORBAHelper;

import java.io.IOException;

/**
 * CORBA implementation of PixisCamera.
 *
 */
public class PixisCorbaProxy implements PixisCamera {

    /** Name of the camera, used in messages. */
    private final String name;

    /** CORBA device interface reference. */
    private final PixisCORBA camera;

    /**
     * Constructor.
     * @param name camera name
     * @param service CORBA service
     */
    public PixisCorbaProxy(String name, org.omg.CORBA.Object service) {
        this.name = name;
        camera = PixisCORBAHelper.narrow(service);
    }

    /**
     * The server answers false when it could not initialize the camera; that is reported as an
     * IOException.
     */
    @Override
    public boolean initCamera(int index) throws IOException {
        if (!camera.initCamera(index)) {
            throw new IOException(name + ": camera " + index + " could not be initialized");
        }
        return true;
    }

    @Override
    public boolean uninitCamera() {
        return camera.uninitCamera();
    }

}
