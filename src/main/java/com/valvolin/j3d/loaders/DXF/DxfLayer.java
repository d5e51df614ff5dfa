/*
 * Holds one layer table entry: name, flags, a color index and an uppercased linetype name, with
 * the on/off state taken from the color's sign.
 */
package com.valvolin.j3d.loaders.DXF;

final class DxfLayer {
  private static final int LAYER_ON = 0;
  private static final int LAYER_OFF = 1;
  private String name;
  private int flags;
  private int color;
  private String linetype;
  private int state;

  protected DxfLayer() {

  }

  DxfLayer(String pName, int pFlags, int pColor, String pLinetype) {
    // A negative color number marks the layer as switched off
    if (pColor < 0)
      state = LAYER_OFF;
    else
      state = LAYER_ON;
    name = pName;
    flags = pFlags;
    // The sign is stripped after the state is set, e.g. -7 gives a switched-off layer of color 7.
    color = Math.abs(pColor);
    linetype = pLinetype.toUpperCase();
  }

  int getColorIndex() {
    return color;
  }

  boolean isLayerOn() {
    if (state == LAYER_ON)
      return true;
    else
      return false;
  }

  String getLineTypeName() {
    return linetype;
  }
}
