package cxro.common.device.Camera;

import org.omg.CORBA.portable.IDLEntity;

/** 
 *	CORBA interface "CameraCORBA"
 */
public interface CameraCORBA
	extends CameraCORBAOperations, org.omg.CORBA.Object, IDLEntity
{
} // interface CameraCORBA
