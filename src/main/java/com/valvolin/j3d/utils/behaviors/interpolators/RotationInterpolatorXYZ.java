/*
 * Rotates a TransformGroup about any mix of the X, Y and Z axes as its Alpha runs, keeping the
 * target's current translation and scale. A bit mask picks which axes take the angle interpolated
 * between the minimum and maximum angles, and the others hold the base rotation given in degrees.
 * On each wakeup where alpha has changed, processStimulus builds the rotation anew and writes it
 * to the target.
 */
package com.valvolin.j3d.utils.behaviors.interpolators;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;

public class RotationInterpolatorXYZ extends RotationInterpolatorX
{
    //~ Static fields/initializers **********************************************

    public static final int FLAG_X = 1;
    public static final int FLAG_Y = 2;
    public static final int FLAG_Z = 4;

    //~ Instance fields *********************************************************

    // axes that follow the interpolated angle instead of the base rotation
    private int angleFlag = FLAG_X;

    //~ Constructors ************************************************************

    /**
     * Constructor for the RotationInterpolatorXYZ object
     */
    public RotationInterpolatorXYZ(Alpha alpha, TransformGroup target, double x1, double y1, double z1)
    {
	// Leaves angleFlag at FLAG_X, so only the X axis follows the interpolated angle, over 0 to
	// 6.283185 radians.
	super(alpha, target, x1, y1, z1);
    }

    /**
     * Constructor for the RotationInterpolatorXYZ object
     */
    public RotationInterpolatorXYZ(Alpha alpha, TransformGroup target, double x1, double y1, double z1, int flags)
    {
	super(alpha, target, x1, y1, z1);

	// Flags combine with bitwise OR, so FLAG_X | FLAG_Z is 5, and 0 leaves every axis at its base
	// angle so the target never turns.
	angleFlag = flags;
    }

    /**
     * Constructor for the RotationInterpolatorXYZ object
     */
    public RotationInterpolatorXYZ(Alpha alpha, TransformGroup target, Transform3D axisOfTrans,
                                   double minimum, double maximum, double x1, double y1, double z1)
    {
	super(alpha, target, axisOfTrans, minimum, maximum, x1, y1, z1);
    }

    /**
     * Constructor for the RotationInterpolatorXYZ object
     */
    public RotationInterpolatorXYZ(Alpha alpha, TransformGroup target, Transform3D axisOfTrans,
                                   double minimum, double maximum, double x1, double y1, double z1, int flags)
    {
	super(alpha, target, axisOfTrans, minimum, maximum, x1, y1, z1);

	angleFlag = flags;
    }

    //~ Methods *****************************************************************

    public void processStimulus(Enumeration criteria)
    {
	WakeupCriterion passiveCriteria = passiveWakeupCriterion;

	if (super.getAlpha() != null) {
	    float alphaValue = super.getAlpha().value();

	    if (alphaValue != prevAlphaValue) {
		// mun = min + alph * (max - min)
		double mun = (minimumAngle * (1.0D - alphaValue)) + (maximumAngle * alphaValue);
		try {
		    target.getTransform(temp);
		    temp.get(origVector);
		    scale = temp.getScale();
		} catch (CapabilityNotSetException cnse) {
		    System.err.println(cnse.getLocalizedMessage()+"; "+target.getUserData());
		}
		// The matrix is built as Rx * Rz * Ry * S, not in X-Y-Z order. rotX also clears the whole
		// matrix, including translation, which is why the translation is set again at the end.
		if ((angleFlag & FLAG_X) != 0) {
		    temp.rotX(mun);
		} else {
		    temp.rotX(x);
		}
		// With flags 5, minimum 0 and maximum 6.283185 at alpha 0.5, mun is about 3.14, so X and Z
		// each turn half a circle while Y stays at its base angle.
		if ((angleFlag & FLAG_Z) != 0) {
		    origRotTemp.rotZ(mun);
		} else {
		    origRotTemp.rotZ(z);
		}
		temp.mul(origRotTemp);
		if ((angleFlag & FLAG_Y) != 0) {
		    origRotTemp.rotY(mun);
		} else {
		    origRotTemp.rotY(y);
		}
		temp.mul(origRotTemp);
		// apply base scale values
		origRotTemp.set(scale);
		temp.mul(origRotTemp);
		// apply the translation to the existing transform
		temp.setTranslation(origVector);

		if (target != null) {
		    target.setTransform(temp);
		}

		prevAlphaValue = alphaValue;
	    }

	    if (!super.getAlpha().finished()) {
		passiveCriteria = this.defaultWakeupCriterion;
	    }
	}

	wakeupOn(passiveCriteria);
    }
}
