/*
 * CORBA holder that carries a double[] sequence for out or inout parameters. Reading, writing and
 * the type code are all delegated to DoubleSeqHelper.
 */
package cxro.met5.device.mfdriftmonitor;

final public class DoubleSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public double value[] = null;

  public DoubleSeqHolder ()
  {
  }

  public DoubleSeqHolder (double[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = DoubleSeqHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    DoubleSeqHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return DoubleSeqHelper.type ();
  }

}
