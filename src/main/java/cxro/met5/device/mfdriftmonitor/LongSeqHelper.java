/*
 * Reads and writes an int[] as a CDR sequence: a long count, then that many 32-bit longs. type()
 * builds the matching TypeCode, an alias LongSeq of a sequence of long, once under the class lock
 * and keeps it. read and write share no state but must use the same order.
 */
package cxro.met5.device.mfdriftmonitor;

/**
 * Marshalling of the IDL sequence LongSeq as int[]: its length, then its elements.
 */
abstract public class LongSeqHelper
{
  private static String  _id = "IDL:cxro/met5/device/mfdriftmonitor/LongSeq:1.0";

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (LongSeqHelper.id (), "LongSeq", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static int[] read (org.omg.CORBA.portable.InputStream istream)
  {
    // IDL long is 32 bits, so each element fits an int; a count of 0 gives an empty array.
    int value[] = new int[istream.read_long ()];
    istream.read_long_array (value, 0, value.length);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, int[] value)
  {
    ostream.write_long (value.length);
    ostream.write_long_array (value, 0, value.length);
  }

}
