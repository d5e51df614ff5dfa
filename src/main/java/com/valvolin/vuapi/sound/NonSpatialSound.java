package com.valvolin.vuapi.sound;

import com.valvolin.net.PlayThread;

/**
 * A non-spatial sound to play back.<br>
 * Non-spatial sounds means emitters with no dropoff or timer.
 */
public class NonSpatialSound {
 public String  FileURL;
 public double  x;
 public double  y;
 public double  z;
 public double  radius;
 public int     volume;
 private long   ID;
 public PlayThread  playInstance;

 /**
  * @param FileURL URL of the sound source.
  */
 public NonSpatialSound(String FileURL,double x,double y,double z,double radius,int volume) {
  this.FileURL = FileURL;
  set(x,y,z,radius,volume);
  // XOR of the clock and a random long, so IDs are not sequential and two sounds may share one
  // only by chance.
  ID = System.currentTimeMillis() ^ (long)(Math.random()*Long.MAX_VALUE);
 }
 /**
  * Keeps a caller-supplied ID instead of generating one.
  */
 public NonSpatialSound(String FileURL,double x,double y,double z,double radius,int volume,long ID) {
  this.FileURL = FileURL;
  this.ID = ID;
  set(x,y,z,radius,volume);
 }

 public long getID() {
  return ID;
 }

 /**
  * Set the properties for the sound source at once.
  */
 public void set(double x,double y,double z,double radius,int volume) {
  this.x = x;
  this.y = y;
  this.z = z;
  this.radius = radius;
  this.volume = volume;
 }
}
