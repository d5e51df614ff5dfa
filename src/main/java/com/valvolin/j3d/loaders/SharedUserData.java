/*
 * Pairs a source SharedGroup with a target SharedGroup, both stored as given.
 */
package com.valvolin.j3d.loaders;

import javax.media.j3d.SharedGroup;

class SharedUserData
{
  SharedGroup source;
  SharedGroup target;

  SharedUserData(final SharedGroup source, final SharedGroup target)
  {
    this.source = source;
    this.target = target;
  }
}
