/*
 * Reads a DXF SOLID's four corner points, thickness and extrusion, and passes the corners through
 * CoordConversionManager. vectorize3D transforms the corners and emits one filled Java 3D triangle
 * or quad with the entity's coloring. The winding order is picked from the sign of a cross
 * product, so the face keeps a consistent orientation.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.QuadArray;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * dxf-entity SOLID
 */
class DxfE_Solid extends DxfEntity {

  static final double DEF_THICKNESS = 0;
  static final Point3d DEF_EXTRUSION = new Point3d(0, 0, 1);

  double m_thickness;
  /**
   * Corners in the order they are read: codes 10, 11, 12 and 13.
   */
  Point3d m_points[] = new Point3d[4];
  Point3d m_extrusion;

  DxfE_Solid (DxfDocument pdoc, PairContainer pc, String entityType) {
    super(pdoc, pc, entityType);
    parse(pc);
  }

  private void parse(PairContainer pc) {
    double l_thick = new Double(pc.getValue(Dxf.CODE39, "0")).doubleValue();
    // The x and y values are read without a default, while z falls back to 0.
    double x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();
    double y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();
    double z = new Double(pc.getValue(Dxf.CODE30, "0")).doubleValue();
    Point3d l_first = new Point3d(x, y, z);
    x = new Double(pc.getValue(Dxf.CODE11)).doubleValue();
    y = new Double(pc.getValue(Dxf.CODE21)).doubleValue();
    z = new Double(pc.getValue(Dxf.CODE31, "0")).doubleValue();
    Point3d l_second = new Point3d(x, y, z);
    x = new Double(pc.getValue(Dxf.CODE12)).doubleValue();
    y = new Double(pc.getValue(Dxf.CODE22)).doubleValue();
    z = new Double(pc.getValue(Dxf.CODE32, "0")).doubleValue();
    Point3d l_third = new Point3d(x, y, z);
    x = new Double(pc.getValue(Dxf.CODE13)).doubleValue();
    y = new Double(pc.getValue(Dxf.CODE23)).doubleValue();
    z = new Double(pc.getValue(Dxf.CODE33, "0")).doubleValue();
    Point3d l_fourth = new Point3d(x, y, z);
    x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();
    y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();
    z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();
    Point3d l_extr = new Point3d(x, y, z);

    initSolid(l_first, l_second, l_third, l_fourth, l_thick, l_extr);
  }

  private void initSolid(Point3d pfirst, Point3d psecond, Point3d pthird, Point3d pfourth, double pthickness, Point3d pextrusion) {
    // The corners are converted in place before being stored; the extrusion vector is not
    // converted.
    CoordConversionManager.getInstance().processCoord(pfirst);
    CoordConversionManager.getInstance().processCoord(psecond);
    CoordConversionManager.getInstance().processCoord(pthird);
    CoordConversionManager.getInstance().processCoord(pfourth);
    m_thickness = pthickness;
    m_points[0] = pfirst;
    m_points[1] = psecond;
    m_points[2] = pthird;
    m_points[3] = pfourth;
    m_extrusion = pextrusion;
  }

  public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj) {
    if (!dxfDoc.getLayer(m_layer).isLayerOn())
      return false;

    GeometryArray array = null;

    Point3d vp1 = ptransform.multPoint3D(m_points[0]);
    Point3d vp2 = ptransform.multPoint3D(m_points[1]);
    Point3d vp3 = ptransform.multPoint3D(m_points[2]);
    Point3d vp4 = ptransform.multPoint3D(m_points[3]);

    // The cross product of (p1−p2) and (p4−p2) decides the winding. For p1=(0,1,0), p2=(0,0,0),
    // p4=(1,0,0), vec1=(0,1,0) and vec2=(1,0,0) give z = 0·0 − 1·1 = −1, so change stays false and
    // the natural order is used.
    Vector3d vec = new Vector3d();
    Vector3d vec1 = new Vector3d(vp1.x - vp2.x, vp1.y - vp2.y, vp1.z - vp2.z);
    Vector3d vec2 = new Vector3d(vp4.x - vp2.x, vp4.y - vp2.y, vp4.z - vp2.z);
    vec.cross(vec1, vec2);
    boolean change = false;
    if (vec.z > 0.0) {
      change = true;
    }
    // Exact coordinate equality of the transformed third and fourth corners marks the degenerate
    // case as a triangle.
    if (vp3.equals(vp4)) { // triangle
      array = new TriangleArray(3, GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE);
      double[] newPoints = new double[9];
      // When change is set, the second and third vertices swap places, which reverses the
      // triangle's winding.
      if (!change) {
        newPoints[0] = vp1.x;
        newPoints[1] = vp1.y;
        newPoints[2] = vp1.z;
        newPoints[3] = vp2.x;
        newPoints[4] = vp2.y;
        newPoints[5] = vp2.z;
        newPoints[6] = vp3.x;
        newPoints[7] = vp3.y;
        newPoints[8] = vp3.z;
      }
      else {
        newPoints[0] = vp1.x;
        newPoints[1] = vp1.y;
        newPoints[2] = vp1.z;
        newPoints[3] = vp3.x;
        newPoints[4] = vp3.y;
        newPoints[5] = vp3.z;
        newPoints[6] = vp2.x;
        newPoints[7] = vp2.y;
        newPoints[8] = vp2.z;
      }
      array.setCoordRefDouble(newPoints);

    }
    else {
      // A quad is emitted as corners 1,2,4,3, or reversed as 1,3,4,2. This walks the outline
      // because SOLID stores its third and fourth corners in crossing order.
      array = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE);
      double[] newPoints = new double[12];
      if (!change) {
        newPoints[0] = vp1.x;
        newPoints[1] = vp1.y;
        newPoints[2] = vp1.z;
        newPoints[3] = vp2.x;
        newPoints[4] = vp2.y;
        newPoints[5] = vp2.z;
        newPoints[6] = vp4.x;
        newPoints[7] = vp4.y;
        newPoints[8] = vp4.z;
        newPoints[9] = vp3.x;
        newPoints[10] = vp3.y;
        newPoints[11] = vp3.z;
      }
      else {
        newPoints[0] = vp1.x;
        newPoints[1] = vp1.y;
        newPoints[2] = vp1.z;
        newPoints[3] = vp3.x;
        newPoints[4] = vp3.y;
        newPoints[5] = vp3.z;
        newPoints[6] = vp4.x;
        newPoints[7] = vp4.y;
        newPoints[8] = vp4.z;
        newPoints[9] = vp2.x;
        newPoints[10] = vp2.y;
        newPoints[11] = vp2.z;
      }
      array.setCoordRefDouble(newPoints);
    }
    // Appearance slot 0 with the entity's coloring applies to either array type.
    Appearance appear = DXFObj.createAppearance(0);
    appear.setColoringAttributes(getColoring(DXFObj));
    gc.addShape3D(array, appear);
    return true;
  }

}
