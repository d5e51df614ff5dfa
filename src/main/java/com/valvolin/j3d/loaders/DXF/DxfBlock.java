package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.Iterator;
import java.util.LinkedList;

import javax.vecmath.Point3d;

/**
 * A block definition, or model or paper space: its entities in file order, its base point and the
 * BYBLOCK colour, linetype and attributes set by the INSERT or DIMENSION drawing it.
 */
public class DxfBlock {
  DxfDocument dxfDoc;
  String name;
  Point3d base = new Point3d();
  LinkedList entities = new LinkedList();
  private int currentColor = 7;
  private DxfLineType currentLineType;
  private LinkedList currentAttributes;

  /**
   * pc is the BLOCK record, whose codes 10/20/30 give the base point; model and paper space have
   * none.
   */
  DxfBlock(DxfDocument pdoc, PairContainer pc, String pname) {
    dxfDoc = pdoc;
    name = pname;
    if (pc != null) {
      base.x = new Double(pc.getValue(Dxf.CODE10, "0")).doubleValue();
      base.y = new Double(pc.getValue(Dxf.CODE20, "0")).doubleValue();
      base.z = new Double(pc.getValue(Dxf.CODE30, "0")).doubleValue();
      CoordConversionManager.getInstance().processCoord(base);
    }
  }

  void addEntity(DxfEntity ent, DXFObjects DXFObj) {
    entities.add(ent);
    ent.setParentBlock(this);
    dxfDoc.setLastAddedEntity(ent);
  }

  /**
   * Draws every entity with ptransform, after moving the base point to the origin. Returns true
   * when any entity was drawn.
   */
  public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj) {
    Matrix toBase = Matrix.getIdentityMatrix3D();
    toBase.setValue(1, 4, -base.x);
    toBase.setValue(2, 4, -base.y);
    toBase.setValue(3, 4, -base.z);
    Matrix transform = ptransform.multMatrix(toBase);
    boolean drawn = false;
    for (Iterator it = entities.iterator(); it.hasNext(); ) {
      if (((DxfEntity) it.next()).vectorize3D(gc, transform, DXFObj)) drawn = true;
    }
    return drawn;
  }

  int getCurrentColor() {
    return currentColor;
  }

  void setCurrentColor(int color) {
    currentColor = color;
  }

  DxfLineType getCurrentLineType() {
    return currentLineType;
  }

  void setCurrentLineType(DxfLineType linetype) {
    currentLineType = linetype;
  }

  void setCurrentAttributes(LinkedList attributes) {
    currentAttributes = attributes;
  }

  /**
   * The attribute with this tag among those of the current INSERT, or null.
   */
  DxfE_Attrib getAttribute(String tag) {
    if (currentAttributes == null) return null;
    for (Iterator it = currentAttributes.iterator(); it.hasNext(); ) {
      DxfE_Attrib att = (DxfE_Attrib) it.next();
      if (att.m_tag != null && att.m_tag.equalsIgnoreCase(tag)) return att;
    }
    return null;
  }
}
