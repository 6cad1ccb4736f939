package cxro.met5.device.mfdriftmonitor;

/**
 * Holds drift data.
 * 
 */
public final class DriftData {
    
    /** Drift data as the device reports it. */
    private short[] data;
    
    /**
     * The array is kept by reference, not copied.
     */
    public void setData(final short[] data) { this.data = data; }
    
    public short[] getData() { return data; }
    
}
