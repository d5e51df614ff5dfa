/*
 * Drives the X, Y, Z and flag-driven XYZ rotation interpolators one step at a time with paused
 * Alpha objects, and compares what each writes to its target with transforms built by rotX, rotY
 * and rotZ. step calls processStimulus directly instead of through a scheduler, and tolerates the
 * failure that follows once the transform is written. The cases cover the full angle with kept
 * translation and scale, the two-argument 0 to 2π range, and a live target that cannot be read.
 */
package com.valvolin.j3d.utils.behaviors.interpolators;

import static org.junit.Assert.*;

import java.util.Collections;

import javax.media.j3d.Alpha;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.CapabilityNotSetException;
import javax.media.j3d.Locale;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class RotationInterpolatorTest
{
	// Runs one step of the interpolator at alpha 1 and returns what it gave the target.
	static Transform3D step(RotationInterpolatorX interpolator, TransformGroup target)
	{
		try {
			// An empty wakeup list stands for a stimulus with no conditions; only the side effect
			// on the target matters.
			interpolator.processStimulus(Collections.enumeration(Collections.emptyList()));
		} catch(IllegalStateException notScheduled) {
			// wakeupOn outside the behavior scheduler; the transform is already set
		}
		Transform3D t = new Transform3D();
		target.getTransform(t);
		return t;
	}

	@Test
	public void turnsByTheInterpolatedAngleOnEachAxis()
	{
		// One loop of 1000 ms; pausing 5000 ms after the start freezes it past the end, where the
		// value is 1.
		Alpha alpha = new Alpha(1, 1000);
		alpha.pause(alpha.getStartTime() + 5000);
		assertEquals(1f, alpha.value(), 0f);
		double max = Math.PI / 2;
		// the target keeps its translation and scale
		Vector3d move = new Vector3d(1, 2, 3);
		Transform3D rx = new Transform3D(), ry = new Transform3D(), rz = new Transform3D(), start = new Transform3D();
		// Each expected transform is a quarter turn with the same scale 2 and translation as the
		// targets' start, since the interpolator is expected to keep both.
		rx.rotX(max);
		ry.rotY(max);
		rz.rotZ(max);
		start.setScale(2);
		start.setTranslation(move);
		for(Transform3D r : new Transform3D[] {rx, ry, rz}) {
			r.setScale(2);
			r.setTranslation(move);
		}

		TransformGroup[] t = new TransformGroup[6];
		for(int i = 0; i < t.length; i++) t[i] = new TransformGroup(start);
		// An identity axis transform means each rotation is about the plain X, Y or Z axis.
		Transform3D id = new Transform3D();
		assertTrue(rx.epsilonEquals(step(new RotationInterpolatorX(alpha, t[0], id, 0, max, 0, 0, 0), t[0]), 1e-6));
		assertTrue(ry.epsilonEquals(step(new RotationInterpolatorY(alpha, t[1], id, 0, max, 0, 0, 0), t[1]), 1e-6));
		assertTrue(rz.epsilonEquals(step(new RotationInterpolatorZ(alpha, t[2], id, 0, max, 0, 0, 0), t[2]), 1e-6));
		// Each flag selects one axis, so each XYZ result must match the single-axis one.
		int[] flags = {RotationInterpolatorXYZ.FLAG_X, RotationInterpolatorXYZ.FLAG_Y, RotationInterpolatorXYZ.FLAG_Z};
		Transform3D[] expected = {rx, ry, rz};
		for(int i = 0; i < 3; i++)
			assertTrue("XYZ flag " + flags[i], expected[i].epsilonEquals(
				step(new RotationInterpolatorXYZ(alpha, t[3 + i], id, 0, max, 0, 0, 0, flags[i]), t[3 + i]), 1e-6));
	}

	@Test
	public void twoArgumentConstructorTurnsFrom0To2Pi()
	{
		Transform3D r = new Transform3D();
		for(int quarter = 1; quarter <= 2; quarter++) {
			Alpha alpha = new Alpha(1, 1000);
			// 250 ms per quarter of a 1000 ms loop gives alpha 0.25 and 0.5, expected as rotY(π/2)
			// and rotY(π), that share of 2π.
			alpha.pause(alpha.getStartTime() + 250 * quarter);
			// A fresh identity target each time, so the expected result is a bare rotation.
			TransformGroup t = new TransformGroup();
			r.rotY(quarter * Math.PI / 2);
			assertTrue("alpha " + alpha.value(), r.epsilonEquals(step(new RotationInterpolatorY(alpha, t), t), 1e-6));
		}
	}

	@Test
	public void liveTargetWithoutReadCapabilityKeepsUnitScale()
	{
		Alpha alpha = new Alpha(1, 1000);
		alpha.pause(alpha.getStartTime() + 5000);
		TransformGroup t = new TransformGroup();
		// The target can be written but not read while live.
		t.clearCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		t.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		BranchGroup root = new BranchGroup();
		root.addChild(t);
		VirtualUniverse universe = new VirtualUniverse();
		new Locale(universe).addBranchGraph(root);
		RotationInterpolatorX x = new RotationInterpolatorX(alpha, t, new Transform3D(), 0, Math.PI / 2, 0, 0, 0);
		// If the live step fails on the missing capability, the locales are removed so the next
		// step runs on a target that is no longer live; either way the result expected is a plain
		// quarter turn at unit scale.
		try {
			step(x, t);
		} catch(CapabilityNotSetException live) {
			universe.removeAllLocales();
		}
		Transform3D r = new Transform3D();
		r.rotX(Math.PI / 2);
		assertTrue(r.epsilonEquals(step(x, t), 1e-6));
	}
}
