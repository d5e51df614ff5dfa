package com.valvolin.j3d.utils.behaviors.keyboard;

import com.valvolin.j3d.XBranchGroup;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.media.j3d.Behavior;
import javax.media.j3d.Node;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnCollisionEntry;
import javax.media.j3d.WakeupOnCollisionExit;
import javax.media.j3d.WakeupOnCollisionMovement;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * A Java3D behavior object that allows users to move the
 * <code>ViewPlatform</code> through the virtual universe based on key
 * events.<BR>
 * Note that this behavior overrides the view specified in the associated
 * ViewingPlatform, and must be manually associated with a Transformgroup
 * that is the parent Transformgroup of the ViewingPlatforms active view
 * (usually an instance of <code>ViewingPlatform.getViewPlatformTransform</code>).
 * <P>
 * The <code>KeyNavigatorBehavior</code> only forwards
 * arriving AWT events to the contained <code>KeyNavigator</code> and handles processStimulus
 * calls.
 *
 */
public class KeyNavigatorBehavior extends Behavior implements
		KeyListener {
	/**
	 * Mode constant to specify that the viewing platform should be able to
	 * fly
	 */
	public static final int MODE_FREEFLY_SPACE = 1;
	/**
	 * Mode constant to specify that the viewing platform's altitude should not be
	 * changed
	 */
	public static final int MODE_NOALTITUDE = 2;

	private static final int SLOW_FRAME_CNT = 30;
	private float fps = 25;
	private float prevfps = 25;
	private Node armingNode;
	
	private double targetSpeedScalingFactor;
	private double targetSpeedScalingFadeTime = 0.0d;
	private double startSpeedScalingFactor;
	private double startSpeedScalingFadeTime;
	
	private long starttime = 0;
	
	/**
	 * Maximum number of frames per FPS calculation cycle, will be dynamically adjusted to
	 * the real maxCtr
	 */
	private int maxCtr = 100;
	/**
	 * Starts above maxCtr so the first calcFPS call opens a timing cycle at once. Since starttime
	 * is still 0 then, that first fps value is measured from the epoch and comes out near zero.
	 */
	private int actCtr = maxCtr+1;
	private boolean isMoving=false;
	
	private WakeupCriterion keyPressCriterion = new WakeupOnAWTEvent(
			KeyEvent.KEY_PRESSED);
	private WakeupCriterion keyReleaseCriterion = new WakeupOnAWTEvent(
			KeyEvent.KEY_RELEASED);
	private WakeupCriterion slowFrameCriterion = new WakeupOnElapsedFrames(
			SLOW_FRAME_CNT);
	private WakeupCriterion fastFrameCriterion = new WakeupOnElapsedFrames(
			1);
	private WakeupCriterion frameCriterion=slowFrameCriterion;
	
	private WakeupOnCollisionEntry collisionEntryCriterion;
	private WakeupOnCollisionExit collisionExitCriterion;
	private WakeupOnCollisionMovement collisionMovementCriterion;

	
	private WakeupCondition wakeupCondition;
	private KeyEvent eventKey;
	private KeyNavigator keyNavigator;

	// Filled from the AWT thread by the listener methods and drained by the behavior thread.
	private ConcurrentLinkedDeque WAeventq = new ConcurrentLinkedDeque();
	private boolean handleLinuxBug;
	
	private FrameActionTrigger trigObj=null;
	
	/**
	 * @param targetTG The TransformGroup on which transformation changes
	 *            will be executed
	 * @param armingNode A bounds evaluated Node that acts as a geometry
	 *            boundary for key collision detection. Can be null.
	 * @param speedScalingFactor A positive value to linearly scale the 
	 *            movement Transformation of the keyboard navigation
	 * @param flyingEnabled If set to true, a transformation offset 
	 *            in Y-Axis direction is allowed 
	 * @param inverseHeadAngle If set to true the Y-Axis rotation is
	 * 			  limited that looking upwards isn't possible 
	 */
	public KeyNavigatorBehavior(boolean handleLinuxBug, TransformGroup targetTG, Node armingNode, double speedScalingFactor, boolean flyingEnabled,boolean inverseHeadAngle, FrameActionTrigger trigObj) {
		super();
		// The constructors without a trigger leave trigObj null until setFrameActionTrigger is
		// called.
		this.trigObj=trigObj;
		this.armingNode = armingNode;
		this.handleLinuxBug = handleLinuxBug;
		keyNavigator = new KeyNavigator(targetTG,speedScalingFactor,flyingEnabled,inverseHeadAngle);
	}
	
	/**
	 * Pass through method
	 */
	public void setNextPosition(Point3d NextPos) {
        keyNavigator.setNextPosition(NextPos);
    }

	/**
	 * Pass through method
	 */
    public boolean isCollision() {
        return keyNavigator.isCollision();
    }

    /**
     * Pass through method
     */
    public boolean isTerrainCollision() {
        return keyNavigator.isTerrainCollision();
    }

    /**
     * Pass through method
     */    
    public boolean performGravitation() {
    	// Gravitation is stepped by the navigator's own delta time.
    	return keyNavigator.performGravitation(keyNavigator.getDeltaTime());
    }
	/**
	 * @param targetTG The TransformGroup on which transformation changes
	 *            will be executed
	 * @param armingNode A bounds evaluated Node that acts as a geometry
	 *            boundary for key collision detection. Can be null.
	 * @param speedScalingFactor A positive value to linearly scale the 
	 *            movement Transformation of the keyboard navigation
	 * @param flyingEnabled If set to true, a transformation offset 
	 *            in Y-Axis direction is allowed 
	 * @param inverseHeadAngle If set to true the Y-Axis rotation is
	 * 			  limited that looking upwards isn't possible 
	 */
	public KeyNavigatorBehavior(boolean handleLinuxBug, TransformGroup targetTG, Node armingNode, double speedScalingFactor, boolean flyingEnabled,boolean inverseHeadAngle) {
		super();
		this.armingNode = armingNode;
		this.handleLinuxBug = handleLinuxBug;
		keyNavigator = new KeyNavigator(targetTG,speedScalingFactor,flyingEnabled,inverseHeadAngle);
	}       	
	
	/**
	 * @param targetTG The TransformGroup on which transformation changes
	 *            will be executed
	 * @param armingNode A bounds evaluated Node that acts as a geometry
	 *            boundary for key collision detection. Can be null.
	 */
	public KeyNavigatorBehavior(boolean handleLinuxBug, TransformGroup targetTG, Node armingNode, FrameActionTrigger trigObj) {
		super();
		this.trigObj=trigObj;
		this.armingNode = armingNode;
		this.handleLinuxBug = handleLinuxBug;
		keyNavigator = new KeyNavigator(targetTG);
	}
	
	/**
	 * @param targetTG The TransformGroup on which transformation changes
	 *            will be executed
	 * @param armingNode A bounds evaluated Node that acts as a geometry
	 *            boundary for key collision detection. Can be null.
	 */
	public KeyNavigatorBehavior(boolean handleLinuxBug, TransformGroup targetTG, Node armingNode) {
		super();
		this.armingNode = armingNode;
		this.handleLinuxBug = handleLinuxBug;
		keyNavigator = new KeyNavigator(targetTG);
	}

	/**
	 * Pass through method
	 */
	public void enableDeceleration(boolean set) {
	    keyNavigator.enableDeceleration(set);
	}

	/**
	 * Pass through method
	 */
	public void setSkyObjectData(TransformGroup skyTG, float heightOffset) {
	    keyNavigator.setSkyObjectData(skyTG, heightOffset);
	}
	
	/**
	 * Replaces the actual frame crierion by a time criterion, emulating a
	 * fixed frame rate.
	 */
	public void emulateFrameSwitch(int framerate) {	    
	    // Period in ms; 25 fps gives 40 ms. It replaces the criterion used while moving; the next
	    // processStimulus run that finds keys active switches to it.
	    fastFrameCriterion = new WakeupOnElapsedTime((long)(1000.0/framerate));
	}
	
	
	
	/**
	 * Sets a FrameActionTrigger object that is triggered on each frame wakeup.
	 *
	 */
	public void setFrameActionTrigger(FrameActionTrigger trigObj) {
	    this.trigObj=trigObj;
	}
	
	/**
	 * Pass through method
	 */
	public void setSpeedFactor(double speedScalingFactor) {
	    keyNavigator.setSpeedFactor(speedScalingFactor);
	}

	/**
	 * Fades linear the setSpeedFactor for a given time from
	 * the actual state.
	 *  
	 * @param fadeTimeMSecs Duration of the fade in milli seconds.
	 */
	public void fadeSpeedFactor(double speedScalingFactor, double fadeTimeMSecs) {
	    targetSpeedScalingFactor = speedScalingFactor;
	    startSpeedScalingFactor = keyNavigator.getSpeedFactor();
	    startSpeedScalingFadeTime = System.currentTimeMillis();
	    targetSpeedScalingFadeTime = System.currentTimeMillis()+fadeTimeMSecs;
	}
	
	/**
	 * Pass through method
	 */
	public void setHeadAngle(boolean inverseHeadAngle, float minHeadAngle, float maxHeadAngle) {
	    keyNavigator.setHeadAngle(inverseHeadAngle,minHeadAngle,maxHeadAngle);
	}

	
	/**
	 * Pass through method
	 */
	public void setFlyingEnabled(boolean flyingEnabled) {
	    // The flying setting is fixed in MODE_FREEFLY_SPACE and cannot be changed there.
	    if (keyNavigator.getMode()==MODE_FREEFLY_SPACE) {
	        throw new RuntimeException("Modifying the flying behavior isn't possible in MODE_FREEFLY_SPACE Mode!");
	    }
	    keyNavigator.setFlyingEnabled(flyingEnabled);
	}
	
	/**
	 * Pass through method
	 */
	public void setLocation(Vector3d pos, Point3f angle, double EyeHeight) {
	    keyNavigator.setLocation(pos, angle, EyeHeight);
	}

	/**
	 * Pass through method
	 */
	public void getLocation(Vector3d pos, Point3f angle) {
	    keyNavigator.getLocation(pos, angle);
	}
	
	
	/**
	 * Enables or disables collision checking and defines the RootNode build from
	 * XShape3D objects submitted by the user
	 * to be able to detect collisions. It's important to submit here all
	 * relevant objects for precise collision detection<br>
	 */
	public void setCheckCollisions(boolean checkCollisions, XBranchGroup CollisionRootBranch) {
	    keyNavigator.setCheckCollisions(checkCollisions, CollisionRootBranch);
	}

	/**
	 * Enables or disables terrain following aka gravity, aka internal collision detection and defines the RootNode build from
	 * XShape3D objects submitted by the user
	 * to be able to detect collisions. It's important to submit here all
	 * relevant objects for precise collision detection<br>         
	 */
	public void setFollowTerrain(boolean followTerrain, XBranchGroup CollisionRootBranch, double terrainStepHeight) {
	    keyNavigator.setFollowTerrain(followTerrain, CollisionRootBranch, terrainStepHeight);
	}
	
	/**
	 * Pass through method
	 */
	public void setMode(int Mode) {
	    keyNavigator.setMode(Mode);
	}
	
	/**
	 * @return current frames per second average
	 */
	public float getFPS()  {
        return (fps+prevfps)/2;
	}

	
    private void calcFPS() {
        // A cycle ends once actCtr exceeds maxCtr. fps is frames counted over elapsed ms: 101
        // counts in 4040 ms give 25 fps.
        if (maxCtr < actCtr) {
           long lasttime = System.currentTimeMillis()-starttime; 
           // if last time calculation took too long or was too short, adjust frame counting at next run
           if (((lasttime) > 2000) && maxCtr > 20) {
               maxCtr -= 10;
           } else if ((lasttime) < 1500) {
               maxCtr += 10;  
           }
           prevfps = fps;
           fps = 1000f*actCtr/lasttime;
           actCtr = 0;
           starttime = System.currentTimeMillis();
        }
        // Counts one frame per wakeup while moving (fast criterion) and SLOW_FRAME_CNT otherwise.
        if (isMoving) {
            actCtr++;
        } else {
            actCtr+=SLOW_FRAME_CNT;
        }
    }
    
	/**
	 * Currently has no effect.
	 */
	public void setCollisionArmingNode(Node armingNode) {
	}
	
	/**
	 * Initialize method for behaviors
	 */
	public void initialize() {
		// Collision wakeups are registered only with an arming node; their handlers just print.
		if (armingNode != null) {
			collisionEntryCriterion   = new WakeupOnCollisionEntry   (armingNode,WakeupOnCollisionEntry.USE_BOUNDS);
			collisionExitCriterion    = new WakeupOnCollisionExit    (armingNode,WakeupOnCollisionExit.USE_BOUNDS);			
			collisionMovementCriterion= new WakeupOnCollisionMovement(armingNode,WakeupOnCollisionMovement.USE_BOUNDS);
			
			WakeupCriterion[] warray = new WakeupCriterion[6]; 
			warray[0] = keyPressCriterion;
			warray[1] = keyReleaseCriterion;
			warray[2] = frameCriterion;
			warray[3] = collisionEntryCriterion;	
			warray[4] = collisionExitCriterion;			
			warray[5] = collisionMovementCriterion;
			wakeupCondition = new WakeupOr(warray);			
		} else			
			wakeupCondition = new WakeupOr(new WakeupCriterion[] {
					keyPressCriterion, keyReleaseCriterion, frameCriterion });
		wakeupOn(wakeupCondition);

		
	}
	

    
    long min = 100000000000l;
    long max = 0;
    long total = 0;
    long totalcnt = 0;
    long diff;
    long last=0;
    
	/**
	 * Processes key events.
	 */
	public void processStimulus(Enumeration criteria) {	
	    
        // A positive targetSpeedScalingFadeTime marks a fade in progress; 0 means none.
        if (targetSpeedScalingFadeTime > 0.0) {
            if (targetSpeedScalingFadeTime < System.currentTimeMillis())  {
                keyNavigator.setSpeedFactor(targetSpeedScalingFactor);
                targetSpeedScalingFadeTime = 0.0;
            } else{
                // Linear blend by elapsed fraction. For example, start 1, target 3 and a 1000 ms
                // fade give 1.5 after 250 ms.
                keyNavigator.setSpeedFactor(
                    startSpeedScalingFactor+(targetSpeedScalingFactor-startSpeedScalingFactor)*
                    	((System.currentTimeMillis()-startSpeedScalingFadeTime)/
                    	        (targetSpeedScalingFadeTime-startSpeedScalingFadeTime))
                    );
            }
        }
		while (criteria.hasMoreElements()) {
			genericEvt = (WakeupCriterion) criteria.nextElement();
			if (genericEvt instanceof WakeupOnElapsedFrames ||
			        genericEvt instanceof WakeupOnElapsedTime) {
			    
				// Wakeup interval statistics, skipped on the first frame because last is still 0.
				// They are printed and reset after every 1001 samples.
				if (last > 0) {
				    diff=System.currentTimeMillis()-last;
				    if (diff>max) {
				        max=diff;
				    } else if (diff<min) {
				        min=diff;
				    }
				    totalcnt++;
				    total+=diff;
				    if (totalcnt > 1000) {
				        System.out.println(max+" > "+(total/totalcnt)+" > "+min);
				        total=0;
				        totalcnt=0;
				        min=1000000000;
				        max=0;
				    }
				}
				
				last=System.currentTimeMillis();
			    // trigObj stays null unless passed in or set, so the trigger is optional.
			    if (trigObj != null) trigObj.trig();
				// Marks that at least one frame wakeup was in this batch, so the queued releases
				// are applied once after the loop.
				sawFrame = true;

				calcFPS();
			}else if (genericEvt instanceof WakeupOnAWTEvent){
				awtEventCriterion = (WakeupOnAWTEvent) genericEvt;
				events = awtEventCriterion.getAWTEvent();			
				processAWTEvent(events);
			}  else if (genericEvt instanceof WakeupOnCollisionEntry) {
				System.out.println("Entry");
			} else if (genericEvt instanceof WakeupOnCollisionExit) {
				System.out.println("Exit");
			} else if (genericEvt instanceof WakeupOnCollisionMovement) {
				System.out.println("Move");
			}else {
				System.out.println(genericEvt);
			}
		}
		
		if (sawFrame) {
		    // Transform changes are integrated before the queued releases are applied. A key
		    // pressed and released between two frames therefore still moves the view for one
		    // frame.
		    keyNavigator.integrateTransformChanges();
			while (!WAeventq.isEmpty()) {				
			    keyNavigator.processKeyEvent((KeyEvent) WAeventq.getFirst());
				WAeventq.removeFirst();
			}


			sawFrame = false;
		}
		
		// check now, if need to switch to faster Frame Criterion for movement
		if (System.currentTimeMillis() < (lastKeyPress + 1500)){
		    if (frameCriterion != fastFrameCriterion) {
		        frameCriterion = fastFrameCriterion;
		        // initialize() rebuilds wakeupCondition with the new frameCriterion; without it
		        // the old criterion would be re-armed.
		        initialize();
		        isMoving=true;
		    }
		} else {
		    if (frameCriterion != slowFrameCriterion) {
		        frameCriterion = slowFrameCriterion;
		        initialize();
		        isMoving=false;
		    }
		}

		wakeupOn(wakeupCondition);
	}
	
	private long lastKeyPress=0;
	private WakeupOnAWTEvent awtEventCriterion;
	private WakeupCriterion genericEvt;
	private AWTEvent[] events;
	private boolean sawFrame;
    public boolean isMoving() {
        return isMoving;
    }
    
	/**
	 * Listener presses always bypass the queue, while releases and typed keys are queued when
	 * handleLinuxBug is set.
	 */
	public void keyPressed(KeyEvent e) {
	    keyNavigator.processKeyEvent(e);
	}
	
	public void keyReleased(KeyEvent e) {
		if (handleLinuxBug) 
			WAeventq.add(e);
		else {
		    keyNavigator.processKeyEvent(e);			
		}
	}
	public void keyTyped(KeyEvent e) {
		if (handleLinuxBug) 
			WAeventq.add(e);
		else {
		    keyNavigator.processKeyEvent(e);		
		}
	}

	private void processAWTEvent(AWTEvent[] events) {
	    lastKeyPress = System.currentTimeMillis();
		for (int loop = 0; loop < events.length; loop++) {
			if (events[loop] instanceof KeyEvent) {
				eventKey = (KeyEvent) events[loop];
				// Presses are applied immediately. With handleLinuxBug, releases wait for the next
				// frame wakeup.
				if (eventKey.getID() == KeyEvent.KEY_PRESSED)
					keyNavigator.processKeyEvent(eventKey);
				else if (eventKey.getID() == KeyEvent.KEY_RELEASED) {
					if (handleLinuxBug) 
						WAeventq.add(eventKey);
					else {
					    keyNavigator.processKeyEvent(eventKey);			
					}
				}
			}
		}
	}
}
