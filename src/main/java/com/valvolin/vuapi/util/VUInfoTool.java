package com.valvolin.vuapi.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The VUInfoTool class is a Vector class extension. It helps managing users or other information in your applet.<br>
 * This class allows you to do an 'updating' of elements. This means that if the ID or name of the passed VUInfo object matches an element that already exists,
 * then this element will be 'updated'.<br>
 * 
 * @see VUInfo
 *
 * 
 */
public class VUInfoTool extends Vector {

 public VUInfoTool() {
 }

 public VUInfoTool(Collection c) {
  new Exception("Constructor not supported)");
 }

 // find in vector or adds new one
 public VUInfo setVUInfo(VUInfo vui) {
  // An element matches if its ID is not -1 and equals vui.ID, or its non-null name equals vui.name
  // ignoring case. The first match wins.
  if (size()>0) {
   // iterate through elements and find a matching one
   VUInfo cui = null;
   final Iterator iter = iterator();
   while (iter.hasNext()) {
    cui = (VUInfo) iter.next();
    // A null vui.name never matches by name, since equalsIgnoreCase(null) returns false.
    if ((cui.ID != -1 && cui.ID == vui.ID) || (cui.name!=null && cui.name.equalsIgnoreCase(vui.name))) {
      // The stored element is updated in place and returned, so callers should keep the return
      // value rather than vui.
      cui.set(vui);
      return cui;
    }
   }
  }
  // no matching element has been found
  add(vui);
  return vui;
 } 

 // find in vector
 public VUInfo getVUInfo(VUInfo vui) {
  if (size()>0) {
   VUInfo cui = null;
   final Iterator iter = iterator();
   while (iter.hasNext()) {
    cui = (VUInfo) iter.next();
    if ((cui.ID != -1 && cui.ID == vui.ID) || (cui.name!=null && cui.name.equalsIgnoreCase(vui.name))) {
      return cui;
    }
   }
  } 
  return null;
 } 

 // deletes info in vector
 public void deleteVUInfo(VUInfo vui) {
  if (size()>0) {
   // iterate through elements and remove the matching ones
   VUInfo cui = null;
   final Iterator iter = iterator();
   while (iter.hasNext()) {
    cui = (VUInfo) iter.next();
    if ((cui.ID != -1 && cui.ID == vui.ID) || (cui.name!=null && cui.name.equalsIgnoreCase(vui.name))) {
     // Removes every match, not just the first. Iterator.remove avoids
     // ConcurrentModificationException.
     iter.remove();
    }
   }
  }
 }

}
