/*
 * Holds one VERTEX entity: its converted coordinates, its flag bits and, when the code 70 flag
 * value is below 0x20, the start width, end width and bulge. The width and bulge getters return 0
 * when these parameters are absent. DxfE_Polyline calls isControlPoint and isVertex2D to decide
 * how to store each vertex.
 */
package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

/**
 * dxf-entity VERTEX
 */
class DxfE_Vertex extends DxfEntity {

  private static final int PARAM_START_WIDTH = 0;
  private static final int PARAM_END_WIDTH = 1;
  private static final int PARAM_BULGE = 2;

  public static final int FLAG_CONTROLPOINT = 0x10;
  public static final int FLAG_3DPOLYLINE = 0x20;
  public static final int FLAG_3DPOLYGON = 0x40;
  public static final int FLAG_3DPOLYFACE = 0x80;
  double x;
  double y;
  double z;
  private double m_optParams[];
  private int m_flags;

  DxfE_Vertex (DxfDocument pdoc, PairContainer pc, String entityType) {
    super(pdoc, pc, entityType);
    parse(pc);
  }

  private void parse(PairContainer pc) {
    double x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();
    double y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();
    double z = new Double(pc.getValue(Dxf.CODE30, "0")).doubleValue();
    Point3d l_point = new Point3d(x, y, z);
    int l_flags = new Integer(pc.getValue(Dxf.CODE70, "0")).intValue();
    double l_params[] = null;
    // This is a numeric comparison, not a bit test. Flags 0x10 (16 < 32) still read the
    // parameters, while 0x21, 0x40 or 0x80 read none.
    if (l_flags < FLAG_3DPOLYLINE) {
      l_params = new double[3];
      l_params[PARAM_START_WIDTH] = new Double(pc.getValue(Dxf.CODE40, "0")).doubleValue();
      l_params[PARAM_END_WIDTH] = new Double(pc.getValue(Dxf.CODE41, "0")).doubleValue();
      l_params[PARAM_BULGE] = new Double(pc.getValue(Dxf.CODE42, "0")).doubleValue();
    }
    initVertex(l_flags, l_point, l_params);
  }

  private void initVertex(int pflags, Point3d ppoint, double[] params) {
    CoordConversionManager.getInstance().processCoord(ppoint);
    if (params != null) {
      // The clone keeps the stored array separate from the caller's.
      m_optParams = params.clone();
    }
    x = ppoint.x;
    y = ppoint.y;
    z = ppoint.z;
    m_flags = pflags;
  }

  boolean isControlPoint() {
    if ( (m_flags & FLAG_CONTROLPOINT) != 0)
      return true;
    else
      return false;
  }

  double getBulge() {
    if (m_optParams == null)
      return 0.0;
    return m_optParams[PARAM_BULGE];
  }

  double getStartWidth() {
    if (m_optParams == null)
      return 0.0;
    return m_optParams[PARAM_START_WIDTH];
  }

  double getEndWidth() {
    if (m_optParams == null)
      return 0.0;
    return m_optParams[PARAM_END_WIDTH];
  }

  Point3d getPoint() {
    return new Point3d(x, y, z);
  }

  /**
   * A vertex counts as 2D exactly when the width/bulge parameters were read.
   */
  boolean isVertex2D() {
    if (m_optParams != null)
      return true;
    else
      return false;
  }

  /**
   * Indexes m_optParams directly, so it is valid only for vertices where isVertex2D is true.
   */
  MathArc getArc(double x2, double y2) {
    return MathArc.getArc(m_optParams[PARAM_BULGE], x, y, x2, y2);
  }

}
