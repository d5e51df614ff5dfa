/*
 * Builds a case-sensitive lookup table from entity type names such as LINE or 3DFACE to the parser
 * objects that turn an entity's code/value pairs into objects. A lookup with an unlisted name gets
 * null from the map, so callers must supply their own fallback. getDefaultParser exposes the one
 * shared instance that SEQEND and 3DSOLID map to.
 */
package com.valvolin.j3d.loaders.DXF;

import java.util.HashMap;

final class DxfEntities {
  final int TOTALCOUNT = 37;
  /**
   * Initial capacity is 37 * 10 = 370 slots, far above the entries put below, so filling it never
   * triggers a resize.
   */
  public HashMap collection = new HashMap(TOTALCOUNT * 10);
  static final EParser defParser = new DefaultParser();

  public DxfEntities() {
    collection.put(new String("3DFACE"), new Face3DParser());
    collection.put(new String("LINE"), new LineParser());
    collection.put(new String("ARC"), new ArcParser());
    collection.put(new String("CIRCLE"), new CircleParser());
    collection.put(new String("ELLIPSE"), new EllipseParser());
    collection.put(new String("VERTEX"), new VertexParser());
    collection.put(new String("POLYLINE"), new PolylineParser());
    collection.put(new String("SEQEND"), defParser); // El seqend debe ser
                                                     // procesado por el
                                                     // polylineparser
    collection.put(new String("MTEXT"), new MTextParser());
    collection.put(new String("TEXT"), new TextParser());
    collection.put(new String("INSERT"), new InsertParser());
    collection.put(new String("DIMENSION"), new DimensionParser());
    collection.put(new String("SOLID"), new SolidParser());
    // TRACE gets its own SolidParser instance rather than sharing the one registered for SOLID.
    collection.put(new String("TRACE"), new SolidParser());
    collection.put(new String("LWPOLYLINE"), new LwPolylineParser());
    collection.put(new String("POINT"), new PointParser());
    collection.put(new String("ATTDEF"), new AttdefParser());
    collection.put(new String("ATTRIB"), new AttribParser());
    collection.put(new String("VIEWPORT"), new ViewportParser());
    // ARX
    collection.put(new String("3DSOLID"), defParser);
  }

  static public EParser getDefaultParser() {
    return defParser;
  }

}
