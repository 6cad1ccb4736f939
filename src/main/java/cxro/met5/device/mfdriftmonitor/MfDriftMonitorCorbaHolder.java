/*
 * CORBA holder for a MfDriftMonitorCorba reference in out or inout parameters. Marshalling and the
 * type code are delegated to MfDriftMonitorCorbaHelper.
 */
package cxro.met5.device.mfdriftmonitor;

final public class MfDriftMonitorCorbaHolder implements org.omg.CORBA.portable.Streamable
{
  public MfDriftMonitorCorba value = null;

  public MfDriftMonitorCorbaHolder ()
  {
  }

  public MfDriftMonitorCorbaHolder (MfDriftMonitorCorba initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = MfDriftMonitorCorbaHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    MfDriftMonitorCorbaHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return MfDriftMonitorCorbaHelper.type ();
  }

}
