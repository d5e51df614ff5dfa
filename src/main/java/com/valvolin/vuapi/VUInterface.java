/*
 * Declares the operations a client for a networked 3D world must supply: connecting and entering a
 * world, moving and building, chat, audio tracks, object queries and listener registration.
 * Subclasses receive the server host, port and mode through the constructor, which stores them in
 * public fields.
 */
package com.valvolin.vuapi;

import com.valvolin.vuapi.event.VUCommunicationListener;
import com.valvolin.vuapi.event.VUObjectListener;
import com.valvolin.vuapi.event.VUPositionListener;
import com.valvolin.vuapi.event.VUUserListener;
import com.valvolin.vuapi.event.VUWorldListener;
import com.valvolin.vuapi.objects.VUObjectInfo;
import com.valvolin.vuapi.sound.NonSpatialSound;

import javax.media.j3d.Canvas3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

public abstract class VUInterface {

  /**
   * Status codes run from 0 for success through 15, one value per outcome.
   */
  public static final int VU_OK = 0;
  public static final int VU_ERROR_UNKNOWNHOST = 1;
  public static final int VU_ERROR_IO_ERROR = 2;
  public static final int VU_ERROR_PROTOCOL_IO_ERROR = 3;
  public static final int VU_ERROR_USERNAME = 4;
  public static final int VU_ERROR_PASSWORD = 5;
  public static final int VU_ERROR_USER_BANNED = 6;
  public static final int VU_ERROR_WORLD_ID = 7;
  public static final int VU_ERROR_NO_UNI_AUTH = 8;
  public static final int VU_ERROR_NO_GALAXY_AUTH = 9;
  public static final int VU_ERROR_NO_SOL_AUTH = 10;
  public static final int VU_ERROR_NO_PLANET_AUTH = 11;
  public static final int VU_ERROR_WORLD_RESTRICTED = 12;
  public static final int VU_ERROR_WORLD_NA = 13;
  public static final int VU_ERROR_CLIENT_VERSION = 14;
  public static final int VU_ERROR_NO_PRIVILEGE_FOR_OPERATION = 15;

  /**
   * Mode values 1 and 256 are separate bits.
   */
  public static final int VU_API_MODE_DAEMON = 1;
  public static final int VU_API_MODE_3D_VIEW = 256;

  /**
   * Visibility values 2, 4 and 8 are separate bits.
   */
  public static final int VU_USER_VISIBILITY_BRB = 4;
  public static final int VU_USER_VISIBILITY_INVISIBLE = 2;
  public static final int VU_USER_VISIBILITY_IRC = 8;

  public String IP;
  public int Port;
  public int Mode;

  public VUInterface(String IP, int Port, int Mode) {
    this.IP = IP;
    this.Port = Port;
    this.Mode = Mode;
  }

  public abstract void close();

  public abstract int connect(String username, String password);

  public abstract Canvas3D open3DView();

  public abstract int enterWorld(String worldname);

  /**
   * Takes a target, an azimuth and an elevation together, while walkToPosition takes only a target
   * and reports a boolean.
   */
  public abstract void setPosition(Vector3d teleportTarget, float azimuth, float elevation, String objectIDForTeleportAuth);

  public abstract boolean walkToPosition(Vector3d targetPosition);

  /**
   * Returns nothing, so any position and orientation must come back through the two arguments.
   */
  public abstract void getPosition(Vector3d position, Point3f orientation);

  public abstract int buildObject(VUObjectInfo info);

  
  public abstract String getClientVersion();

  public abstract String getAPIVersion();

  public abstract void sendChatText(String message);


  /**
   * The area is the rectangle from (x_min, y_min) to (x_max, y_max); nothing is returned directly.
   */
  public abstract void queryObjects(double x_min, double y_min, double x_max, double y_max);

  /**
   * The returned sound is the handle type that modifyAudiotrack and stopAudiotrack take.
   */
  public abstract NonSpatialSound startAudiotrack(String uri, double volume, double balance, double speed, double radius, int loop);

  public abstract void modifyAudiotrack(NonSpatialSound sound);

  public abstract void stopAudiotrack(NonSpatialSound sound);



  public abstract void addObjectListener(VUObjectListener l);

  public abstract void addWorldListener(VUWorldListener l);

  public abstract void addUserListener(VUUserListener l);

  public abstract void addCommunicationListener(VUCommunicationListener l);

  public abstract void addPositionListener(VUPositionListener l);

}
