package com.valvolin.j3d.loaders.DXF;

import com.valvolin.io.SafeBufferedReader;
import com.valvolin.j3d.loaders.DXFObjects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads an ASCII DXF file as pairs of lines (group code, value) and drives a DxfTarget in file
 * order. Each record starts with a code 0 pair naming its type; the container passed on holds the
 * pairs after it up to the next code 0. HEADER, TABLES, BLOCKS and ENTITIES are read, other
 * sections skipped.
 */
class DxfReader {
  private SafeBufferedReader in;
  /**
   * The next pair, read ahead by peek so a record ends where the next code 0 starts; null at the
   * end. Nothing is read after the EOF record.
   */
  private Object[] pending;
  private boolean peeked;

  void read(byte[] data, DxfTarget target, DXFObjects DXFObj) throws DxfReaderException {
    try {
      in = new SafeBufferedReader(new InputStreamReader(new ByteArrayInputStream(data),
          "ISO-8859-1"));
      // A file that ends after its last section without the EOF record is accepted.
      while (peek() != null) {
        String type = readType();
        if (type.equals("EOF")) break;
        if (!type.equals("SECTION"))
          throw new DxfReaderException("SECTION expected, found " + type);
        Object[] pair = next();
        if (pair == null || !pair[0].equals(Dxf.CODE2))
          throw new DxfReaderException("section name expected");
        String section = (String) pair[1];
        if (section.equals("HEADER")) target.HeaderVars(readBody());
        else readBody();
        for (type = readType(); !type.equals("ENDSEC"); type = readType()) {
          PairContainer pc = readBody();
          if (section.equals("TABLES")) readTableRecord(target, type, pc);
          else if (section.equals("BLOCKS")) {
            if (type.equals("BLOCK")) target.BlockStarted(pc, pc.getValue(Dxf.CODE2));
            else if (type.equals("ENDBLK")) target.BlockCompleted(pc);
            else target.EntityReaded(pc, type, DXFObj);
          }
          else if (section.equals("ENTITIES")) target.EntityReaded(pc, type, DXFObj);
        }
      }
      target.readed();
    }
    catch (IOException ex) {
      throw new DxfReaderException(ex.toString());
    }
  }

  private void readTableRecord(DxfTarget target, String type, PairContainer pc) {
    if (type.equals("ENDTAB")) {
      target.tableCompleted();
    }
    else if (type.equals("TABLE")) {
      String table = pc.getValue(Dxf.CODE2, "");
      if (table.equals("APPID")) target.TableAPPID_Started(pc);
      else if (table.equals("BLOCK_RECORD")) target.TableBLOCK_Started(pc);
      else if (table.equals("DIMSTYLE")) target.TableDIMSTYLE_Started(pc);
      else if (table.equals("LAYER")) target.TableLAYER_Started(pc);
      else if (table.equals("LTYPE")) target.TableLTYPE_Started(pc);
      else if (table.equals("STYLE")) target.TableSTYLE_Started(pc);
      else if (table.equals("UCS")) target.TableUCS_Started(pc);
      else if (table.equals("VIEW")) target.TableVIEW_Started(pc);
      else if (table.equals("VPORT")) target.TableVPORT_Started(pc);
      else target.UnknownTable_Started(pc);
    }
    else {
      target.EntryReaded(pc, type);
    }
  }

  /**
   * Takes the next pair, which must be a code 0 pair, and returns its value.
   */
  private String readType() throws IOException, DxfReaderException {
    Object[] pair = next();
    if (pair == null) throw new DxfReaderException("unexpected end of file");
    if (!pair[0].equals(new Integer(0)))
      throw new DxfReaderException("group code 0 expected, found " + pair[0]);
    return (String) pair[1];
  }

  /**
   * Collects the pairs up to the next code 0 pair or the end of the file.
   */
  private PairContainer readBody() throws IOException, DxfReaderException {
    PairContainer pc = new PairContainer();
    while (peek() != null && ((Integer) pending[0]).intValue() != 0) {
      Object[] pair = next();
      pc.add((Integer) pair[0], (String) pair[1]);
    }
    return pc;
  }

  private Object[] peek() throws IOException, DxfReaderException {
    // Comment pairs (code 999) are skipped wherever they stand.
    while (!peeked || pending != null && pending[0].equals(new Integer(999))) {
      pending = readPair();
      peeked = true;
    }
    return pending;
  }

  private Object[] next() throws IOException, DxfReaderException {
    peek();
    peeked = false;
    return pending;
  }

  private Object[] readPair() throws IOException, DxfReaderException {
    String code = in.readLine();
    if (code == null) return null;
    String value = in.readLine();
    if (value == null) throw new DxfReaderException("no value for group code " + code.trim());
    try {
      return new Object[] {new Integer(code.trim()), value.trim()};
    }
    catch (NumberFormatException ex) {
      throw new DxfReaderException("bad group code: " + code);
    }
  }
}
