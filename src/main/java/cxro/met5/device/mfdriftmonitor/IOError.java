/*
 * CORBA user exception carrying a message. Each constructor takes its id from IOErrorHelper, and
 * the two-argument form appends the reason after two spaces.
 */
package cxro.met5.device.mfdriftmonitor;

final public class IOError extends org.omg.CORBA.UserException
{
  public String message = null;

  public IOError ()
  {
    super(IOErrorHelper.id());
  }

  public IOError (String _message)
  {
    super(IOErrorHelper.id());
    message = _message;
  }

  public IOError (String _reason, String _message)
  {
    super(IOErrorHelper.id() + "  " + _reason);
    message = _message;
  }

}
