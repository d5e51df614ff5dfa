/*
 * Reads a VIEWPORT's center, size, view center and view height. From these it derives a
 * scale-and-translate matrix that maps view coordinates onto the viewport rectangle, plus an
 * axis-aligned bounding box around the center.
 */
package com.valvolin.j3d.loaders.DXF;

import javax.vecmath.Point3d;

/**
 * dxf-entity VIEWPORT
 */
class DxfE_Viewport extends DxfEntity {
  private Point3d m_center;
  private double m_width;
  private double m_height;
  private Point3d m_viewCenter;
  private double m_viewWidth;
  private double m_viewHeight;
  private int m_id;
  private Matrix blockTransform = new Matrix(4, 4);
  private Point3d boundsMax;
  private Point3d boundsMin;

  DxfE_Viewport (DxfDocument pdoc, PairContainer pc, String entityType) {
    super(pdoc, pc, entityType);
    parse(pc);
  }

  Point3d getCenter() {
    return new Point3d(m_center);
  }

  double getWidth() {
    return m_width;
  }

  double getHeight() {
    return m_height;
  }

  private void parse(PairContainer pc) {
    double cx, cy;
    Point3d l_center;
    double l_w, l_h, l_viewh;
    // Builds group code 69 locally as an Integer key for getValue.
    Integer CODE69 = new Integer(69);

    cx = new Double(pc.getValue(Dxf.CODE10)).doubleValue();
    cy = new Double(pc.getValue(Dxf.CODE20)).doubleValue();
    l_center = new Point3d(cx, cy, 0);
    l_w = new Double(pc.getValue(Dxf.CODE40)).doubleValue();
    l_h = new Double(pc.getValue(Dxf.CODE41)).doubleValue();
    cx = new Double(pc.getValue(Dxf.CODE12)).doubleValue();
    cy = new Double(pc.getValue(Dxf.CODE22)).doubleValue();
    Point3d l_viewcenter = new Point3d(cx, cy, 0);
    l_viewh = new Double(pc.getValue(Dxf.CODE45)).doubleValue();
    int l_id = new Integer(pc.getValue(CODE69)).intValue();
    initViewport(l_center, l_w, l_h, l_viewcenter, l_viewh, l_id);
  }

  private void initViewport(Point3d pcenter, double pwidth, double pheight, Point3d pviewCenter,
                            double pviewHeight, int pid) {
    CoordConversionManager.getInstance().processCoord(pcenter);
    CoordConversionManager.getInstance().processCoord(pviewCenter);
    m_center = pcenter;
    m_viewCenter = pviewCenter;
    m_width = pwidth;
    m_height = pheight;
    m_viewHeight = pviewHeight;
    m_id = pid;
    // The view width keeps the viewport's aspect ratio: width 200, height 100 and view height 50
    // give a view width of 100.
    m_viewWidth = m_width * m_viewHeight / m_height;
    // The scale maps view height to viewport height (100 / 50 = 2). It is applied to x and y only;
    // z keeps a factor of 1.
    double scl = m_height / m_viewHeight;
    blockTransform.setToScaled3D(scl, scl, 1);
    // The translation is the center minus the scaled view center, so the view center lands on the
    // viewport center. Center (300,200) and view center (10,20) with scale 2 give (280,160), and
    // 2·10 + 280 = 300.
    double vcsx = pviewCenter.x * scl;
    double vcsy = pviewCenter.y * scl;
    blockTransform.setValue(1, 4, pcenter.x - vcsx);
    blockTransform.setValue(2, 4, pcenter.y - vcsy);
    calcBoundingBox();
  }

  /**
   * The box extends half the width and height on each side of the center, at z = 0.
   */
  private void calcBoundingBox() {
    double x1 = m_center.x - m_width / 2.0;
    double x2 = m_center.x + m_width / 2.0;
    double y1 = m_center.y - m_height / 2.0;
    double y2 = m_center.y + m_height / 2.0;
    boundsMax = new Point3d(x2, y2, 0.0);
    boundsMin = new Point3d(x1, y1, 0.0);
  }
}
