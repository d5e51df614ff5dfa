/*
 * Base for parsed drawing entities: the constructor stores the owning document, reads the common
 * properties (handle, owner handle, layer, paper-space flag, color, linetype, linetype scale,
 * visibility) and registers the entity with the document. Color and linetype are kept as written
 * and resolved on each request. A property override comes first, then layer or block lookups, then
 * the stored value. The block lookups need setParentBlock to have been called first.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.awt.Color;

import javax.media.j3d.ColoringAttributes;

abstract class DxfEntity implements DxfDrawable {
  String m_type;
  String m_handle;
  String m_parentHandle;
  boolean m_inPaperSpace;
  boolean m_visible;
  String m_layer;
  String m_linetype;
  int m_colorIndex;
  double m_linetypeScale;
  DxfDocument dxfDoc;
  DxfBlock parent;
  PropertyOverriding propOver;

  /**
   * Descripcion: genera las colecciones de propiedades comunes a todas las
   * entidades
   * 
   */
  private void initEntity(String ptype, String player, boolean pinPaperSpace,
      int pcolorIndex, String plinetype, double plinetypeScale, boolean pvisible) {
    m_type = new String(ptype);
    m_inPaperSpace = pinPaperSpace;
    m_colorIndex = pcolorIndex;
    m_linetype = plinetype;
    m_linetypeScale = plinetypeScale;
    m_visible = pvisible;
    m_layer = player;
  }

  private void parse(PairContainer pc, String entityType) {
    setHandle(pc.getValue(Dxf.CODE5));
    setParentHandle(pc.getValue(Dxf.CODE330));
    // Common properties are read from the AcDbEntity subclass group when it is present, and from
    // the whole container otherwise; handle and owner handle are always read from the full
    // container.
    PairContainer pce = pc.getSubclassPairs("AcDbEntity");
    if (pce == null) pce = pc;
    // Defaults when codes are absent: not in paper space, color 256 (by layer), linetype BYLAYER,
    // scale 1, and visible, since code 60 holds an invisibility flag that is negated here.
    initEntity(entityType, pce.getValue(Dxf.CODE8), Util.CBool(pce.getValue(
        Dxf.CODE67, "0")), new Integer(pce.getValue(Dxf.CODE62, "256"))
        .intValue(), pce.getValue(Dxf.CODE6, "BYLAYER"), new Double(pce
        .getValue(Dxf.CODE48, "1")).doubleValue(), !Util.CBool(pce.getValue(
        Dxf.CODE60, "0")));

  }

  String getHandle() {
    return m_handle;
  }

  String getParentHandle() {
    return m_parentHandle;
  }

  String getType() {
    return m_type;
  }

  DxfBlock getParentBlock() {
    return parent;
  }

  int getColorIndex() {
    return m_colorIndex;
  }

  int getRealColorIndex() {
    int i = 0;
    int color;
    // An override with its color flag set replaces the entity's own index; 256 then means the
    // layer's color and 0 the parent block's current color, e.g. a stored 256 on a layer of color
    // 3 yields 3.
    if (propOver != null && propOver.flagColor())
      color = propOver.getColorIndex();
    else
      color = m_colorIndex;
    if (color == 256)
      i = dxfDoc.getLayer(m_layer).getColorIndex();
    else if (color == 0)
      i = parent.getCurrentColor();
    else
      i = color;
    return i;
  }

  int getColorIndexByLayer() {
    return dxfDoc.getLayer(m_layer).getColorIndex();
  }

  int getColorIndexByBlock() {
    return parent.getCurrentColor();
  }

  Color getColor() {
    int i = 0;
    int color;
    if (propOver != null && propOver.flagColor())
      color = propOver.getColorIndex();
    else
      color = m_colorIndex;
    if (color == 256)
      i = dxfDoc.getLayer(m_layer).getColorIndex();
    else if (color == 0)
      i = parent.getCurrentColor();
    else
      i = color;
    // Same resolution as getRealColorIndex, then converted to an AWT color.
    return DxfColors.indexToColor(i);
  }

  ColoringAttributes getColoring(DXFObjects DXFObj) {
    int i = 0;
    int color;
    if (propOver != null && propOver.flagColor())
      color = propOver.getColorIndex();
    else
      color = m_colorIndex;
    if (color == 256)
      i = dxfDoc.getLayer(m_layer).getColorIndex();
    else if (color == 0)
      i = parent.getCurrentColor();
    else
      i = color;
    return DxfColors.indexToColorAtt(i, DXFObj);
  }

  DxfLineType getLineType() {
    DxfLineType ret;
    // BYLAYER and BYBLOCK match in any case; BYLAYER uses the layer's linetype name, BYBLOCK the
    // parent block's current linetype.
    if (m_linetype.compareToIgnoreCase("BYLAYER") == 0)
      ret = dxfDoc.getLineType(dxfDoc.getLayer(m_layer).getLineTypeName());
    else if (m_linetype.compareToIgnoreCase("BYBLOCK") == 0)
      ret = parent.getCurrentLineType();
    else
      ret = dxfDoc.getLineType(m_linetype);
    return ret;
  }

  DxfLayer getLayer() {
    return dxfDoc.getLayer(m_layer);
  }

  void setHandle(String handle) {
    m_handle = handle;
  }

  void setParentHandle(String handle) {
    m_parentHandle = handle;
  }

  void setCurrentPropertyOverriding(PropertyOverriding pPropOver) {
    propOver = pPropOver;
  }

  void initialize(DXFObjects DXFObj) {

  }

  /**
   * Base behaviour returns false and adds nothing to gc.
   */
  public boolean vectorize3D(GeometryContainer gc, Matrix ptransform,
      DXFObjects DXFObj) {
    return false;
  }

  void setParentBlock(DxfBlock pParent) {
    parent = pParent;
  }

  DxfEntity(DxfDocument pdoc, PairContainer pc, String entityType) {
    dxfDoc = pdoc;
    parse(pc, entityType);
    pdoc.addEntityByRef(this);
  }
}
