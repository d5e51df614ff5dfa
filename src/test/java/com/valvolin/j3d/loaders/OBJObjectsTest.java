/*
 * Runs the OBJ loader on files written to a temporary folder, or served by a local HTTP server,
 * and checks the scene by walking every Shape3D under the model. triangles counts only
 * non-degenerate triangles, so its result is the same whether the geometry is a plain triangle
 * array or strips stitched with repeated points. cube builds the text for a six-quad unit cube,
 * and load writes text to a new file and loads it. The cases cover material and texture, per-load
 * bounds, reuse of one loader across files, a stream read in full, and lines without breaks, with
 * trailing spaces or after unknown commands.
 */
package com.valvolin.j3d.loaders;

import static org.junit.Assert.*;

import com.valvolin.j3d.XBranchGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OBJObjectsTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects depth first; nodes that are neither shapes nor groups are skipped, and out is
	 * returned so calls can be chained.
	 */
	static List<Shape3D> shapes(Node n, List<Shape3D> out)
	{
		if(n instanceof Shape3D) out.add((Shape3D)n);
		else if(n instanceof Group)
			for(Enumeration e = ((Group)n).getAllChildren(); e.hasMoreElements(); )
				shapes((Node)e.nextElement(), out);
		return out;
	}

	// non-degenerate triangles of a triangle or triangle strip array
	static int triangles(Shape3D s)
	{
		GeometryArray g = (GeometryArray)s.getGeometry();
		boolean strip = g instanceof TriangleStripArray;
		// A plain array is treated as one run of all its vertices, read three at a time.
		int[] counts = {g.getVertexCount()};
		if(strip) {
			counts = new int[((TriangleStripArray)g).getNumStrips()];
			((TriangleStripArray)g).getStripVertexCounts(counts);
		}
		Point3f a = new Point3f(), b = new Point3f(), c = new Point3f();
		int n = 0, start = 0;
		for(int count : counts) {
			// In a strip each window of three neighbouring vertices is a triangle, so the step is
			// 1; the bound keeps the window inside the current strip, e.g. a strip of 5 vertices
			// gives windows at 0, 1 and 2, three triangles.
			for(int i = start; i + 2 < start + count; i += strip ? 1 : 3) {
				g.getCoordinate(i, a);
				g.getCoordinate(i + 1, b);
				g.getCoordinate(i + 2, c);
				// Windows with a repeated point only join strips and are not counted.
				if(!a.equals(b) && !b.equals(c) && !a.equals(c)) n++;
			}
			// Strips lie back to back in the vertex list, so start moves to the next strip's first
			// vertex.
			start += count;
		}
		return n;
	}

	@Test
	public void loadsLfObjWithMaterialTexturePentagonAndBounds() throws Exception
	{
		File png = new File(getClass().getResource("tex.png").toURI());
		File mtl = tmp.newFile("t.mtl"), obj = tmp.newFile("t.obj");
		Files.write(mtl.toPath(), ("newmtl m\nmap_Kd " + png + "\nKd 0.5 0.25 1\n").getBytes());
		// pentagon starting at its x=2 corner, then a triangle without a final line break
		Files.write(obj.toPath(), ("mtllib " + mtl + "\nv 0 0 0\nv 1 0 0\nv 2 0.5 0\nv 1 1 0\nv 0 1 0\n"
			+ "vt 0 0\nvt 1 0\nvt 1 0.5\nvt 1 1\nvt 0 1\nusemtl m\nf 3/3 4/4 5/5 1/1 2/2\nf 1/1 2/2 4/4").getBytes());

		OBJObjects loader = new OBJObjects(Objects.NICEST, 1.0);
		// The same loader reads the file twice, so the second pass checks that nothing left from
		// the first load changes the shape, texture, colour or bounds.
		for(int load = 0; load < 2; load++) {
			XBranchGroup model = new XBranchGroup();
			assertTrue(loader.loadFile(obj.getPath(), model, new DataCache()));
			List<Shape3D> s = shapes(model, new ArrayList<Shape3D>());
			assertEquals("load " + load, 1, s.size());
			// The pentagon splits into 3 triangles and the last face adds 1, all in one shape
			// since both use material m.
			assertEquals(4, triangles(s.get(0)));
			assertNotNull(s.get(0).getAppearance().getTexture());
			Color3f kd = new Color3f();
			s.get(0).getAppearance().getMaterial().getDiffuseColor(kd);
			assertEquals(new Color3f(0.5f, 0.25f, 1f), kd);

			BoundingBox b = (BoundingBox)model.getBounds();
			Point3d lo = new Point3d(), hi = new Point3d();
			b.getLower(lo);
			b.getUpper(hi);
			assertEquals(new Point3d(0, 0, 0), lo);
			assertEquals(new Point3d(2, 1, 0), hi);
		}
	}

	// a unit cube from (lo,lo,lo), six quads, behind the lines given in head
	static String cube(int lo, String head)
	{
		// Bit 0 of i gives the x offset, bit 1 the y offset and bit 2 the z offset, e.g. i = 6
		// (binary 110) gives (lo, lo+1, lo+1); faces use 1-based indices, so f 1 3 4 2 is the z =
		// lo face.
		StringBuilder b = new StringBuilder(head);
		for(int i = 0; i < 8; i++)
			b.append("v " + (lo + (i & 1)) + " " + (lo + (i >> 1 & 1)) + " " + (lo + (i >> 2)) + "\n");
		return b.append("f 1 3 4 2\nf 5 6 8 7\nf 1 2 6 5\nf 3 7 8 4\nf 1 5 7 3\nf 2 4 8 6\n").toString();
	}

	XBranchGroup load(OBJObjects loader, String text) throws Exception
	{
		// A file with no name is unique on every call, so one test can load several files.
		File obj = tmp.newFile();
		Files.write(obj.toPath(), text.getBytes());
		XBranchGroup model = new XBranchGroup();
		assertTrue(loader.loadFile(obj.getPath(), model, new DataCache()));
		return model;
	}

	static int vertices(Node model)
	{
		int n = 0;
		// Sums vertex slots, not distinct points, so one extra or missing point changes the total;
		// the cube tests expect 24, four per face.
		for(Shape3D s : shapes(model, new ArrayList<Shape3D>())) n += ((GeometryArray)s.getGeometry()).getVertexCount();
		return n;
	}

	static void assertBounds(Node model, int lo, int hi)
	{
		Point3d l = new Point3d(), h = new Point3d();
		((BoundingBox)model.getBounds()).getLower(l);
		((BoundingBox)model.getBounds()).getUpper(h);
		assertEquals(new Point3d(lo, lo, lo), l);
		assertEquals(new Point3d(hi, hi, hi), h);
	}

	@Test
	public void eachLoadKeepsItsOwnBounds() throws Exception
	{
		OBJObjects loader = new OBJObjects(Objects.NICEST, 1.0);
		XBranchGroup first = load(loader, cube(2, ""));
		assertBounds(first, 2, 3);
		assertBounds(load(loader, cube(-5, "")), -5, -4);
		// The first model is checked again after the second load, which must not have altered its
		// bounds.
		assertBounds(first, 2, 3);
	}

	@Test
	public void urlLoadWithoutCacheReadsWholeStream() throws Exception
	{
		StringBuilder text = new StringBuilder();
		// 4000 triangles of three fresh vertices each, well over a hundred kilobytes, so a loader
		// that stopped after a partial read would find fewer triangles.
		for(int i = 0; i < 4000; i++) text.append("v " + i + " 0 0\nv " + i + " 1 0\nv " + i + " 0 1\n");
		for(int i = 0; i < 4000; i++) text.append("f " + (3 * i + 1) + " " + (3 * i + 2) + " " + (3 * i + 3) + "\n");
		byte[] body = text.toString().getBytes();
		// Port 0 lets the system pick a free port, read back below from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes the server send the body chunked with no Content-Length, so the
			// loader must read until the stream ends.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		});
		server.start();
		try {
			XBranchGroup model = new XBranchGroup();
			URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/m.obj");
			assertTrue(new OBJObjects(Objects.NICEST, 1.0).loadFile(url, model, new DataCache()));
			int n = 0;
			for(Shape3D s : shapes(model, new ArrayList<Shape3D>())) n += triangles(s);
			assertEquals(4000, n);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void secondFileWithoutTextureOrNormalsLoadsClean() throws Exception
	{
		OBJObjects loader = new OBJObjects(Objects.NICEST, 1.0);
		// The first file has texture coordinates and normals and the cube that follows has
		// neither, so this checks that none carry over between loads on one loader.
		load(loader, "v 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\nf 1/1/1 2/1/1 3/1/1\n");
		assertEquals(24, vertices(load(loader, cube(0, ""))));
	}

	@Test
	public void mtlLastLineWithoutBreakIsRead() throws Exception
	{
		File mtl = tmp.newFile("d.mtl");
		// The file ends without a line break; transparency is expected to be 1 - d, here 1 - 0.25
		// = 0.75.
		Files.write(mtl.toPath(), "newmtl m\nNi 1\nd 0.25".getBytes());
		XBranchGroup model = load(new OBJObjects(Objects.NICEST, 1.0), cube(0, "mtllib " + mtl + "\nusemtl m\n"));
		TransparencyAttributes t = shapes(model, new ArrayList<Shape3D>()).get(0).getAppearance().getTransparencyAttributes();
		assertEquals(0.75f, t.getTransparency(), 1e-6f);
	}

	@Test
	public void faceEndingInSpaceHasNoExtraPoint() throws Exception
	{
		// With (?m) the anchors match at each line, so a space is appended to every face line
		// only.
		assertEquals(24, vertices(load(new OBJObjects(Objects.NICEST, 1.0), cube(0, "").replaceAll("(?m)^(f.*)$", "$1 "))));
	}

	@Test
	public void faceAfterUnknownCommandNearTheEndIsRead() throws Exception
	{
		// 24 points for the cube plus 3 for the triangle that follows the unknown o command.
		assertEquals(27, vertices(load(new OBJObjects(Objects.NICEST, 1.0), cube(0, "") + "o x\nf 1 2 3\n")));
	}
}
