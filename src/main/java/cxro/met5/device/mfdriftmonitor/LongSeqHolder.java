/*
 * CORBA holder for an int[] sequence. It is used as the out parameter for sample data in
 * getSampleData and getSampleDataAvg, with marshalling done by LongSeqHelper.
 */
package cxro.met5.device.mfdriftmonitor;

final public class LongSeqHolder implements org.omg.CORBA.portable.Streamable
{
  public int value[] = null;

  public LongSeqHolder ()
  {
  }

  public LongSeqHolder (int[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = LongSeqHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    LongSeqHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return LongSeqHelper.type ();
  }

}
