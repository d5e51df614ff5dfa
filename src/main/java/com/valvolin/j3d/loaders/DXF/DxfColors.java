package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;
import com.valvolin.j3d.loaders.Objects;

import java.awt.Color;

import javax.media.j3d.ColoringAttributes;
import javax.vecmath.Color3f;

/**
 * The AutoCAD Color Index (ACI) palette.
 */
final class DxfColors {
  /**
   * Used for 0 (BYBLOCK), 256 (BYLAYER) and indices outside 1..255.
   */
  static final Color DEFAULT = Color.white;
  private static final Color[] BASE = {null, Color.red, Color.yellow, Color.green, Color.cyan,
      Color.blue, Color.magenta, Color.white, new Color(128, 128, 128), new Color(192, 192, 192)};
  /**
   * Brightness of the five shades of each hue in 10..249, from (index % 10) / 2.
   */
  private static final double[] SHADES = {1.0, 0.8, 0.6, 0.5, 0.3};

  /**
   * 1..9 are the standard colours; 10..249 go round the hue wheel in 15 degree steps, ten per hue
   * (even indices full colour, odd ones half saturated, in five shades); 250..255 are greys.
   */
  static Color indexToColor(int index) {
    if (index < 1 || index > 255) return DEFAULT;
    if (index < 10) return BASE[index];
    if (index >= 250) {
      int grey = 51 + (index - 250) * 204 / 5;
      return new Color(grey, grey, grey);
    }
    int max = (int) (255 * SHADES[(index % 10) / 2]);
    int min = (index % 2 == 1) ? max / 2 : 0;
    double h = (index / 10 - 1) * 15 / 60.0;
    int sector = (int) h;
    int up = min + (int) ((max - min) * (h - sector));
    int down = min + (int) ((max - min) * (1 - (h - sector)));
    switch (sector) {
    case 0: return new Color(max, up, min);
    case 1: return new Color(down, max, min);
    case 2: return new Color(min, max, up);
    case 3: return new Color(min, down, max);
    case 4: return new Color(up, min, max);
    default: return new Color(max, min, down);
    }
  }

  /**
   * Coloring attributes for the index, with the shade model and colour-write capability that
   * Objects.createAppearance gives its own.
   */
  static ColoringAttributes indexToColorAtt(int index, DXFObjects DXFObj) {
    ColoringAttributes att = new ColoringAttributes(new Color3f(indexToColor(index)),
        DXFObj.Quality == Objects.FASTEST ? ColoringAttributes.FASTEST
        : ColoringAttributes.NICEST);
    if ((DXFObj.getCapabilityFlags() & Objects.ALLOW_COLOR_WRITE) != 0)
      att.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    return att;
  }
}
