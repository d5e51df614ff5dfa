package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

/**
 * Converts parsed points into drawing coordinates. DXF coordinates are already drawing
 * coordinates (radii, scales and LWPOLYLINE vertices are used unconverted), so points are left as
 * they are.
 */
final class CoordConversionManager {
  private static final CoordConversionManager instance = new CoordConversionManager();

  static CoordConversionManager getInstance() {
    return instance;
  }

  void processCoord(Point3d point) {
  }
}
