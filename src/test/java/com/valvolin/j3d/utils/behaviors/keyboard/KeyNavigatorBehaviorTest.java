/*
 * Tests keyboard navigation two ways: a KeyNavigatorBehavior in an on-screen SimpleUniverse fed
 * real AWT key events, and a bare KeyNavigator fed synthetic events by hold, which presses,
 * sleeps, releases and then integrates. Position and heading are read back through getLocation.
 * Cases that need picking, for walls and terrain, build a live universe and use live, which waits
 * until every shape can be picked. waitFor polls a condition every 10 ms and fails after 10
 * seconds, and close disposes of the frame openUniverse made.
 */
package com.valvolin.j3d.utils.behaviors.keyboard;

import static org.junit.Assert.*;

import com.sun.j3d.utils.universe.SimpleUniverse;
import com.valvolin.j3d.XBranchGroup;

import java.awt.Canvas;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Geometry;
import javax.media.j3d.PickBounds;
import javax.media.j3d.PickInfo;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.junit.Test;

public class KeyNavigatorBehaviorTest {
	/**
	 * Only a source component for synthetic KeyEvents; it is never shown.
	 */
	private static final Canvas SOURCE = new Canvas();

	@Test(timeout = 30000)
	public void upArrowInLiveSceneMovesViewForwardAndTriggersFrameAction() throws Exception {
		SimpleUniverse universe = openUniverse();
		Canvas3D canvas = universe.getCanvas();
		try {
			universe.getViewingPlatform().setNominalViewingTransform();
			TransformGroup viewTG = universe.getViewingPlatform().getViewPlatformTransform();
			Vector3d start = translation(viewTG);
			AtomicInteger trigs = new AtomicInteger();
			// The last argument counts frame actions, which the test uses as a clock of rendered
			// frames.
			KeyNavigatorBehavior behavior = new KeyNavigatorBehavior(true, viewTG, null, trigs::incrementAndGet);
			behavior.setSchedulingBounds(new BoundingSphere(new Point3d(), 1000));
			canvas.addKeyListener(behavior);
			BranchGroup bg = new BranchGroup();
			bg.addChild(behavior);
			universe.addBranchGraph(bg);

			// Waiting for a first frame action makes sure the behavior is live before any key is
			// sent.
			waitFor(() -> trigs.get() > 0);
			dispatch(canvas, KeyEvent.KEY_PRESSED);
			// The nominal view looks down -z, so forward motion lowers z.
			waitFor(() -> translation(viewTG).z < start.z - 0.05);
			dispatch(canvas, KeyEvent.KEY_RELEASED);
			// After release two more frame actions let motion settle; two after that must leave
			// the view where it stopped, and unchanged x and y show it moved straight ahead.
			int t = trigs.get();
			waitFor(() -> trigs.get() > t + 1);
			Vector3d stopped = translation(viewTG);
			int t2 = trigs.get();
			waitFor(() -> trigs.get() > t2 + 1);
			assertEquals(stopped, translation(viewTG));
			assertEquals(start.x, stopped.x, 1e-9);
			assertEquals(start.y, stopped.y, 1e-9);
		} finally {
			close(universe);
		}
	}

	@Test
	public void turningChangesHeadingWithinHeadAngleLimits() throws Exception {
		KeyNavigator nav = new KeyNavigator(new TransformGroup());
		hold(nav, KeyEvent.VK_LEFT, 0, 100, 1);
		Point3f angle = angle(nav);
		// Turning left is expected to raise the yaw in y and leave pitch in x untouched.
		assertTrue(angle.y > 0);
		assertEquals(0, angle.x, 0);
		hold(nav, KeyEvent.VK_UP, 0, 50, 1);
		Vector3d pos = position(nav);
		assertTrue(pos.x < 0 && pos.z < 0);
		// Forward motion follows the heading, so x/z equals tan(yaw), with both negative for a
		// positive yaw.
		assertEquals(Math.tan(angle.y), pos.x / pos.z, 1e-6);
		hold(nav, KeyEvent.VK_RIGHT, 0, 150, 1);
		assertTrue(angle(nav).y < 0);

		// Pitch is limited to -0.1..0.05; holding PAGE_UP or PAGE_DOWN long enough is expected to
		// stop at those limits.
		nav.setHeadAngle(false, -0.1f, 0.05f);
		hold(nav, KeyEvent.VK_PAGE_UP, 0, 150, 1);
		assertEquals(0.05f, angle(nav).x, 1e-6);
		hold(nav, KeyEvent.VK_PAGE_DOWN, 0, 300, 1);
		assertEquals(-0.1f, angle(nav).x, 1e-6);
		// With the first argument true the test expects pitch to read 0 after a PAGE_UP hold.
		nav.setHeadAngle(true, -0.1f, 0.05f);
		hold(nav, KeyEvent.VK_PAGE_UP, 0, 300, 1);
		assertEquals(0f, angle(nav).x, 1e-6);
		// None of the turning or pitching since the forward move may change the position.
		assertEquals(pos, position(nav));
	}

