package cxro.met5.device.mfdriftmonitor;

import java.io.IOException;

/**
 * Drift monitor: height sensors (HS) and a displacement measuring interferometer (DMI) sampled
 * together. Every call reports a device failure as IOException.
 */
public interface MfDriftMonitorI {

    public String getDeviceName() throws IOException;

    public boolean connect() throws IOException;

    public void disconnect() throws IOException;

    public boolean isConnected() throws IOException;

    public boolean ping() throws IOException;

    public boolean reset() throws IOException;

    public void monitorStart() throws IOException;

    public void monitorStop() throws IOException;

    public boolean isMonitoring() throws IOException;

    public DriftData getDriftData() throws IOException;

    public SampleData getSampleData() throws IOException;

    /**
     * One sample that is the mean of nSamples samples.
     */
    public SampleData getSampleDataAvg(int nSamples) throws IOException;

    public double[] hsGetCalibrationOffsets() throws IOException;

    public double[] hsGetCalibrationSlopes() throws IOException;

    public void hsSetCalibrationOffsets(double[] offsets) throws IOException;

    public void hsSetCalibrationSlopes(double[] slopes) throws IOException;

    /**
     * Calibrated HS positions of the given sample, one per channel.
     */
    public double[] hsGetPositions(SampleData sample) throws IOException;

    public double hsGetzPosition(SampleData sample) throws IOException;

    public void dmiResetPosition() throws IOException;

    /**
     * DMI x and y of the given sample, relative to the last reset.
     */
    public double[] dmiGetxyPosition(SampleData sample) throws IOException;

}
