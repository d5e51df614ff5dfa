package com.valvolin.j3d.loaders.DXF;

import static org.junit.Assert.*;

import com.valvolin.j3d.loaders.DXFObjects;
import com.valvolin.j3d.loaders.Objects;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.junit.Test;

public class DxfRulesTest {

  /** Joins code and value lines into DXF text. */
  private static byte[] dxf(String... lines) {
    StringBuilder sb = new StringBuilder();
    for (String l : lines) sb.append(l).append('\n');
    return sb.toString().getBytes();
  }

  private static String pairs(PairContainer pc) {
    StringBuilder sb = new StringBuilder();
    for (Iterator it = pc.iterator(); it.hasNext(); ) {
      Object[] p = (Object[]) it.next();
      sb.append(' ').append(p[0]).append('=').append(p[1]);
    }
    return sb.toString();
  }

  /** Logs every callback with the pairs it gets and the table kind set at the time. */
  static class Recorder extends DxfTarget {
    List log = new ArrayList();
    void HeaderVars(PairContainer pc) { log.add("header" + pairs(pc)); }
    void EntityReaded(PairContainer pc, String type, DXFObjects o) { log.add(type + pairs(pc)); }
    void BlockStarted(PairContainer pc, String name) { log.add("block " + name + pairs(pc)); }
    void BlockCompleted(PairContainer pc) { log.add("endblk"); }
    void EntryReaded(PairContainer pc, String name) { log.add(entry + " " + name + pairs(pc)); }
    void tableCompleted() { log.add("endtab " + entry); }
    void readed() { log.add("readed"); }
  }

  @Test
  public void readerDrivesTargetInFileOrder() throws Exception {
    Recorder r = new Recorder();
    new DxfReader().read(dxf(
        "  0", "SECTION", "  2", "HEADER", "  9", "$LTSCALE", " 40", "  2.0", "  0", "ENDSEC",
        "0", "SECTION", "2", "CLASSES", "0", "CLASS", "1", "X", "0", "ENDSEC",
        "0", "SECTION", "2", "TABLES",
        "0", "TABLE", "2", "LAYER", "70", "1", "0", "LAYER", "2", "A", "62", "     1", "0", "ENDTAB",
        "0", "TABLE", "2", "BLOCK_RECORD", "0", "BLOCK_RECORD", "2", "X", "0", "ENDTAB",
        "0", "TABLE", "2", "FOO", "0", "ENDTAB", "0", "ENDSEC",
        "0", "SECTION", "2", "BLOCKS", "0", "BLOCK", "2", "B", "10", "1", "0", "LINE", "8", "",
        "0", "ENDBLK", "0", "ENDSEC",
        "0", "SECTION", "2", "ENTITIES", "0", "CIRCLE", "8", "0", "40", "2", "0", "ENDSEC",
        "0", "EOF", "trailing junk"), r, null);
    assertEquals(Arrays.asList("header 9=$LTSCALE 40=2.0",
        "4 LAYER 2=A 62=1", "endtab 4", "2 BLOCK_RECORD 2=X", "endtab 2", "endtab -1",
        "block B 2=B 10=1", "LINE 8=", "endblk", "CIRCLE 8=0 40=2", "readed"), r.log);

    // A record must start with code 0, and a value line must follow its code line.
    for (byte[] bad : new byte[][] {dxf("8", "0"),
        dxf("0", "SECTION", "2", "ENTITIES", "0")}) {
      try {
        new DxfReader().read(bad, new Recorder(), null);
        fail();
      } catch (DxfReaderException expected) {
      }
    }
  }

  /** Comment pairs (code 999) are skipped where a record starts and inside a record. */
  @Test
  public void readerSkipsCommentPairs() throws Exception {
    Recorder r = new Recorder();
    new DxfReader().read(dxf("999", "made by X", "0", "SECTION", "2", "ENTITIES",
        "0", "CIRCLE", "999", "note", "8", "0", "0", "ENDSEC", "0", "EOF"), r, null);
    assertEquals(Arrays.asList("CIRCLE 8=0", "readed"), r.log);
  }