	@Test
	public void speedFactorScalesDistanceAndRepeatedPressesCountOnce() throws Exception {
		KeyNavigator nav = new KeyNavigator(new TransformGroup());
		Thread.sleep(150); // idle before the first press must not count
		double[] held1 = hold(nav, KeyEvent.VK_UP, 0, 60, 1);
		double d1 = -position(nav).z;
		nav.setSpeedFactor(3);
		double[] held3 = hold(nav, KeyEvent.VK_UP, 0, 60, 2);
		double d3 = -position(nav).z - d1;
		// Each hold returns the shortest and longest time the key can have been down, so speed
		// ratios built from opposite ends bracket the true ratio, which must include 3; with two
		// presses counted twice it would be near 6.
		assertTrue(d3 * held1[0] / (d1 * held3[1]) <= 3 && 3 <= d3 * held1[1] / (d1 * held3[0]));
		// A second integration with no key held is expected to add nothing.
		nav.integrateTransformChanges();
		assertEquals(d1 + d3, -position(nav).z, 1e-9);

		// With deceleration the view keeps drifting backward after release, so an integration 50
		// ms later moves z further up.
		nav.enableDeceleration(true);
		hold(nav, KeyEvent.VK_DOWN, 0, 60, 1);
		double released = position(nav).z;
		Thread.sleep(50);
		nav.integrateTransformChanges();
		assertTrue(position(nav).z > released);
	}

	@Test
	public void flyingAndModesRuleAltitude() throws Exception {
		KeyNavigator nav = new KeyNavigator(new TransformGroup());
		// Without flying, Alt with PAGE_UP is expected to move and pitch nothing.
		hold(nav, KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK, 50, 1);
		assertEquals(new Vector3d(), position(nav));
		assertEquals(0, angle(nav).x, 0);
		hold(nav, KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK, 50, 1);
		// Alt with LEFT strafes: the view moves to -x without turning or moving in z.
		assertTrue(position(nav).x < 0 && position(nav).z == 0 && angle(nav).y == 0);

		KeyNavigatorBehavior behavior = new KeyNavigatorBehavior(false, new TransformGroup(), null);
		behavior.setFlyingEnabled(true);
		behavior.setMode(KeyNavigatorBehavior.MODE_FREEFLY_SPACE);
		// Free flight in space relies on flying, so turning flying off in that mode is expected to
		// throw.
		assertThrows(RuntimeException.class, () -> behavior.setFlyingEnabled(false));

		nav.setMode(KeyNavigatorBehavior.MODE_FREEFLY_SPACE);
		// In free flight Alt with PAGE_UP raises y; in the no-altitude mode the same keys leave y
		// as it was.
		hold(nav, KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK, 50, 1);
		double y = position(nav).y;
		assertTrue(y > 0);
		nav.setMode(KeyNavigatorBehavior.MODE_NOALTITUDE);
		hold(nav, KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK, 50, 1);
		assertEquals(y, position(nav).y, 0);
	}

	@Test
	public void collisionWallStopsTheView() throws Exception {
		SimpleUniverse universe = openUniverse();
		try {
			// A 10 by 10 wall one unit ahead at z = -1; at speed factor 5 for 100 ms the view is
			// expected to be stopped with no move at all.
			XBranchGroup wall = live(universe, quad(-5, -5, -1, 5, -5, -1, 5, 5, -1, -5, 5, -1));
			KeyNavigator nav = new KeyNavigator(new TransformGroup());
			nav.setSpeedFactor(5);
			nav.setCheckCollisions(true, wall);
			hold(nav, KeyEvent.VK_UP, 0, 100, 1);
			assertTrue(nav.isCollision());
			assertEquals(new Vector3d(), position(nav));
			// Moving away from the wall clears the collision and lets z grow.
			hold(nav, KeyEvent.VK_DOWN, 0, 50, 1);
			assertFalse(nav.isCollision());
			assertTrue(position(nav).z > 0);
		} finally {
			close(universe);
		}
	}

