package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.Iterator;

/**
 * Descripcion: Fabrica los objetos DxfDocument usados para depositar las
 * entidades importadas
 * 
 */

class DxfFactory extends DxfTarget {
  /**
   * Routing state: readingBlock sends entities to newbl, and 0 sends them to model or paper space.
   */
  int state = 0;
  final int readingBlock = 1;
  DxfBlock newbl;
  DxfDocument doc = new DxfDocument();
  DxfEntities entParsers = new DxfEntities();
  DefaultParser defParser = new DefaultParser();

  public DxfFactory() {
    super();
  }

  public DxfDocument getDocument() {
    return doc;
  }

  void tableCompleted() {
  }

  public boolean returnControlStrings() {
    return true;
  }

  void readed() {
    // Configura el documento con base en los datos hasta ahora obtenidos
    doc.initialize();
  }

  void HeaderVars(PairContainer pc) {
    Iterator it = pc.iterator();
    while (it.hasNext()) {
      Object[] pair = (Object[]) it.next();
      // Only code 9 pairs name a variable. Its value is taken to be the very next pair, which the
      // branches consume with it.next().
      if (!pair[0].equals(Dxf.CODE9)) continue;
      String variable = (String) pair[1];
      if (variable.compareToIgnoreCase("$DIMBLK1") == 0
          || variable.compareToIgnoreCase("$DIMBLK2") == 0
          || variable.compareToIgnoreCase("$DIMBLK") == 0) {
        pair = (Object[]) it.next(); // <-el valor del par
        String value = (String) pair[1];
        if (value.compareTo("") != 0) // Si es string vacio, por defecto es
                                      // ARROW
          doc.addArrowBlock((String) pair[1]);
      }
      else if (variable.compareToIgnoreCase("$LTSCALE") == 0) {
        pair = (Object[]) it.next(); // <-el valor del par
        double ltscale = new Double((String) pair[1]).doubleValue();
        doc.setGlobalLinetypeScale(ltscale);
      }
    }

  }

  void EntityReaded(PairContainer pc, String entityType, DXFObjects DXFObj) {
    // Unknown types use the default parser. A null result drops the entity entirely.
    EParser psr = ((EParser) (entParsers.collection.get(entityType)));
    if (psr == null)
      psr = defParser;
    DxfEntity newent = psr.Parse(doc, pc, entityType, DXFObj);
    if (newent == null) return;
    doc.addEntityByRef(newent);
    // While a block section is open, entities go to the current block; otherwise the paper-space
    // flag picks the space.
    switch (state) {
    case readingBlock:

      newbl.addEntity(newent, DXFObj);
      break;
    default:
      if (newent.m_inPaperSpace) // Permite especificar mejor para que espacio
                                 // se crearon las entidades
        doc.paperSpace.addEntity(newent, DXFObj);
      else doc.modelSpace.addEntity(newent, DXFObj);
    }
  }

  void BlockStarted(PairContainer pc, String blockName) {
    // Model and paper space blocks are not stored as blocks; their entities go to that space.
    state = readingBlock;
    if (blockName.compareToIgnoreCase("*MODEL_SPACE") == 0 ||
        blockName.compareToIgnoreCase("*PAPER_SPACE") == 0) {
        newbl = doc.getBlock(blockName);
        return;
    }
    newbl = new DxfBlock(doc, pc, blockName);
    doc.addBlock(newbl);
  }

  void BlockCompleted(PairContainer pc) {
    state = 0;
  }

  void TableBLOCK_Started(PairContainer pc) {
    super.TableBLOCK_Started(pc);
  }

  void TableLAYER_Started(PairContainer pc) {
    super.TableLAYER_Started(pc);
  }

  void TableSTYLE_Started(PairContainer pc) {
    super.TableSTYLE_Started(pc);
  }

  /**
   * entry picks the table being read: 6 styles, 5 linetypes, 4 layers.
   */
  void EntryReaded(PairContainer pc, String name) {
    // Permite llenar varios tipos de tablas
    switch (entry) {
    case STYLE:
      // TABLE STYLES
      int flags = Integer.parseInt(pc.getValue(Dxf.CODE70, "0")); // No estamos
      // interesados
      // en los estilos
      // de
      // referencias
      // externas
      if ( (flags & (1 | 16)) != 0) break;
      String styname = pc.getValue(Dxf.CODE2).toUpperCase();
      double height = new Double(pc.getValue(Dxf.CODE40, "0")).doubleValue();
      double xfactor = new Double(pc.getValue(Dxf.CODE41, "1")).doubleValue();
      double oblAngle = new Double(pc.getValue(Dxf.CODE50)).doubleValue();
      int genflags = Integer.parseInt(pc.getValue(Dxf.CODE71, "0")); // mirrored
      String fontFilename = pc.getValue(Dxf.CODE3);
      // Verificar si es un SHX o es un TTF
      String fontdesc = null;
      // Extended data under the ACAD application carries a font description in code 1000;
      // otherwise fontdesc stays null.
      String temp = pc.getValue(new Integer("1001"), "");
      if (temp.compareToIgnoreCase("ACAD") == 0) {
        fontdesc = pc.getValue(new Integer("1000"), null);
      }
      if (height == 0) height = 2.5; // Altura por defecto
      doc.addTextStyle(styname, height, xfactor, oblAngle, flags, genflags,
          fontFilename, fontdesc);
      break;
    case LTYPE:
      // TABLE LINETYPES

      int numitems, flags2, complexflags;
      double patternlen;
      String tyname, desc;

      flags2 = new Integer(pc.getValue(Dxf.CODE70, "0")).intValue();
      complexflags = new Integer(pc.getValue(Dxf.CODE74, "0")).intValue();
      tyname = pc.getValue(Dxf.CODE2); // Cuidado: El nombre del tipo puede
                                      // estar en MAYUSCULAS o minusculas
      desc = pc.getValue(Dxf.CODE3, "");
      numitems = new Integer(pc.getValue(Dxf.CODE73, "0")).intValue();
      patternlen = new Double(pc.getValue(Dxf.CODE40, "0")).doubleValue();
      double[] pattern = null;
      Integer CODE49 = new Integer(49);
      int available = 0;
      // Counts the code 49 values actually present and clamps numitems to that. For example, 73
      // saying 4 with only 3 values gives a 3-element pattern.
      for (Iterator c = pc.iteratorForValue(CODE49); c.hasNext(); c.next())
        available++;
      if (numitems > available) numitems = available;
      // Linetypes without pattern elements are never added to the document.
      if (numitems > 0) {
        pattern = new double[numitems];
        Iterator it = pc.iteratorForValue(CODE49);
        int i = 0;
        while (it.hasNext() && i < numitems) {
          pattern[i++] = new Double((String) it.next()).doubleValue();
        }
        doc.addLineType(tyname, flags2, complexflags, desc, numitems, pattern,
            patternlen);
      }
      break;
    case LAYER:
      // TABLE LAYERS
      flags = Integer.parseInt(pc.getValue(Dxf.CODE70, "0"));
      // analizar para layers que sean de referencia externa
      String lyname = pc.getValue(Dxf.CODE2);
      String linetype = pc.getValue(Dxf.CODE6);
      // A negative color is passed through, and DxfLayer reads it as layer off.
      int colorNumber = Integer.parseInt(pc.getValue(Dxf.CODE62));
      doc.addLayer(lyname, flags, colorNumber, linetype);
    }
  }
}
