/*
 * Carries a PixisCORBA reference as an out or inout argument: the public value field is filled by
 * _read and sent by _write through PixisCORBAHelper.
 */
package cxro.common.device.Camera.Pixis;

/** 
 *	Holder for CORBA interface "PixisCORBA"
 *
 *	@see PixisCORBA
 */
final public class PixisCORBAHolder implements org.omg.CORBA.portable.Streamable
{
	public PixisCORBA value = null;

	public PixisCORBAHolder() {}
	public PixisCORBAHolder(PixisCORBA initialValue)
	{
		value = initialValue;
	}

	public void _read(org.omg.CORBA.portable.InputStream input)
	{
		value = PixisCORBAHelper.read(input);
	}

	public void _write(org.omg.CORBA.portable.OutputStream output)
	{
		PixisCORBAHelper.write(output, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return PixisCORBAHelper.type();
	}

}
