package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A read DXF drawing: model and paper space, blocks, layers, linetypes, text styles and the
 * entities by handle. Names are looked up ignoring case.
 */
public class DxfDocument {
  Face3DContainer faces3D;
  DxfBlock modelSpace;
  DxfBlock paperSpace;
  private HashMap blocks = new HashMap();
  private LinkedList arrowBlocks = new LinkedList();
  private HashMap layers = new HashMap();
  private HashMap lineTypes = new HashMap();
  private HashMap textStyles = new HashMap();
  private HashMap entities = new HashMap();
  private DxfEntity lastAdded;
  private double globalLinetypeScale = 1.0;
  private DxfLayer defaultLayer = new DxfLayer("0", 0, 7, "CONTINUOUS");
  private DxfTextStyle defaultTextStyle = new DxfTextStyle();
  private Graphics2D graphics;

  public DxfDocument() {
    faces3D = new Face3DContainer();
    modelSpace = new DxfBlock(this, null, "*MODEL_SPACE");
    paperSpace = new DxfBlock(this, null, "*PAPER_SPACE");
  }

  /**
   * Reads a DXF file into a new document. Throws when the file cannot be read.
   */
  public static DxfDocument openDocument(byte[] data, DXFObjects DXFObj)
      throws DxfReaderException {
    DxfFactory factory = new DxfFactory();
    new DxfReader().read(data, factory, DXFObj);
    return factory.getDocument();
  }

  public DxfBlock getBlock(String name) {
    if (name.compareToIgnoreCase("*MODEL_SPACE") == 0) return modelSpace;
    if (name.compareToIgnoreCase("*PAPER_SPACE") == 0) return paperSpace;
    return (DxfBlock) blocks.get(name.toUpperCase());
  }

  void addBlock(DxfBlock block) {
    blocks.put(block.name.toUpperCase(), block);
  }

  void addArrowBlock(String name) {
    arrowBlocks.add(name);
  }

  void setGlobalLinetypeScale(double scale) {
    globalLinetypeScale = scale;
  }

  double getGlobalLinetypeScale() {
    return globalLinetypeScale;
  }

  /**
   * Entities without a handle (R12 files) are not kept by handle.
   */
  void addEntityByRef(DxfEntity ent) {
    if (ent.getHandle() != null) entities.put(ent.getHandle(), ent);
  }

  DxfEntity getEntityByRef(String handle) {
    return (DxfEntity) entities.get(handle);
  }

  /**
   * Set by DxfBlock.addEntity, so it is the last entity stored in a block or space.
   */
  void setLastAddedEntity(DxfEntity ent) {
    lastAdded = ent;
  }

  DxfEntity getLastAddedEntity() {
    return lastAdded;
  }

  void addLayer(String name, int flags, int color, String linetype) {
    layers.put(name.toUpperCase(), new DxfLayer(name, flags, color, linetype));
  }

  DxfLayer getLayer(String name) {
    DxfLayer layer = name == null ? null : (DxfLayer) layers.get(name.toUpperCase());
    return layer == null ? defaultLayer : layer;
  }

  void addLineType(String name, int flags, int complexFlags, String desc, int numItems,
      double[] pattern, double patternLength) {
    lineTypes.put(name.toUpperCase(), new DxfLineType(name, flags, complexFlags, desc, numItems,
        pattern, patternLength));
  }

  /**
   * Null for unknown names, which are drawn continuous.
   */
  DxfLineType getLineType(String name) {
    if (name == null) return null;
    return (DxfLineType) lineTypes.get(name.toUpperCase());
  }

  void addTextStyle(String name, double height, double xFactor, double oblAngle, int flags,
      int genFlags, String fontFilename, String fontDesc) {
    textStyles.put(name, new DxfTextStyle(name, flags, genFlags, height, oblAngle, xFactor,
        fontFilename, fontDesc));
  }

  DxfTextStyle getTextStyle(String name) {
    DxfTextStyle style = (DxfTextStyle) textStyles.get(name.toUpperCase());
    return style == null ? defaultTextStyle : style;
  }

  /**
   * An off-screen graphics for measuring fonts.
   */
  Graphics2D getDefaultGraphics2D() {
    if (graphics == null)
      graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    return graphics;
  }

  /**
   * Called once the whole file is read. Layers, linetypes, styles and blocks are looked up by name
   * when drawn, so nothing is left to resolve here.
   */
  void initialize() {
  }
}
