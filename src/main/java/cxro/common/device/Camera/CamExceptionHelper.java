package cxro.common.device.Camera;

/**
 *	Unmarshalling of the CamException user exception from a reply.
 */
public abstract class CamExceptionHelper
{
	private static String  _id = "IDL:cxro/common/device/Camera/CamException:1.0";

	public static String id()
	{
		return _id;
	}

	/**
	 * The stream starts at the repository id, which is read and dropped before the message.
	 */
	public static CamException read(org.omg.CORBA.portable.InputStream istream)
	{
		istream.read_string();
		return new CamException(istream.read_string());
	}

}
