/*
 * Rotates a TransformGroup about the Z axis as its Alpha runs, on top of fixed base rotations
 * about X and Y, while keeping the target's current translation and scale. Each processStimulus
 * call where alpha has changed rebuilds the matrix as Rx * Ry * Rz(angle) * S and writes it back.
 */
package com.valvolin.j3d.utils.behaviors.interpolators;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;

public class RotationInterpolatorZ extends RotationInterpolatorX
{
    //~ Constructors ************************************************************

    /**
     * Constructor for the RotationInterpolatorZ object
     */
    public RotationInterpolatorZ(Alpha alpha, TransformGroup target, double x1, double y1, double z1)
    {
	super(alpha, target, x1, y1, z1);
    }

    /**
     * Constructor for the RotationInterpolatorZ object
     */
    public RotationInterpolatorZ(Alpha alpha, TransformGroup target, Transform3D axisOfTrans,
                                 double minimum, double maximum, double x1, double y1, double z1)
    {
	super(alpha, target, axisOfTrans, minimum, maximum, x1, y1, z1);
    }

    //~ Methods *****************************************************************

    public void processStimulus(Enumeration criteria)
    {

	WakeupCriterion passiveCriteria = passiveWakeupCriterion;

	if (super.getAlpha() != null) {
	    float alphaValue = super.getAlpha().value();

	    // Skips all work when alpha has not moved, and prevAlphaValue starts as NaN, so the first
	    // call always writes.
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
		// reset origRotation to base rotation
		temp.rotX(x);
		origRotTemp.rotY(y);
		temp.mul(origRotTemp);

		// apply the interpolated rotation about the Z axis
		origRotTemp.rotZ(mun);
		// With minimum 0 and maximum 6.283185 at alpha 0.25, mun is about 1.571, a quarter turn
		// about Z.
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

	    // While alpha runs, the behavior wakes on the default criterion, and once it has finished
	    // it falls back to the passive frame criterion.
	    if (!super.getAlpha().finished()) {
		passiveCriteria = this.defaultWakeupCriterion;
	    }
	}

	wakeupOn(passiveCriteria);
    }
}
