/*
 * Reads and writes a short[] as a CDR sequence: a long count, then that many shorts. type() builds
 * the matching TypeCode, an alias ShortSeq of a sequence of short, once under the class lock and
 * keeps it. read and write share no state but must use the same order.
 */
package cxro.met5.device.mfdriftmonitor;

/**
 * Marshalling of the IDL sequence ShortSeq as short[]: its length, then its elements.
 */
abstract public class ShortSeqHelper
{
  private static String  _id = "IDL:cxro/met5/device/mfdriftmonitor/ShortSeq:1.0";

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_short);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (ShortSeqHelper.id (), "ShortSeq", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static short[] read (org.omg.CORBA.portable.InputStream istream)
  {
    // The count is sent as a long even though the elements are shorts.
    short value[] = new short[istream.read_long ()];
    istream.read_short_array (value, 0, value.length);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, short[] value)
  {
    ostream.write_long (value.length);
    ostream.write_short_array (value, 0, value.length);
  }

}