  @Test
  public void pairContainerLookups() {
    PairContainer pc = new PairContainer();
    pc.add(Dxf.CODE8, " L1 ");
    pc.add(new Integer(100), "AcDbEntity");
    pc.add(Dxf.CODE62, "     3");
    pc.add(new Integer(100), "AcDbLine");
    pc.add(Dxf.CODE10, "1");
    pc.add(Dxf.CODE20, "2");
    pc.add(Dxf.CODE10, "3");
    pc.add(Dxf.CODE1, "");
    assertEquals("L1", pc.getValue(Dxf.CODE8));
    assertEquals("1", pc.getValue(Dxf.CODE10));
    assertNull(pc.getValue(Dxf.CODE6));
    assertEquals("BYLAYER", pc.getValue(Dxf.CODE6, "BYLAYER"));
    assertEquals("", pc.getValue(Dxf.CODE1, "x"));

    PairContainer ent = pc.getSubclassPairs("AcDbEntity");
    assertEquals(" 62=3", pairs(ent));
    assertEquals(" 10=1 20=2 10=3 1=", pairs(pc.getSubclassPairs("AcDbLine")));
    assertNull(pc.getSubclassPairs("AcDbText"));

    Iterator it = pc.iterator(Dxf.CODE20);
    assertEquals(Dxf.CODE20, ((Object[]) it.next())[0]);
    assertEquals("3", ((Object[]) it.next())[1]);
    List xs = new ArrayList();
    for (it = pc.iteratorForValue(Dxf.CODE10); it.hasNext(); ) xs.add(it.next());
    assertEquals(Arrays.asList("1", "3"), xs);
  }

  /**
   * Blocks are found ignoring case; "*Model_Space" (R2000 spelling) is model space, and its empty
   * BLOCK record neither becomes a block nor takes entities. The BYBLOCK (0) line of block Box is
   * drawn in the colour of each INSERT, the polyline in the default layer's white.
   */
  @Test
  public void blocksVerticesAndByBlockColour() throws Exception {
    DXFObjects obj = new DXFObjects(Objects.NICEST, 1.0);
    DxfDocument doc = DxfDocument.openDocument(dxf("0", "SECTION", "2", "BLOCKS",
        "0", "BLOCK", "2", "*Model_Space", "0", "ENDBLK",
        "0", "BLOCK", "2", "Box", "10", "0", "20", "0",
        "0", "LINE", "8", "0", "62", "0", "10", "0", "20", "0", "11", "1", "21", "0",
        "0", "ENDBLK", "0", "ENDSEC", "0", "SECTION", "2", "ENTITIES",
        "0", "INSERT", "8", "0", "62", "1", "2", "BOX", "10", "0", "20", "0",
        "0", "INSERT", "8", "0", "62", "3", "2", "box", "10", "5", "20", "0",
        "0", "POLYLINE", "8", "0", "66", "1", "0", "VERTEX", "8", "0", "10", "0", "20", "0",
        "0", "VERTEX", "8", "0", "10", "1", "20", "1", "0", "SEQEND", "8", "0",
        "0", "ENDSEC", "0", "EOF"), obj);
    assertSame(doc.getBlock("bOX"), doc.getBlock("Box"));
    assertNotNull(doc.getBlock("Box"));
    assertSame(doc.modelSpace, doc.getBlock("*Model_Space"));
    // R12 vertices (no owner handle) belong to the POLYLINE stored before them; SEQEND is dropped
    assertEquals(3, doc.modelSpace.entities.size());
    assertEquals(2, ((DxfE_Polyline) doc.getLastAddedEntity()).getVertexCount());

    GeometryContainer gc = new GeometryContainer();
    doc.getBlock("*MODEL_SPACE").vectorize3D(gc, Matrix.getIdentityMatrix3D(), obj);
    List colors = new ArrayList();
    for (Iterator it = gc.getShape3DIterator(); it.hasNext(); ) {
      Color3f c = new Color3f();
      ((Shape3D) it.next()).getAppearance().getColoringAttributes().getColor(c);
      colors.add(c);
    }
    assertEquals(Arrays.asList(new Color3f(1, 0, 0), new Color3f(0, 1, 0), new Color3f(1, 1, 1)),
        colors);
  }

