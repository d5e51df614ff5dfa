/*
 * Static helpers for DXF values. CBool trims and parses an integer string and gives false only for
 * 0. Point3dToArray turns a point into homogeneous coordinates with w set to 1.
 */
package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

final class Util {
		
	private static Integer stringToInteger(String valInt)
	{
		valInt = valInt.trim();
		Integer val  = new Integer(valInt);
		return val;
	}
	
	static Boolean CBool(String valBool)
	{
		Integer i = Util.stringToInteger(valBool);
		if(i.intValue() == 0)
			return new Boolean(false);
		else
			return new Boolean(true);
	}

    static double[] Point3dToArray(Point3d pp)
    {
    	double[] valret = new double[4];
    	valret[0] = pp.x;
    	valret[1] = pp.y;
    	valret[2] = pp.z;
    	valret[3] = 1;
    	return valret;
    }
}
