package com.valvolin.vuapi.util;

import com.valvolin.vuapi.objects.VUObjectInfo;

import java.util.Collection;
import java.util.Iterator;

/**
 * VUInfoTool for VUObjectInfo elements; elements also match on the previous ID.
 */
public class VUObjectInfoTool extends VUInfoTool {

 public VUObjectInfoTool() {
 }

 public VUObjectInfoTool(Collection c) {
  new Exception("Constructor not supported)");
 }

 // find in vector or adds new one
 public VUObjectInfo setVUInfo(VUObjectInfo vui) {
  if (size()>0) {
   // iterate through elements and find a matching one
   VUObjectInfo cui = null;
   final Iterator iter = iterator();
   while (iter.hasNext()) {
    cui = (VUObjectInfo) iter.next();
    // Also matches a stored element whose ID equals vui.previousID when that is not -1.
    // For example, stored ID 5 matches an incoming object with previousID 5 and a new ID 9.
    if ((vui.previousID != -1 && cui.ID == vui.previousID) || (cui.ID != -1 && cui.ID == vui.ID) || (cui.name!=null && cui.name.equalsIgnoreCase(vui.name))) {
      // Updates in place and returns the stored element. Only the first match is used.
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
 public VUObjectInfo getVUInfo(VUObjectInfo vui) {
  if (size()>0) {
   VUObjectInfo cui = null;
   final Iterator iter = iterator();
   while (iter.hasNext()) {
    cui = (VUObjectInfo) iter.next();
    if ((vui.previousID != -1 && cui.ID == vui.previousID) || (cui.ID != -1 && cui.ID == vui.ID) || (cui.name!=null && cui.name.equalsIgnoreCase(vui.name))) {
      return cui;
    }
   }
  } 
  return null;
 } 

 // deletes info in vector
 public void deleteVUInfo(VUObjectInfo vui) {
  if (size()>0) {
   // iterate through elements and remove the matching ones
   VUObjectInfo cui = null;
   final Iterator iter = iterator();
   while (iter.hasNext()) {
    cui = (VUObjectInfo) iter.next();
    if ((vui.previousID != -1 && cui.ID == vui.previousID) || (cui.ID != -1 && cui.ID == vui.ID) || (cui.name!=null && cui.name.equalsIgnoreCase(vui.name))) {
     // Removes all matches. Iterator.remove keeps the iteration valid.
     iter.remove();
    }
   }
  }
 }

}
