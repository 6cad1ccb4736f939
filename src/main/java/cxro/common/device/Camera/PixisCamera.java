package cxro.common.device.Camera;

import java.io.IOException;

/**
 * A Pixis camera as its clients see it.
 */
public interface PixisCamera {

    /**
     * Initializes the camera of that index.
     * @return true once the camera is initialized.
     * @throws IOException if the camera could not be initialized.
     */
    public boolean initCamera(int index) throws IOException;

    /**
     * @return true if the camera was uninitialized.
     */
    public boolean uninitCamera();

}
