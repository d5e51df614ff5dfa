package com.valvolin.vuapi.util;

/**
 * Information about an element in the world. It is used to save and exchange information in your applet. It is defined to be subclassed for the VUInfoTool class.
 * <p>
 * @see VUInfoTool
 * 
 */
public class VUInfo {

 public String name = null;
 /**
  * -1 and null mark "not set". set() skips them, and the tools match on ID only when the stored
  * one is not -1.
  */
 public long ID = -1;

 public VUInfo() {
 }

 public void set(VUInfo vui) {
  if (vui.ID != -1) ID = vui.ID;
  if (vui.name != null) name = vui.name; 
 }

}
