/*
 * Marshals the IOError exception as two strings, the repository id and then the message. type()
 * builds an exception TypeCode with one string member, message, once under the class lock and
 * keeps it. write puts the id ahead of the message, so read, which drops one string, lands on the
 * message.
 */
package cxro.met5.device.mfdriftmonitor;

/**
 * Marshalling of the IOError user exception.
 */
abstract public class IOErrorHelper
{
  private static String  _id = "IDL:cxro/met5/device/mfdriftmonitor/IOError:1.0";

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      org.omg.CORBA.StructMember[] _members = {
        new org.omg.CORBA.StructMember ("message", org.omg.CORBA.ORB.init ().create_string_tc (0), null)
      };
      __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (IOErrorHelper.id (), "IOError", _members);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  /**
   * The stream starts at the repository id, which is read and dropped before the message.
   */
  public static IOError read (org.omg.CORBA.portable.InputStream istream)
  {
    istream.read_string ();
    return new IOError (istream.read_string ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, IOError value)
  {
    ostream.write_string (id ());
    ostream.write_string (value.message);
  }

}
