/*
 * Carries a short sequence as a CORBA out-parameter: the caller passes an empty holder and the
 * stub stores the decoded array in value, which stays null until then. _read, _write and _type
 * hand marshalling and type information to ShortSeqHelper.
 */
package cxro.met5.device.mfdriftmonitor;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Helper class : a CORBA 'Streamable' class for sequences of shorts.
 *
 */
public final class ShortSeqHolder implements Streamable {
    
    /** Sequence value. */
    public short value[] = null;
    
    public ShortSeqHolder() {
    }
    
    public ShortSeqHolder(short[] initialValue) {
        value = initialValue;
    }
    
    @Override
    public void _read(InputStream in) {
        value = ShortSeqHelper.read(in);
    }
    
    @Override
    public void _write(OutputStream out) {
        ShortSeqHelper.write(out, value);
    }
    
    @Override
    public TypeCode _type() {
        return ShortSeqHelper.type();
    }
    
}