  /** The geometry of the shapes that the model space of a DXF text draws. */
  private static List geometry(String... lines) throws Exception {
    DXFObjects obj = new DXFObjects(Objects.NICEST, 1.0);
    GeometryContainer gc = new GeometryContainer();
    DxfDocument.openDocument(dxf(lines), obj).modelSpace.vectorize3D(gc,
        Matrix.getIdentityMatrix3D(), obj);
    List g = new ArrayList();
    for (Iterator it = gc.getShape3DIterator(); it.hasNext(); )
      g.add(((Shape3D) it.next()).getGeometry());
    return g;
  }

  private static double[] coords(List geometry, int i) {
    return ((GeometryArray) geometry.get(i)).getCoordRefDouble();
  }

  /**
   * An elliptical arc ends at its end parameter; a closed 3D polyline returns to its first vertex;
   * a slightly bulged segment keeps both ends; a polyface's quad among triangles is two triangles,
   * also where negative indices mark invisible edges and a zero fourth index marks a triangle.
   */
  @Test
  public void entityOutlines() throws Exception {
    List g = geometry("0", "SECTION", "2", "ENTITIES", "0", "ELLIPSE", "8", "0", "10", "0",
        "20", "0", "11", "2", "21", "0", "40", "0.5", "41", "0", "42", "3.141592653589793",
        "0", "POLYLINE", "8", "0", "70", "9", "0", "VERTEX", "8", "0", "70", "32", "10", "0",
        "20", "0", "0", "VERTEX", "8", "0", "70", "32", "10", "1", "20", "0", "0", "VERTEX",
        "8", "0", "70", "32", "10", "1", "20", "1", "0", "SEQEND",
        "0", "LWPOLYLINE", "8", "0", "90", "2", "10", "0", "20", "0", "42", "0.01", "10", "1",
        "20", "0", "0", "POLYLINE", "8", "0", "70", "64", "0", "VERTEX", "8", "0", "70", "192",
        "10", "0", "20", "0", "0", "VERTEX", "8", "0", "70", "192", "10", "1", "20", "0",
        "0", "VERTEX", "8", "0", "70", "192", "10", "1", "20", "1",
        "0", "VERTEX", "8", "0", "70", "192", "10", "0", "20", "1",
        "0", "VERTEX", "8", "0", "70", "128", "71", "1", "72", "-2", "73", "3", "74", "0",
        "0", "VERTEX", "8", "0", "70", "128", "71", "1", "72", "3", "73", "4", "74", "-2",
        "0", "SEQEND", "0", "ENDSEC", "0", "EOF");
    assertEquals(4, g.size());
    double[] c = coords(g, 0);
    assertEquals(37 * 3, c.length);
    assertArrayEquals(new double[] {-2, 0, 0}, Arrays.copyOfRange(c, c.length - 3, c.length),
        1e-9);
    assertArrayEquals(new double[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0}, coords(g, 1), 0);
    c = coords(g, 2);
    assertEquals(6, c.length);
    assertEquals(1, c[3], 1e-9);
    assertEquals(9, ((GeometryArray) g.get(3)).getVertexCount());
  }

  /**
   * A dashed 2D polyline at elevation 5 keeps that height; its route of 10 leaves no remainder, so
   * the first dash (1) is halved, and a gap follows it. After a halved dash (1) as long as the
   * gap, a line of two whole patterns (2, -1) draws its later dashes at full length.
   */
  @Test
  public void dashedPolylineAtElevation() throws Exception {
    List g = geometry("0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LTYPE",
        "0", "LTYPE", "2", "DASHED", "70", "0", "72", "65", "73", "2", "40", "2", "49", "1",
        "49", "-1", "0", "LTYPE", "2", "LONG", "70", "0", "72", "65", "73", "2", "40", "3",
        "49", "2", "49", "-1", "0", "ENDTAB", "0", "ENDSEC", "0", "SECTION", "2", "ENTITIES",
        "0", "POLYLINE", "8", "0", "6", "DASHED", "30", "5", "0", "VERTEX", "8", "0", "10", "0",
        "20", "0", "0", "VERTEX", "8", "0", "10", "10", "20", "0", "0", "SEQEND",
        "0", "LINE", "8", "0", "6", "LONG", "10", "0", "20", "0", "11", "6", "21", "0",
        "0", "ENDSEC", "0", "EOF");
    double[] c = coords(g, 0);
    assertArrayEquals(new double[] {0, 0, 5, 0.5, 0, 5, 1.5, 0, 5}, Arrays.copyOf(c, 9), 1e-9);
    for (int i = 2; i < c.length; i += 3) assertEquals(5, c[i], 1e-9);
    c = coords(g, 1);
    assertArrayEquals(new double[] {0, 1, 2, 4, 5, 6},
        new double[] {c[0], c[3], c[6], c[9], c[12], c[15]}, 1e-9);
  }

