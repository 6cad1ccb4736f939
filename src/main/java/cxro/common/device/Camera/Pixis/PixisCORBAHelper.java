/*
 * Converts between the PixisCORBA interface and CORBA's generic forms: Any values, object
 * references on streams, and typed stubs. read takes an object reference from a stream and passes
 * it to narrow, which returns it as is if it already implements PixisCORBA and otherwise wraps its
 * delegate in a new _PixisCORBAStub. insert and the holder both describe values with type(), which
 * is built from the repository id.
 */
package cxro.common.device.Camera.Pixis;

/** 
 *	Type code and other helper methods for IDL interface "PixisCORBA"
 */
public abstract class PixisCORBAHelper
{
	private static String  _id = "IDL:cxro/common/device/Camera/Pixis/PixisCORBA:1.0";

	public static void insert(org.omg.CORBA.Any a, PixisCORBA that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static PixisCORBA extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized so that concurrent first callers build the cached interface type code only
	 * once; later calls return the same instance.
	 */
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc(PixisCORBAHelper.id(), "PixisCORBA");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static PixisCORBA read(org.omg.CORBA.portable.InputStream istream)
	{
    return narrow(istream.read_Object(_PixisCORBAStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, PixisCORBA value)
	{
		ostream.write_Object((org.omg.CORBA.Object)value);
	}

	public static PixisCORBA narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof PixisCORBA)
			return (PixisCORBA)obj;
		else if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();

		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
		_PixisCORBAStub stub = new _PixisCORBAStub();
		stub._set_delegate(delegate);
		return stub;
	}

	/**
	 * Like narrow but without the _is_a check, so a reference of the wrong type is wrapped without
	 * complaint instead of raising BAD_PARAM.
	 */
	public static PixisCORBA unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof PixisCORBA)
			return (PixisCORBA)obj;

		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
		_PixisCORBAStub stub = new _PixisCORBAStub();
		stub._set_delegate(delegate);
		return stub;
	}

}
