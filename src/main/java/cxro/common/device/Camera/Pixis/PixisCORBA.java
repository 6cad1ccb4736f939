package cxro.common.device.Camera.Pixis;

import cxro.common.device.Camera.CameraCORBA;

import org.omg.CORBA.portable.IDLEntity;

/** 
 *	CORBA interface "PixisCORBA"
 */
public interface PixisCORBA
	extends PixisCORBAOperations, CameraCORBA, IDLEntity
{
} // interface PixisCORBA
