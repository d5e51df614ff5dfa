/*
 * Stores a DXF POLYLINE's header values and collects the VERTEX entities that follow it, then
 * turns them into Java 3D line geometry. The constructor parses the group codes into fields.
 * addEntity is then called once per vertex: it puts control points in their own list and wraps 2D
 * vertices as PolyVertex2D, tracking whether any of them has width. vectorize3D must run after
 * every vertex has been added. It takes one of three output paths: a simple line strip, a wide
 * line strip, or, for 3D polylines, a LineStripArray filled directly from the transformed
 * vertices.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineStripArray;
import javax.vecmath.Point3d;

/**
 * dxf-entity POLYLINE
 */
class DxfE_Polyline extends DxfEntity implements DxfEntityContainer {
  static final int FLAG_CLOSED = 0x01;
  static final int FLAG_3DPOLYLINE = 0x08;
  static final int FLAG_3DPOLYGON = 0x10;
  static final int FLAG_3DPOLYFACE = 0x40;
  /**
   * Mixed list: DxfE_Vertex objects for vertices without width/bulge parameters, PolyVertex2D
   * objects for those with them.
   */
  ArrayList vertices = new ArrayList(10);
  ArrayList controlpoints;
  double m_thickness;
  double m_elevation;
  int m_polyFlags;
  double m_width1;
  double m_width2;
  int m_smoothFlags;
  Point3d m_extrusion;

  /**
   * Counts only the non-2D vertices; getVertexCount uses vertices.size() instead.
   */
  int m_vertexCount;
  /**
   * Becomes true once any 2D vertex has a positive start or end width; it picks LinestripComplex
   * over LinestripSimple.
   */
  boolean hasWidth;

  DxfE_Polyline (DxfDocument pdoc, PairContainer pc, String entityType) {
    super(pdoc, pc, entityType);
    parse(pc);
  }

  private void parse(PairContainer pc) {
    double l_thick = new Double(pc.getValue(Dxf.CODE39, "0")).doubleValue();
    double l_startWidth = new Double(pc.getValue(Dxf.CODE40, "0")).doubleValue();
    double l_endWidth = new Double(pc.getValue(Dxf.CODE41, "0")).doubleValue();
    double l_eleva = new Double(pc.getValue(Dxf.CODE30, "0")).doubleValue();
    int l_flags = new Integer(pc.getValue(Dxf.CODE70, "0")).intValue();
    int l_smoothFlags = new Integer(pc.getValue(Dxf.CODE75, "0")).intValue();
    double x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();
    double y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();
    // The extrusion z defaults to 1, so with no 210/220/230 codes the extrusion is (0,0,1).
    double z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();
    Point3d l_extr = new Point3d(x, y, z);
    initPolyline(l_flags, l_startWidth, l_endWidth, l_eleva, l_smoothFlags, l_thick, l_extr);
  }

  private void initPolyline(int pflags, double pstartWidth, double pendWidth, double pelevation, int psmoothFlags, double pthickness, Point3d pextrusion) {
    m_polyFlags = pflags;
    m_width1 = pstartWidth;
    m_width2 = pendWidth;
    m_elevation = pelevation;
    m_smoothFlags = psmoothFlags;
    m_thickness = pthickness;
    m_extrusion = pextrusion;
  }

  boolean isClosed() {
    if ( (m_polyFlags & FLAG_CLOSED) != 0)
      return true;
    else
      return false;
  }

  /**
   * True only when the closed bit is set and the first and last vertices differ under
   * PolylineUtil.compare. A closed square with four distinct corners gives true, and one closing
   * point is added. It indexes the list, so it needs at least one vertex.
   */
  boolean needClose() {
    if ( (m_polyFlags & FLAG_CLOSED) != 0 && 0 !=
        PolylineUtil.compare(vertices.get(0),
                            vertices.get(vertices.size() - 1)))
      return true;
    else
      return false;
  }

  int getVertexCount() {
    return vertices.size();
  }

