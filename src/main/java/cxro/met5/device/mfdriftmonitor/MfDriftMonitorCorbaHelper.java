/*
 * Static CORBA helper for MfDriftMonitorCorba object references. It handles insertion into and
 * extraction from Any, marshalling through streams, and narrowing a generic reference to the typed
 * interface. Both read and narrow end up with a _MfDriftMonitorCorbaStub that wraps the delegate
 * of the incoming object. The interface TypeCode is built once and cached.
 */
package cxro.met5.device.mfdriftmonitor;

abstract public class MfDriftMonitorCorbaHelper
{
  private static String  _id = "IDL:cxro/met5/device/mfdriftmonitor/MfDriftMonitorCorba:1.0";

  public static void insert (org.omg.CORBA.Any a, MfDriftMonitorCorba that)
  {
    // The value is written to a fresh stream and then read back into the Any, so the Any holds its
    // own copy tagged with this interface's TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static MfDriftMonitorCorba extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // Built lazily on first use with a default ORB. The synchronized modifier keeps two threads
    // from both creating it.
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (MfDriftMonitorCorbaHelper.id (), "MfDriftMonitorCorba");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static MfDriftMonitorCorba read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_MfDriftMonitorCorbaStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, MfDriftMonitorCorba value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static MfDriftMonitorCorba narrow (org.omg.CORBA.Object obj)
  {
    // Null gives null, and an object already of this type is returned as is. Otherwise _is_a asks
    // the remote side whether it implements the id; if it does not, BAD_PARAM is thrown, and if it
    // does, a new stub shares the object's delegate.
    if (obj == null)
      return null;
    else if (obj instanceof MfDriftMonitorCorba)
      return (MfDriftMonitorCorba)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _MfDriftMonitorCorbaStub stub = new _MfDriftMonitorCorbaStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same as narrow but skips the _is_a check. A reference of the wrong type is only detected when
   * an operation is invoked.
   */
  public static MfDriftMonitorCorba unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof MfDriftMonitorCorba)
      return (MfDriftMonitorCorba)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _MfDriftMonitorCorbaStub stub = new _MfDriftMonitorCorbaStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
