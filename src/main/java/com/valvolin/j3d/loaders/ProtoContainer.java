/*
 * Pairs a name with a SharedGroup that collects TransformGroup children through addChild; the
 * group allows reading its children, so they can be listed once it is live or compiled.
 */
package com.valvolin.j3d.loaders;

import javax.media.j3d.SharedGroup;
import javax.media.j3d.TransformGroup;

class ProtoContainer
{
  private String      Name;
  private SharedGroup ShareFragments;

  ProtoContainer(String Name)
  {
    this.Name = Name;
    ShareFragments = new SharedGroup();
    ShareFragments.setCapability(SharedGroup.ALLOW_CHILDREN_READ);
  }

  void addChild(final TransformGroup AddNode)
  {
    ShareFragments.addChild(AddNode);
  }

  String getName()
  {
    return Name;
  }

  SharedGroup getNode()
  {
    return ShareFragments;
  }
}
