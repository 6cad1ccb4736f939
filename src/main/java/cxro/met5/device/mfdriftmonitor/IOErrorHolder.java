/*
 * CORBA holder that lets an IOError travel as an out or inout value. Marshalling and the type code
 * go through IOErrorHelper.
 */
package cxro.met5.device.mfdriftmonitor;

final public class IOErrorHolder implements org.omg.CORBA.portable.Streamable
{
  public IOError value = null;

  public IOErrorHolder ()
  {
  }

  public IOErrorHolder (IOError initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = IOErrorHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    IOErrorHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return IOErrorHelper.type ();
  }

}