  /**
   * Expects every child entity to be a DxfE_Vertex; the cast throws otherwise.
   */
  public void addEntity(DxfEntity pentity, DXFObjects DXFObj) {
    DxfE_Vertex vertex = (DxfE_Vertex) pentity;
    if (vertex.isControlPoint()) {
      if (controlpoints == null) {
        controlpoints = new ArrayList(10);
      }
      controlpoints.add(vertex);
    }
    else {
      if (!vertex.isVertex2D()) {
        vertices.add(vertex);
        m_vertexCount++;
      }
      else {
        double sw = vertex.getStartWidth();
        double ew = vertex.getEndWidth();
        // Only x and y are kept for a 2D vertex; its z is replaced by m_elevation during
        // vectorization.
        PolyVertex2D newvertex = new PolyVertex2D(vertex.x, vertex.y, sw, ew, vertex.getBulge());
        vertices.add(newvertex);
        hasWidth = hasWidth || (sw > 0) || (ew > 0);
      }
    }
  }

  public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj) {
    try {
      // Fewer than two vertices draws nothing; this also keeps needClose from indexing an empty
      // list.
      if (getVertexCount() < 2) {

        return false;
      }
      if (!dxfDoc.getLayer(m_layer).isLayerOn())
        return false;
      // Tests bit 0x08 of group code 70.
      if ( (m_polyFlags & FLAG_3DPOLYLINE) == 0) { // not a 3d-polyline
        int i = 0;
        Point3d[] vertarray = null;
        double grads = 5.0;
        Vectorization vec = new Vectorization();
        vec.setGrads(grads);
        List vlist = PolylineUtil.vectorize(vec, vertices, needClose(), false);

        // The point array is only needed by LinestripSimple; the wide path passes the whole vertex
        // list instead.
        if (!hasWidth) {
          vertarray = new Point3d[vlist.size()];
        }
        Iterator it = vlist.iterator();
        while (it.hasNext()) {
          Vertex nv = (Vertex) it.next();
          // Each point is raised to the polyline's elevation and transformed before it is copied
          // into vertarray or handed to LinestripComplex, because both paths read nv.coord
          // afterwards.
          nv.coord.z = m_elevation;
          ptransform.multPoint3D_Static(nv.coord);
          if (!hasWidth) {
            vertarray[i++] = nv.coord;
          }
        }

        DxfLineType linetype = getLineType();

        if (hasWidth) {
          LinestripComplex linestrip = new LinestripComplex(vlist, isClosed(),
              getColoring(DXFObj), DXFObj);
          // The effective linetype scale is the document's global scale times the entity's, e.g. 2
          // × 0.5 = 1.
          linestrip.setLineType(linetype, dxfDoc.getGlobalLinetypeScale() * m_linetypeScale);
          linestrip.addGeometry(gc);
          return true;
        }
        else {
          LinestripSimple linestrip = new LinestripSimple(vertarray,
              getColoring(DXFObj), DXFObj);
          linestrip.setLineType(linetype, dxfDoc.getGlobalLinetypeScale() * m_linetypeScale);
          linestrip.addGeometry(gc);
          return true;
        }
      }
      else { //TODO: calculate width
        // a closed polyline repeats its first vertex at the end
        int n = vertices.size() + (needClose() ? 1 : 0);
        // One strip of n vertices, by reference, so the coordinates come from the newPoints array
        // attached below.
        LineStripArray lines = new LineStripArray(n, GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE,
                                                  new int[] {n});
        Iterator it = vertices.iterator();
        int i = 0;

        double[] newPoints = new double[n * 3];
        while (it.hasNext()) {
          DxfE_Vertex v = (DxfE_Vertex) it.next();
          Point3d myp3 = ptransform.multPoint3D(v.x, v.y, v.z);

          newPoints[i * 3] = myp3.x;
          newPoints[i * 3 + 1] = myp3.y;
          newPoints[i * 3 + 2] = myp3.z;
          i++;
        }
        // When closing, the first point's xyz is copied into the spare last slot. With 4 vertices,
        // n = 5, i = 4, and elements 0–2 go to 12–14.
        if (i < n) System.arraycopy(newPoints, 0, newPoints, i * 3, 3);
        lines.setCoordRefDouble(newPoints);
        Appearance appear = DXFObj.createAppearance(0);
        appear.setColoringAttributes(getColoring(DXFObj));
        gc.addShape3D(lines, appear);
        return true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return false;
    }
  }
}
