package cxro.common.device.Camera;

/**
 * CORBA user exception raised by the camera getters.
 */
final public class CamException extends org.omg.CORBA.UserException
{
	public String message = null;

	public CamException(String _message)
	{
		super(CamExceptionHelper.id());
		message = _message;
	}

}
