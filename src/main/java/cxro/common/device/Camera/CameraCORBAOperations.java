package cxro.common.device.Camera;

/** 
 *	Operations for IDL interface CameraCORBA, common to every camera server.
 */
public interface CameraCORBAOperations
{
	/**
	 * Opens and initializes the camera of that index; false if the server could not.
	 */
	boolean initCamera(int index);

	boolean uninitCamera();

} // interface CameraCORBAOperations
