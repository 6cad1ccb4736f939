/*
 * Reads and writes a double[] as a CDR sequence: a long count, then that many doubles. type()
 * builds the matching TypeCode, an alias DoubleSeq of a sequence of double, once under the class
 * lock and keeps it. read and write share no state but must use the same order.
 */
package cxro.met5.device.mfdriftmonitor;

/**
 * Marshalling of the IDL sequence DoubleSeq as double[]: its length, then its elements.
 */
abstract public class DoubleSeqHelper
{
  private static String  _id = "IDL:cxro/met5/device/mfdriftmonitor/DoubleSeq:1.0";

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
      // Bound 0 makes the sequence unbounded.
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (DoubleSeqHelper.id (), "DoubleSeq", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static double[] read (org.omg.CORBA.portable.InputStream istream)
  {
    // The count read first sizes the array, so a count of 0 gives an empty array and reads no
    // elements.
    double value[] = new double[istream.read_long ()];
    istream.read_double_array (value, 0, value.length);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, double[] value)
  {
    ostream.write_long (value.length);
    ostream.write_double_array (value, 0, value.length);
  }

}
