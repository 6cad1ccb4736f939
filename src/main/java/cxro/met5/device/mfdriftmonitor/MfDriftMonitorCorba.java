/*
 * Remote drift-monitor type, joining its operations with the CORBA object contracts.
 */
package cxro.met5.device.mfdriftmonitor;

public interface MfDriftMonitorCorba
    extends MfDriftMonitorCorbaOperations,
            org.omg.CORBA.Object,
            org.omg.CORBA.portable.IDLEntity
{
} // interface MfDriftMonitorCorba
