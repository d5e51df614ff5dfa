package com.valvolin.j3d.utils.behaviors.interpolators;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.vecmath.Vector3d;

/**
 * Rotates the target about X by an angle blended between minimumAngle and maximumAngle. A fixed
 * base rotation about Y and Z comes first. Translation and scale are read back from the target on
 * every update.
 */
public class RotationInterpolatorX extends RotationInterpolator
{
    //~ Instance fields *********************************************************

    TransformGroup target;

    Transform3D axis;

    double minimumAngle;

    double maximumAngle;
    // base rotation axis angles
    double x;

    double y;

    double z;

    double scale = 1;

    Transform3D rotation;

    Transform3D temp;

    Transform3D origRotTemp = new Transform3D();

    /**
     * Starts as NaN, which compares unequal to every float, so the first stimulus always rebuilds
     * the transform.
     */
    float prevAlphaValue;

    /**
     * Wakeup used once alpha has finished. With the passive flag, these frame wakeups do not by
     * themselves keep frames being rendered.
     */
    WakeupCriterion passiveWakeupCriterion;

    Vector3d origVector = new Vector3d();

    //~ Constructors ************************************************************

    /**
     * Constructor for the RotationInterpolatorX object
     */
    public RotationInterpolatorX(Alpha alpha, TransformGroup target)
    {
	super(alpha, target);
	this.target = target;
	temp = new Transform3D();
	prevAlphaValue = Float.NaN;
	passiveWakeupCriterion = new WakeupOnElapsedFrames(0, true);
	maximumAngle = 6.283185f;
    }

    /**
     * Constructor for the RotationInterpolatorX object
     */
    public RotationInterpolatorX(Alpha alpha, TransformGroup target, double x1, double y1, double z1)
    {
	super(alpha, target);
	axis = new Transform3D();
	rotation = new Transform3D();
	temp = new Transform3D();
	prevAlphaValue = Float.NaN;
	passiveWakeupCriterion = new WakeupOnElapsedFrames(0, true);

	this.target = target;
	axis.setIdentity();
	minimumAngle = 0.0D;
	// A float literal, so that the stored double holds exactly the value getMaximumAngle
	// reports.
	maximumAngle = 6.283185f;
	setBaseRotation(x1, y1, z1);
    }

    /**
     * Constructor for the RotationInterpolatorX object
     */
    public RotationInterpolatorX(Alpha alpha, TransformGroup target, Transform3D axisOfTrans,
                                 double minimum, double maximum, double x1, double y1, double z1)
    {
	// The superclass gets float-cast limits. processStimulus uses only the double copies kept
	// here.
	super(alpha, target, axisOfTrans, (float) minimum, (float) maximum);
	axis = new Transform3D();
	rotation = new Transform3D();
	temp = new Transform3D();
	prevAlphaValue = Float.NaN;
	passiveWakeupCriterion = new WakeupOnElapsedFrames(0, true);
	this.target = target;
	axis.set(axisOfTrans);
	minimumAngle = minimum;
	maximumAngle = maximum;
	setBaseRotation(x1, y1, z1);
    }

    //~ Methods *****************************************************************

    public void emulateFrameSwitch(int frameRate)
    {
	// wake up after a fixed time span instead of on every frame
	double millisecRate = 1000D / frameRate;
	// Truncated to whole milliseconds: a rate of 25 gives 40 ms and 60 gives 16 ms.
	passiveWakeupCriterion = new WakeupOnElapsedTime((long) millisecRate);
	// The running and finished states then both wake on the same interval.
	super.defaultWakeupCriterion = passiveWakeupCriterion;
    }

    /**
     * Sets the baseRotation attribute of the RotationInterpolatorX object
     *
     * @param x1 The new baseRotation value
     * @param y1 The new baseRotation value
     * @param z1 The new baseRotation value
     */
    public void setBaseRotation(double x1, double y1, double z1)
    {
	// baserotation values in degrees
	x = Math.toRadians(x1);
	y = Math.toRadians(y1);
	z = Math.toRadians(z1);
    }

    /**
     * Sets the minimumAngle attribute of the RotationInterpolatorX object
     *
     * @param f The new minimumAngle value
     */
    public void setMinimumAngle(float f)
    {

	// Value is in radians. Only this field changes, and processStimulus reads it rather than the
	// superclass limit.
	minimumAngle = f;
    }

    /**
     * Gets the minimumAngle attribute of the RotationInterpolatorX object
     *
     * @return The minimumAngle value
     */
    public float getMinimumAngle()
    {

	return (float) minimumAngle;
    }

    /**
     * Sets the maximumAngle attribute of the RotationInterpolatorX object
     *
     * @param f The new maximumAngle value
     */
    public void setMaximumAngle(float f)
    {

	maximumAngle = f;
    }

    /**
     * Gets the maximumAngle attribute of the RotationInterpolatorX object
     *
     * @return The maximumAngle value
     */
    public float getMaximumAngle()
    {

	return (float) maximumAngle;
    }

    /**
     * Sets the target attribute of the RotationInterpolatorX object
     *
     * @param target The new target value
     */
    public void setTarget(TransformGroup target)
    {

	// Only this field changes, and it is the one processStimulus reads and writes.
	this.target = target;
    }

    /**
     * Gets the target attribute of the RotationInterpolatorX object
     *
     * @return The target value
     */
    public TransformGroup getTarget()
    {

	return target;
    }

    public void processStimulus(Enumeration criteria)
    {
	WakeupCriterion passiveCriteria = passiveWakeupCriterion;

	if (super.getAlpha() != null) {
	    float alphaValue = super.getAlpha().value();

	    if (alphaValue != prevAlphaValue) {
		// mun = min + alph * (max - min)
		double mun = (minimumAngle * (1.0D - alphaValue)) + (maximumAngle * alphaValue);
		try {
		    // If the capability is missing, origVector and scale keep their values from the previous
		    // call (at first no translation and scale 1).
		    target.getTransform(temp);
		    temp.get(origVector);
		    scale = temp.getScale();
		} catch (CapabilityNotSetException cnse) {
		    System.err.println(cnse.getLocalizedMessage()+"; "+target.getUserData());
		}
		// reset origRotation to base rotation
		temp.rotY(y);
		origRotTemp.rotZ(z);
		// temp is now rotY(y)·rotZ(z). Factors multiplied on the right act on points before these.
		temp.mul(origRotTemp);

		// apply the interpolated rotation about the X axis
		origRotTemp.rotX(mun);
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

	    // While alpha runs, wake on the default criterion. Once it has finished, fall back to the
	    // passive one.
	    if (!super.getAlpha().finished()) {
		passiveCriteria = this.defaultWakeupCriterion;
	    }
	}

	wakeupOn(passiveCriteria);
    }
}
