package com.valvolin.j3d.loaders;

import static org.junit.Assert.*;

import com.valvolin.j3d.XBranchGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DXFObjectsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static Color3f color(Shape3D s) {
    Color3f c = new Color3f();
    s.getAppearance().getColoringAttributes().getColor(c);
    return c;
  }

  /** The coordinates of a line shape (they are by reference), else none. */
  private static double[] coords(Shape3D s) {
    GeometryArray g = (GeometryArray) s.getGeometry();
    return (g.getVertexFormat() & GeometryArray.BY_REFERENCE) != 0 ? g.getCoordRefDouble()
        : new double[0];
  }

  /**
   * sample.dxf: layer WALLS red; a LINE on WALLS, a CIRCLE, an ARC, a closed LWPOLYLINE, a
   * 3DFACE, a TEXT and an INSERT (green, scale 2, rotated 90 degrees, at 10,20) of block BOX,
   * whose base point is 1,1 and whose BYBLOCK line runs from 1,1 to 3,1.
   */
  @Test
  public void loadsSampleDrawing() throws Exception {
    String file = new File(getClass().getResource("/dxf/sample.dxf").toURI()).getPath();
    XBranchGroup model = new XBranchGroup();
    assertTrue(new DXFObjects(Objects.NICEST, 1.0).loadFile(file, model, new DataCache()));

    TransformGroup corr = (TransformGroup) model.getChild(0);
    List shapes = new ArrayList();
    int groups = 0;
    for (Enumeration e = corr.getAllChildren(); e.hasMoreElements(); ) {
      Object child = e.nextElement();
      if (child instanceof Shape3D) shapes.add(child);
      else if (child instanceof TransformGroup) groups++;
    }
    // line, circle, arc, polyline, 3dface and the block's line; the text is a group
    assertEquals(6, shapes.size());
    assertEquals(1, groups);

    Shape3D wall = null, inserted = null;
    for (Object o : shapes) {
      Shape3D s = (Shape3D) o;
      double[] c = coords(s);
      if (c.length == 6 && c[0] == 0 && c[3] == 5) wall = s;
      if (c.length == 6 && Math.abs(c[0] - 10) < 1e-9) inserted = s;
    }
    assertEquals(new Color3f(1, 0, 0), color(wall)); // BYLAYER: WALLS is red
    double[] c = coords(inserted);
    assertArrayEquals(new double[] {10, 20, 0, 10, 24, 0}, c, 1e-9);

    // the bounds are the shapes' (under the -90 degree X rotation), not a box at the origin
    BoundingBox bounds = (BoundingBox) model.getBounds();
    Point3d lower = new Point3d(), upper = new Point3d();
    bounds.getLower(lower);
    bounds.getUpper(upper);
    assertEquals(10, upper.x, 1e-9);
    assertEquals(-24, lower.z, 1e-9);
  }

  /** An R12 DIMENSION (no subclass markers) is drawn from its block, next to the LINE. */
  @Test
  public void loadsR12Dimension() throws Exception {
    File file = tmp.newFile("dim.dxf");
    Files.write(file.toPath(), ("0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n2\n*D0\n10\n0\n20\n0\n"
        + "0\nLINE\n8\n0\n10\n0\n20\n1\n11\n4\n21\n1\n0\nENDBLK\n0\nENDSEC\n"
        + "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\n0\n10\n0\n20\n0\n11\n4\n21\n0\n"
        + "0\nDIMENSION\n8\n0\n2\n*D0\n10\n4\n20\n1\n11\n2\n21\n1\n70\n0\n"
        + "0\nENDSEC\n0\nEOF\n").getBytes());
    XBranchGroup model = new XBranchGroup();
    assertTrue(new DXFObjects(Objects.NICEST, 1.0).loadFile(file.getPath(), model, new DataCache()));
    assertEquals(2, ((TransformGroup) model.getChild(0)).numChildren());
  }

  @Test
  public void malformedFileIsNotLoaded() throws Exception {
    File file = tmp.newFile("bad.dxf");
    Files.write(file.toPath(), "0\nSECTION\n2\nENTITIES\nabc\nLINE\n0\nENDSEC\n0\nEOF\n".getBytes());
    XBranchGroup model = new XBranchGroup();
    assertFalse(new DXFObjects(Objects.NICEST, 1.0).loadFile(file.getPath(), model, new DataCache()));
    assertEquals(0, model.numChildren());
  }
}
