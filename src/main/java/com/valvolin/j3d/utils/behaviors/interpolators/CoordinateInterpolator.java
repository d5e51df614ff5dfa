/*
 * Moves a TransformGroup's translation in a straight line as its Alpha runs, from where the target
 * sat when the interpolator was built to a fixed point, while keeping the target's current
 * rotation and scale. The constructor records both endpoints, and each processStimulus call blends
 * them by the alpha value and writes only the translation back.
 */
package com.valvolin.j3d.utils.behaviors.interpolators;

import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.vecmath.Vector3f;

public class CoordinateInterpolator extends RotationInterpolatorY
{
    private Vector3f sourceCoord = new Vector3f();
    private Vector3f targetCoord = new Vector3f();

    /**
     * Reads the target's transform here, outside any catch, so a missing read capability surfaces
     * as an exception from the constructor.
     */
    public CoordinateInterpolator(Alpha alpha, TransformGroup target, float x1, float y1, float z1)
    {
        super(alpha, target);
        Transform3D temp = new Transform3D();
        target.getTransform(temp);
        temp.get(sourceCoord);
        targetCoord.x=x1;
        targetCoord.y=y1;
        targetCoord.z=z1;
    }

    public void processStimulus(Enumeration criteria)
    {
        WakeupCriterion passiveCriteria = passiveWakeupCriterion;

        if (super.getAlpha() != null)
        {
            float alphaValue = super.getAlpha().value();
            float alphaNegValue = 1.0f - alphaValue;

            // prevAlphaValue starts as NaN, which differs from every float, so the first call
            // always writes.
            if (alphaValue != prevAlphaValue)
            {
                try
                {
                    target.getTransform(temp);
                    temp.get(origVector);
                    scale = temp.getScale();
                }
                catch (CapabilityNotSetException cnse)
                {
		    System.err.println(cnse.getLocalizedMessage()+"; "+target.getUserData());
                }
                // Linear blend per axis: with source x 0, target x 4 and alpha 0.25, the new x is
                // 0*0.75+4*0.25 = 1.
                origVector.x=sourceCoord.x*alphaNegValue+targetCoord.x*alphaValue;
                origVector.y=sourceCoord.y*alphaNegValue+targetCoord.y*alphaValue;
                origVector.z=sourceCoord.z*alphaNegValue+targetCoord.z*alphaValue;
                // apply the translation to the existing transform
                temp.setTranslation(origVector);

                if (target != null)
                {
                    target.setTransform(temp);
                }

                prevAlphaValue = alphaValue;
            }

            if (!super.getAlpha().finished())
            {
                passiveCriteria = this.defaultWakeupCriterion;
            }
        }

        wakeupOn(passiveCriteria);
    }
}