  /** A wide strip leaves its caller's vertices as they were. */
  @Test
  public void complexStripKeepsVertices() {
    List strip = Arrays.asList(new Vertex(new Point3d(0, 0, 0), 1, 1),
        new Vertex(new Point3d(4, 0, 0), 1, 1), new Vertex(new Point3d(4, 4, 0), 1, 1));
    new LinestripComplex(strip, false, new ColoringAttributes(),
        new DXFObjects(Objects.NICEST, 1.0)).addGeometry(new GeometryContainer());
    assertEquals(new Point3d(4, 0, 0), ((Vertex) strip.get(1)).coord);
  }

  /** An absolute height (\H2;) sets the height of the text that follows to 2 units. */
  @Test
  public void acadTextAbsoluteHeight() {
    Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    TTF_TextParagraph p = new TTF_AcadText().convert(null, "\\H2;A", Double.MAX_VALUE, 0, 2, g,
        7, new Font("Dialog", Font.PLAIN, 48), 1.0, new DXFObjects(Objects.NICEST, 1.0));
    assertEquals(2, p.getHeight(), 0.05);
  }

  @Test
  public void aciColours() {
    assertEquals(Color.red, DxfColors.indexToColor(1));
    assertEquals(Color.blue, DxfColors.indexToColor(5));
    assertEquals(Color.white, DxfColors.indexToColor(7));
    assertEquals(new Color(128, 128, 128), DxfColors.indexToColor(8));
    assertEquals(new Color(255, 0, 0), DxfColors.indexToColor(10));
    assertEquals(new Color(255, 127, 127), DxfColors.indexToColor(11));
    assertEquals(new Color(255, 63, 0), DxfColors.indexToColor(20));
    assertEquals(new Color(0, 0, 153), DxfColors.indexToColor(174));
    assertEquals(new Color(51, 51, 51), DxfColors.indexToColor(250));
    assertEquals(Color.white, DxfColors.indexToColor(255));
    for (int i : new int[] {0, 256, -1, 16711680})
      assertEquals(DxfColors.DEFAULT, DxfColors.indexToColor(i));

    // The shade model follows the loader's quality and the colour-write capability its flags.
    DXFObjects obj = new DXFObjects(Objects.FASTEST, 1.0);
    obj.setCapabilityFlags(0);
    ColoringAttributes att = DxfColors.indexToColorAtt(300, obj);
    Color3f c = new Color3f();
    att.getColor(c);
    assertEquals(new Color3f(1, 1, 1), c);
    assertEquals(ColoringAttributes.FASTEST, att.getShadeModel());
    assertFalse(att.getCapability(ColoringAttributes.ALLOW_COLOR_WRITE));
    att = DxfColors.indexToColorAtt(3, new DXFObjects(Objects.NICEST, 1.0));
    assertEquals(ColoringAttributes.NICEST, att.getShadeModel());
    assertTrue(att.getCapability(ColoringAttributes.ALLOW_COLOR_WRITE));
  }

  @Test
  public void acadTextTokens() {
    AcadTextParser p = new AcadTextParser("{\\H2x;Big}\\Pa\\\\b\\~c\\C1;\\Ld");
    p.parse();
    List tokens = p.getParsedList();
    Object[][] expected = {{AcadTextParser.LEVEL_UP, null}, {AcadTextParser.METADATA, "H2x"},
        {AcadTextParser.DATA, "Big"}, {AcadTextParser.LEVEL_DOWN, null},
        {AcadTextParser.METADATA, "P"}, {AcadTextParser.DATA, "a\\b c"},
        {AcadTextParser.METADATA, "C1"}, {AcadTextParser.METADATA, "L"},
        {AcadTextParser.DATA, "d"}};
    assertEquals(expected.length, tokens.size());
    for (int i = 0; i < expected.length; i++) {
      Object[] t = (Object[]) tokens.get(i);
      assertSame(expected[i][0], t[0]);
      assertEquals(expected[i][1], t[1]);
    }
  }
}
