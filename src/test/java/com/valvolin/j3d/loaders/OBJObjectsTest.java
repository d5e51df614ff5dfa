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
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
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
		int[] counts = {g.getVertexCount()};
		if(strip) {
			counts = new int[((TriangleStripArray)g).getNumStrips()];
			((TriangleStripArray)g).getStripVertexCounts(counts);
		}
		Point3f a = new Point3f(), b = new Point3f(), c = new Point3f();
		int n = 0, start = 0;
		for(int count : counts) {
			for(int i = start; i + 2 < start + count; i += strip ? 1 : 3) {
				g.getCoordinate(i, a);
				g.getCoordinate(i + 1, b);
				g.getCoordinate(i + 2, c);
				if(!a.equals(b) && !b.equals(c) && !a.equals(c)) n++;
			}
			start += count;
		}
		return n;
	}

	@Test
	public void loadsLfObjWithMaterialTexturePentagonAndBounds() throws Exception
	{
		File png = new File(getClass().getResource("tex.png").toURI());
		File mtl = tmp.newFile("t.mtl"), obj = tmp.newFile("t.obj");
		Files.write(mtl.toPath(), ("newmtl m\nKd 0.5 0.25 1\nmap_Kd " + png + "\n").getBytes());
		// pentagon starting at its x=2 corner, then a triangle without a final line break
		Files.write(obj.toPath(), ("mtllib " + mtl + "\nv 0 0 0\nv 1 0 0\nv 2 0.5 0\nv 1 1 0\nv 0 1 0\n"
			+ "vt 0 0\nvt 1 0\nvt 1 0.5\nvt 1 1\nvt 0 1\nusemtl m\nf 3/3 4/4 5/5 1/1 2/2\nf 1/1 2/2 4/4").getBytes());

		OBJObjects loader = new OBJObjects(Objects.NICEST, 1.0);
		for(int load = 0; load < 2; load++) {
			XBranchGroup model = new XBranchGroup();
			assertTrue(loader.loadFile(obj.getPath(), model, new DataCache()));
			List<Shape3D> s = shapes(model, new ArrayList<Shape3D>());
			assertEquals("load " + load, 1, s.size());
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
}
