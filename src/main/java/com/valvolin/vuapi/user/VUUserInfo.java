package com.valvolin.vuapi.user;

import com.valvolin.vuapi.util.VUInfo;

/**
 * Information about a user in the world. It is used to save and exchange user information in your applet.
 * <p>
 * The VUUserInfo class is an extended VUInfo class.
 * <p>
 * @see com.valvolin.vuapi.util.VUInfoTool
 * 
 */
public class VUUserInfo extends VUInfo {

 /**
  * -1 means "not known"; set() never copies -1 over an existing value.
  */
 public int visibility = -1;

 public VUUserInfo(String name,int visibility) {
  this.name = name;
  this.visibility = visibility;
 }
 public VUUserInfo(String name,int ID, int visibility) {
  this.name = name;
  this.visibility = visibility;
  this.ID = ID;
 }
 public VUUserInfo(int ID) {
  this.ID = ID;
 }

 /**
  * Merges ui into this object: only fields that ui actually has (ID not -1, name not null,
  * visibility not -1) replace current values.
  */
 public void set(VUInfo vui) {
  super.set(vui);
  if (!(vui instanceof VUUserInfo)) return;
  VUUserInfo ui = (VUUserInfo) vui;
  if (ui.visibility != -1) visibility = ui.visibility;
 }
}
