/*
 * Holds a world's description, width, ratings and level on top of the inherited name and ID, and
 * merges updates into itself. A value of -1, or null for the description, marks a field as
 * unknown, so set copies only the known fields and leaves the rest as they were.
 */
package com.valvolin.vuapi.world;

import com.valvolin.vuapi.util.VUInfo;

/**
 * Information about a world in VWP. It is used to save and exchange the world information in your applet.<br>
 * <p>
 * @see com.valvolin.vuapi.util.VUInfoTool
 * 
 */
public class VUWorldInfo extends VUInfo {

 public String description;
 public int    width = -1;
 public int    rating = -1;
 public int    minRating = -1;
 public int    level = -1;

 public VUWorldInfo(String name,int ID,String description,int rating,int minRating,int width,int level) {
  this.ID = ID;
  this.name = name;
  this.description = description;
  this.rating = rating;
  this.minRating = minRating;
  this.width = width;
  this.level = level;
 }

 /**
  * Leaves level at -1, so a later set with a known level can fill it in.
  */
 public VUWorldInfo(String name,int ID,String description,int rating,int minRating,int width) {
  this.ID = ID;
  this.name = name;
  this.description = description;
  this.rating = rating;
  this.minRating = minRating;
  this.width = width;
 }

 public void set(VUInfo vui) {
  super.set(vui);
  // A plain VUInfo updates only the name and ID, which the superclass has already merged.
  if (!(vui instanceof VUWorldInfo)) return;
  VUWorldInfo wi = (VUWorldInfo) vui;
  if (wi.description != null) description = wi.description;
  // For example, a width of 200 stays 200 when the incoming width is -1.
  if (wi.width != -1) width = wi.width; 
  if (wi.rating != -1) rating = wi.rating; 
  if (wi.minRating != -1) minRating = wi.minRating; 
  if (wi.level != -1) level = wi.level; 
 }
}