	@Test
	public void terrainKeepsEyeHeightAndRefusesHighSteps() throws Exception {
		SimpleUniverse universe = openUniverse();
		try {
			// Ground at y = 0 everywhere, a 0.2 step from z = -0.5 to -3 and a 0.6 step beyond -3.
			XBranchGroup terrain = live(universe,
					quad(-9, 0, 9, 9, 0, 9, 9, 0, -9, -9, 0, -9),
					quad(-9, 0.2f, -0.5f, 9, 0.2f, -0.5f, 9, 0.2f, -3, -9, 0.2f, -3),
					quad(-9, 0.6f, -3, 9, 0.6f, -3, 9, 0.6f, -9, -9, 0.6f, -9));
			TransformGroup sky = new TransformGroup();
			KeyNavigator nav = new KeyNavigator(new TransformGroup());
			// The sky object is expected to follow the view 10 units higher, e.g. 1.9 + 10 = 11.9
			// below.
			nav.setSkyObjectData(sky, 10f);
			nav.setFollowTerrain(true, terrain, 0.3);
			nav.setLocation(new Vector3d(0, 5, 0), new Point3f(), 1.7);
			// Gravitation runs at most 10 times while it reports movement, falling from y = 5 to
			// the eye height 1.7 over the ground.
			for (int i = 0; i < 10 && nav.performGravitation(0.3); i++);
			assertEquals(1.7, position(nav).y, 1e-6);
			assertTrue(nav.isTerrainCollision());

			// Starting just short of the 0.2 step; the rise is within the 0.3 limit, so the eye
			// ends at 0.2 + 1.7 = 1.9.
			nav.setLocation(new Vector3d(0, 1.7, -0.45), new Point3f(), 1.7);
			hold(nav, KeyEvent.VK_UP, 0, 30, 1);
			assertEquals(1.9, position(nav).y, 1e-6);
			assertTrue(nav.isTerrainCollision());
			assertTrue(new Vector3d(0, 11.9, position(nav).z).epsilonEquals(translation(sky), 1e-6));

			// At the edge of the 0.6 step the rise from 0.2 is 0.4, above the 0.3 limit, so the
			// move is refused and the position kept.
			nav.setLocation(new Vector3d(0, 1.9, -2.95), new Point3f(), 1.7);
			hold(nav, KeyEvent.VK_UP, 0, 50, 1);
			assertTrue(nav.isCollision());
			assertEquals(new Vector3d(0, 1.9, -2.95), position(nav));
		} finally {
			close(universe);
		}
	}

	/** Holds a key (its events sent `times` times) and integrates; returns bounds of the held seconds. */
	private static double[] hold(KeyNavigator nav, int code, int mods, long ms, int times) throws InterruptedException {
		// The shorter span, t1 to t2, is the sleep alone; the longer, t0 to t3, also covers
		// handling of the press and release events.
		long t0 = System.nanoTime();
		for (int i = 0; i < times; i++)
			nav.processKeyEvent(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
		long t1 = System.nanoTime();
		Thread.sleep(ms);
		long t2 = System.nanoTime();
		for (int i = 0; i < times; i++)
			nav.processKeyEvent(new KeyEvent(SOURCE, KeyEvent.KEY_RELEASED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
		long t3 = System.nanoTime();
		nav.integrateTransformChanges();
		return new double[] { (t2 - t1) / 1e9, (t3 - t0) / 1e9 };
	}

	private static Vector3d position(KeyNavigator nav) {
		Vector3d pos = new Vector3d();
		nav.getLocation(pos, new Point3f());
		return pos;
	}

	private static Point3f angle(KeyNavigator nav) {
		Point3f angle = new Point3f();
		nav.getLocation(new Vector3d(), angle);
		return angle;
	}

	private static Vector3d translation(TransformGroup tg) {
		Transform3D t = new Transform3D();
		tg.getTransform(t);
		Vector3d v = new Vector3d();
		t.get(v);
		return v;
	}

	private static Shape3D quad(float... coords) {
		// Picking against live geometry needs ALLOW_INTERSECT set before the shape goes live.
		QuadArray q = new QuadArray(4, QuadArray.COORDINATES);
		q.setCoordinates(0, coords);
		q.setCapability(Geometry.ALLOW_INTERSECT);
		return new Shape3D(q);
	}

	/** Java3D picks only in a universe with an active view, once the shapes are in its structures. */
	private static XBranchGroup live(SimpleUniverse universe, Shape3D... shapes) throws InterruptedException {
		XBranchGroup root = new XBranchGroup();
		for (Shape3D s : shapes) root.addChild(s);
		universe.addBranchGraph(root);
		PickBounds all = new PickBounds(new BoundingSphere(new Point3d(), 100));
		waitFor(() -> {
			PickInfo[] picked = root.pickAll(PickInfo.PICK_BOUNDS, PickInfo.NODE, all);
			return picked != null && picked.length == shapes.length;
		});
		return root;
	}

	private static SimpleUniverse openUniverse() {
		// The canvas sits in a visible frame so the view renders and frame actions happen.
		Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		Frame frame = new Frame();
		frame.add(canvas);
		frame.setSize(160, 120);
		frame.setVisible(true);
		return new SimpleUniverse(canvas);
	}

	private static void close(SimpleUniverse universe) {
		// The frame is taken before cleanup, which detaches the canvas.
		Frame frame = (Frame) universe.getCanvas().getParent();
		universe.cleanup();
		frame.dispose();
	}

	private static void dispatch(Canvas3D canvas, int id) throws Exception {
		// Sent on the AWT event thread, and the call returns only after the listener has handled
		// it.
		EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, id, System.currentTimeMillis(), 0,
				KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
