/*
 * Pairs the HS and DMI integer arrays of one device sample. The constructor keeps the given arrays
 * without copying them and the getters return them directly, so any change to an array shows
 * through. The length getters throw NullPointerException if the array is null.
 */
package cxro.met5.device.mfdriftmonitor;

import java.util.logging.Logger;

/**
 * Holds sample data.
 * 
 */
public final class SampleData {
    
    private static final Logger logger = Logger.getLogger(SampleData.class.getName());
    
    /** HS sample. */
    private final int[] hsData;
    /** DMI sample. */
    private final int[] dmiData;
    
    public SampleData(final int[] hsData, final int[] dmiData) {
        this.hsData = hsData;
        this.dmiData = dmiData;
    }
    
    public int[] getHsData() { return hsData; }
    
    public int getHsDataLength() { return hsData.length; }
    
    public int[] getDmiData() { return dmiData; }
    
    public int getDmiDataLength() { return dmiData.length; }
    
}
