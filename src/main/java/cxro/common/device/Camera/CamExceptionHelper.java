package cxro.common.device.Camera;

/**
 *	Marshalling of the CamException user exception.
 */
public abstract class CamExceptionHelper
{
	private static String  _id = "IDL:cxro/common/device/Camera/CamException:1.0";

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			org.omg.CORBA.StructMember[] _members = {
				new org.omg.CORBA.StructMember("message", org.omg.CORBA.ORB.init().create_string_tc(0), null)
			};
			__typeCode = org.omg.CORBA.ORB.init().create_exception_tc(CamExceptionHelper.id(), "CamException", _members);
		}
		return __typeCode;
	}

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

	public static void write(org.omg.CORBA.portable.OutputStream ostream, CamException value)
	{
		ostream.write_string(id());
		ostream.write_string(value.message);
	}

}
