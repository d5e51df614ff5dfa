package com.valvolin.j3d.utils.behaviors.keyboard;

import com.valvolin.j3d.XBranchGroup;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.media.j3d.PickInfo;
import javax.media.j3d.PickRay;
import javax.media.j3d.PickSegment;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * Moves a view's <code>TransformGroup</code> from the keys held down: up/down arrows walk
 * forward/back, left/right arrows turn, Alt with left/right steps sideways, PageUp/PageDown
 * look up/down and Alt with PageUp/PageDown moves up/down where flying is enabled.
 * <P>
 * Key events only record which keys are down and for how long; <code>integrateTransformChanges</code>
 * moves the view by the time each key was held since the previous call. Angles are in radians,
 * the head angle (x) positive looking up, the heading (y) positive turning left.
 */
public class KeyNavigator {
	private static final double MOVE_SPEED = 5.0;          // units per second
	private static final double TURN_SPEED = Math.PI / 2;  // radians per second
	private static final double PITCH_SPEED = Math.PI / 4; // radians per second
	private static final double DECELERATION_TIME = 0.5;   // seconds from full speed to rest
	private static final double GRAVITY = 9.81;            // units per second^2
	private static final double EPSILON = 1e-6;

	private static final int[] KEYS = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
			KeyEvent.VK_RIGHT, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN };
	private static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, PGUP = 4, PGDN = 5;

	private final boolean[] keyDown = new boolean[KEYS.length];
	private final long[] keyDownSince = new long[KEYS.length];
	private final long[] keyHeld = new long[KEYS.length]; // ns held by released keys since lastTime
	private boolean altDown;
	private long lastTime = System.nanoTime();

	/** Remaining speed per axis (walk, side, turn, vertical, head) while decelerating. */
	private final double[] coast = new double[5];
	private boolean deceleration;

	private final TransformGroup targetTG;
	private final Vector3d pos = new Vector3d();
	private double heading, headAngle, eyeHeight = 1.7;
	private Point3d nextPos;

	private double speedFactor;
	private boolean flyingEnabled;
	private int mode;
	private boolean inverseHeadAngle;
	private float minHeadAngle = (float) (-Math.PI / 3), maxHeadAngle = (float) (Math.PI / 3);

	private boolean checkCollisions, collision;
	private XBranchGroup collisionRoot;
	private boolean followTerrain, terrainCollision;
	private XBranchGroup terrainRoot;
	private double terrainStepHeight;
	private double fallSpeed;

	private TransformGroup skyTG;
	private float skyHeightOffset;

	public KeyNavigator(TransformGroup targetTG) {
		this(targetTG, 1.0, false, false);
	}

	/**
	 * Starts from the position and angles that <code>targetTG</code> holds.
	 */
	public KeyNavigator(TransformGroup targetTG, double speedScalingFactor, boolean flyingEnabled, boolean inverseHeadAngle) {
		this.targetTG = targetTG;
		this.speedFactor = speedScalingFactor;
		this.flyingEnabled = flyingEnabled;
		this.inverseHeadAngle = inverseHeadAngle;
		Transform3D t = new Transform3D();
		targetTG.getTransform(t);
		t.get(pos);
		Matrix3d m = new Matrix3d();
		t.getRotationScale(m);
		headAngle = Math.asin(Math.max(-1, Math.min(1, -m.m12)));
		heading = Math.atan2(m.m02, m.m22);
	}

	/**
	 * Records a key press or release; KEY_TYPED events are ignored. A repeated press or release
	 * of a key in the same state changes nothing.
	 */
	public synchronized void processKeyEvent(KeyEvent e) {
		if (e.getID() != KeyEvent.KEY_PRESSED && e.getID() != KeyEvent.KEY_RELEASED) return;
		boolean press = e.getID() == KeyEvent.KEY_PRESSED;
		altDown = e.getKeyCode() == KeyEvent.VK_ALT ? press : e.isAltDown();
		for (int k = 0; k < KEYS.length; k++) {
			if (KEYS[k] != e.getKeyCode() || keyDown[k] == press) continue;
			long now = System.nanoTime();
			if (press) keyDownSince[k] = now;
			else keyHeld[k] += now - Math.max(keyDownSince[k], lastTime);
			keyDown[k] = press;
		}
	}

	/**
	 * Moves the view by the keys held since the last call and writes the result into the
	 * target (and sky) TransformGroup.
	 */
	public synchronized void integrateTransformChanges() {
		long now = System.nanoTime();
		double dt = (now - lastTime) / 1e9;
		double[] held = new double[KEYS.length];
		for (int k = 0; k < KEYS.length; k++) {
			long ns = keyHeld[k] + (keyDown[k] ? now - Math.max(keyDownSince[k], lastTime) : 0);
			held[k] = ns / 1e9;
			keyHeld[k] = 0;
		}
		lastTime = now;
		if (nextPos != null) {
			pos.set(nextPos);
			nextPos = null;
		}
		boolean lr = keyDown[LEFT] || keyDown[RIGHT], pg = keyDown[PGUP] || keyDown[PGDN];
		boolean vertical = flyingEnabled && mode != KeyNavigatorBehavior.MODE_NOALTITUDE;
		double speed = MOVE_SPEED * speedFactor;
		double walk = axis(0, held[UP] - held[DOWN], keyDown[UP] || keyDown[DOWN], dt) * speed;
		double side = axis(1, altDown ? held[RIGHT] - held[LEFT] : 0, altDown && lr, dt) * speed;
		heading += axis(2, altDown ? 0 : held[LEFT] - held[RIGHT], !altDown && lr, dt) * TURN_SPEED;
		double up = axis(3, altDown && vertical ? held[PGUP] - held[PGDN] : 0, altDown && vertical && pg, dt) * speed;
		headAngle += axis(4, altDown ? 0 : held[PGUP] - held[PGDN], !altDown && pg, dt) * PITCH_SPEED;
		headAngle = Math.max(minHeadAngle, Math.min(inverseHeadAngle ? Math.min(0, maxHeadAngle) : maxHeadAngle, headAngle));

		Vector3d next = new Vector3d(pos.x - Math.sin(heading) * walk + Math.cos(heading) * side,
				pos.y + up, pos.z - Math.cos(heading) * walk - Math.sin(heading) * side);
		if (!next.epsilonEquals(pos, EPSILON)) step(next);
		if (followTerrain && !flyingEnabled) performGravitation(dt);
		writeTransform();
	}

	/**
	 * Returns the signed time (s) an axis moves in this interval: the time its keys were held,
	 * or with deceleration, after they are released, a linearly slowing coast.
	 */
	private double axis(int a, double held, boolean down, double dt) {
		if (!deceleration) return held;
		if (down || held != 0) {
			coast[a] = Math.signum(held);
			return held;
		}
		double speed = Math.abs(coast[a]);
		double t = Math.min(dt, speed * DECELERATION_TIME);
		double moved = Math.signum(coast[a]) * (speed * t - t * t / (2 * DECELERATION_TIME));
		coast[a] = Math.signum(coast[a]) * Math.max(0, speed - t / DECELERATION_TIME);
		return moved;
	}

	/**
	 * Takes a step to <code>next</code> unless it passes through the collision geometry or
	 * onto terrain higher than the step height; a lower terrain step is climbed.
	 */
	private void step(Vector3d next) {
		collision = checkCollisions && collisionRoot.pickAny(PickInfo.PICK_GEOMETRY, PickInfo.LOCAL_TO_VWORLD,
				new PickSegment(new Point3d(pos), new Point3d(next))) != null;
		if (!collision && followTerrain) {
			double ground = groundBelow(next);
			double foot = next.y - eyeHeight;
			collision = ground > foot + terrainStepHeight;
			terrainCollision = !collision && ground >= foot - EPSILON;
			if (terrainCollision && mode != KeyNavigatorBehavior.MODE_NOALTITUDE) next.y = ground + eyeHeight;
		}
		if (!collision) pos.set(next);
	}

	/**
	 * @return the height of the terrain geometry straight below the eye at p, or -infinity if
	 *         there is none
	 */
	private double groundBelow(Vector3d p) {
		PickInfo info = terrainRoot.pickClosest(PickInfo.PICK_GEOMETRY, PickInfo.CLOSEST_DISTANCE,
				new PickRay(new Point3d(p), new Vector3d(0, -1, 0)));
		return info == null ? Double.NEGATIVE_INFINITY : p.y - info.getClosestDistance();
	}

	/**
	 * @return the time (s) since the last integration; reading it doesn't reset it
	 */
	public synchronized double getDeltaTime() {
		return (System.nanoTime() - lastTime) / 1e9;
	}

	/**
	 * Lets the view fall for deltaTime seconds towards the terrain below it, until it stands
	 * on it.
	 *
	 * @return whether the view moved
	 */
	public synchronized boolean performGravitation(double deltaTime) {
		if (!followTerrain || mode == KeyNavigatorBehavior.MODE_NOALTITUDE) return false;
		double ground = groundBelow(pos);
		double drop = pos.y - eyeHeight - ground;
		terrainCollision = drop <= EPSILON;
		if (terrainCollision || ground == Double.NEGATIVE_INFINITY) {
			fallSpeed = 0;
			return false;
		}
		fallSpeed += GRAVITY * deltaTime;
		pos.y -= Math.min(drop, fallSpeed * deltaTime);
		terrainCollision = fallSpeed * deltaTime >= drop;
		if (terrainCollision) fallSpeed = 0;
		writeTransform();
		return true;
	}

	private void writeTransform() {
		Transform3D t = new Transform3D();
		t.rotY(heading);
		Transform3D head = new Transform3D();
		head.rotX(headAngle);
		t.mul(head);
		t.setTranslation(pos);
		targetTG.setTransform(t);
		if (skyTG != null) {
			Transform3D sky = new Transform3D();
			sky.setTranslation(new Vector3d(pos.x, pos.y + skyHeightOffset, pos.z));
			skyTG.setTransform(sky);
		}
	}

	/**
	 * The view moves to nextPos at the next integration.
	 */
	public synchronized void setNextPosition(Point3d nextPos) {
		this.nextPos = new Point3d(nextPos);
	}

	/**
	 * Sets the position, the head angles (x: up/down, y: heading) and the eye height above
	 * the terrain.
	 */
	public synchronized void setLocation(Vector3d pos, Point3f angle, double eyeHeight) {
		this.pos.set(pos);
		headAngle = angle.x;
		heading = angle.y;
		this.eyeHeight = eyeHeight;
		writeTransform();
	}

	public synchronized void getLocation(Vector3d pos, Point3f angle) {
		pos.set(this.pos);
		angle.set((float) headAngle, (float) heading, 0f);
	}

	public void setCheckCollisions(boolean checkCollisions, XBranchGroup collisionRoot) {
		this.checkCollisions = checkCollisions;
		this.collisionRoot = collisionRoot;
	}

	/**
	 * @return whether the last step was refused
	 */
	public boolean isCollision() {
		return collision;
	}

	public void setFollowTerrain(boolean followTerrain, XBranchGroup terrainRoot, double terrainStepHeight) {
		this.followTerrain = followTerrain;
		this.terrainRoot = terrainRoot;
		this.terrainStepHeight = terrainStepHeight;
	}

	/**
	 * @return whether the view stands on the terrain
	 */
	public boolean isTerrainCollision() {
		return terrainCollision;
	}

	public void setSpeedFactor(double speedFactor) {
		this.speedFactor = speedFactor;
	}

	public double getSpeedFactor() {
		return speedFactor;
	}

	/**
	 * If set, movement slows down over a short time after its keys are released.
	 */
	public synchronized void enableDeceleration(boolean set) {
		deceleration = set;
		Arrays.fill(coast, 0);
	}

	/**
	 * Sets the limits of the up/down head angle; with inverseHeadAngle it can't go above 0
	 * (looking upwards isn't possible).
	 */
	public void setHeadAngle(boolean inverseHeadAngle, float minHeadAngle, float maxHeadAngle) {
		this.inverseHeadAngle = inverseHeadAngle;
		this.minHeadAngle = minHeadAngle;
		this.maxHeadAngle = maxHeadAngle;
	}

	/**
	 * The sky object follows the view's position at heightOffset above it.
	 */
	public void setSkyObjectData(TransformGroup skyTG, float heightOffset) {
		this.skyTG = skyTG;
		this.skyHeightOffset = heightOffset;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * @param mode KeyNavigatorBehavior.MODE_FREEFLY_SPACE (flying always on) or
	 *            MODE_NOALTITUDE (the altitude never changes)
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == KeyNavigatorBehavior.MODE_FREEFLY_SPACE) flyingEnabled = true;
	}

	public void setFlyingEnabled(boolean flyingEnabled) {
		this.flyingEnabled = flyingEnabled;
	}
}
