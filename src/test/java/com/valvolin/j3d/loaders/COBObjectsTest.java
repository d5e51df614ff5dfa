/*
 * Tests the Caligari COB loader in two ways. The first loads a resource file twice with one
 * COBObjects and checks shape count, normals, transparency, culling and bounds. The second reads
 * one hand-built PolH chunk twice into the same list and checks the UV indices of the second mesh.
 */
package com.valvolin.j3d.loaders;

import static org.junit.Assert.*;

import com.valvolin.j3d.XBranchGroup;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import org.junit.Test;

public class COBObjectsTest
{
	/**
	 * Counts normals that differ from every kept one by more than 1e-4 in some component; the
	 * folded meshes give 2 for the flat material and 3 for the smooth one.
	 */
	static int distinctNormals(Shape3D s)
	{
		GeometryArray g = (GeometryArray)s.getGeometry();
		List<Vector3f> seen = new ArrayList<Vector3f>();
		next: for(int i = 0; i < g.getVertexCount(); i++) {
			Vector3f n = new Vector3f();
			g.getNormal(i, n);
			// The labelled continue skips to the next vertex as soon as a near match is found, so
			// duplicates are never added.
			for(Vector3f m : seen) if(m.epsilonEquals(n, 1e-4f)) continue next;
			seen.add(n);
		}
		return seen.size();
	}

	// fold.cob: two PolH chunks of two triangles folded by 35 degrees; the first is moved +10 in x,
	// back-culled, with a flat Mat1 of opacity 0.5; the second spans x -5..-4 with a smooth Mat1
	// of opacity 0.75.
	@Test
	public void loadsShapesWithMaterialsAndBoundsTwice() throws Exception
	{
		String file = new File(getClass().getResource("fold.cob").toURI()).getPath();
		COBObjects loader = new COBObjects(Objects.NICEST, 1.0);
		// The same loader runs twice, and each pass must give the same shapes and values.
		for(int load = 0; load < 2; load++) {
			XBranchGroup model = new XBranchGroup();
			assertTrue(loader.loadFile(file, model, null));
			List<Shape3D> s = OBJObjectsTest.shapes(model, new ArrayList<Shape3D>());
			assertEquals("load " + load, 2, s.size());

			assertEquals(2, distinctNormals(s.get(0)));
			assertEquals(3, distinctNormals(s.get(1)));
			assertEquals(0.5f, s.get(0).getAppearance().getTransparencyAttributes().getTransparency(), 1e-6f);
			// Transparency is one minus the Mat1 opacity: 1 - 0.75 = 0.25 here, and 1 - 0.5 = 0.5
			// for the first shape.
			assertEquals(0.25f, s.get(1).getAppearance().getTransparencyAttributes().getTransparency(), 1e-6f);
			assertEquals(2, s.get(0).getAppearance().getPolygonAttributes().getCullFace());
			assertEquals(1, s.get(1).getAppearance().getPolygonAttributes().getCullFace());

			Point3d lo = new Point3d(), hi = new Point3d();
			((BoundingBox)model.getBounds()).getLower(lo);
			((BoundingBox)model.getBounds()).getUpper(hi);
			// The box is the union of both shapes; its lower x comes from the second mesh's -5.
			assertEquals(-5, lo.x, 1e-6);
			assertEquals(6, hi.x, 1e-6);
		}
	}

	// One PolH chunk: three vertices, three UVs, one triangle whose corners use UVs 0, 1, 2.
	@Test
	public void sameChunkReadsASecondTexturedMesh()
	{
		// A 221-byte little-endian buffer that ends exactly after the int written at 201 + 8 * 2 =
		// 217 for the last corner record.
		ByteBuffer b = ByteBuffer.allocate(221).order(ByteOrder.LITTLE_ENDIAN);
		b.put("PolH".getBytes()).putInt(120, 3).putInt(160, 3).putInt(188, 1).putShort(193, (short)3);
		for(int j = 0; j < 3; j++) b.putInt(201 + 8 * j, j);
		CaligariChunk c = new CaligariChunk();
		LinkedList<ShapeFragmentContainer> l = new LinkedList<ShapeFragmentContainer>();
		// Each readChunk call reads from offset 0 and appends one fragment to l, so l.get(1) is
		// the mesh from the second read.
		for(int i = 0; i < 2; i++) assertTrue(c.readChunk(b.array(), 0, l));
		// The expected indices are the corners' UVs 0, 1, 2 in reverse order.
		assertArrayEquals(new int[] {2, 1, 0}, l.get(1).TriUVIndices);
	}
}
