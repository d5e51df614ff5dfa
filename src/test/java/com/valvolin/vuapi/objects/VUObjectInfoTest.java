/*
 * Tests the object info classes and the info tools that hold them. The tool returns the stored
 * instance for each object, merges later updates into that instance by ID or previous ID, finds
 * objects by name ignoring case and deletes them by ID. Each object type's set copies only the
 * fields an update actually carries; NaN, null and certain negative values mark fields it leaves
 * alone.
 */
package com.valvolin.vuapi.objects;

import static org.junit.Assert.*;

import com.valvolin.vuapi.user.VUUserInfo;
import com.valvolin.vuapi.util.VUInfoTool;
import com.valvolin.vuapi.util.VUObjectInfoTool;

import java.awt.Color;

import org.junit.Test;

public class VUObjectInfoTest {

	/**
	 * NaN marks a coordinate or angle the update does not carry, so the merge keeps the stored
	 * value.
	 */
	private static final double N = Double.NaN;

	@Test
	public void toolKeepsObjects() {
		VUObjectInfoTool tool = new VUObjectInfoTool();
		VUStandardObjectInfo a = new VUStandardObjectInfo("a.wrl", 5, -1, "go", 1, 2, 3, 0, 90, 0);
		VUStandardObjectInfo b = new VUStandardObjectInfo("b.wrl", 6, -1, null, 4, 5, 6, 0, 0, 0);
		assertSame(a, tool.setVUInfo(a));
		assertSame(b, tool.setVUInfo(b));

		// update by ID: only the set position value is merged
		assertSame(b, tool.setVUInfo(new VUStandardObjectInfo(null, 6, -1, null, 7, N, N, N, 45, N)));
		// y stays at 5 because the update passed NaN for it.
		assertEquals(7, b.x, 0);
		assertEquals(5, b.y, 0);
		assertEquals(45, b.angleY, 0);
		assertEquals("b.wrl", b.name);

		// update by previous ID: stored 5 becomes 9 in place
		assertSame(a, tool.setVUInfo(new VUStandardObjectInfo(null, 9, 5, null, N, N, 8, N, N, N)));
		// The ID change merges in place rather than adding an entry, so the tool still holds two
		// objects and a is still first.
		assertEquals(2, tool.size());
		assertSame(a, tool.get(0));
		assertEquals(9, a.ID);
		assertEquals(5, a.previousID);
		assertEquals(8, a.z, 0);
		assertEquals(1, a.x, 0);
		assertEquals(90, a.angleY, 0);

		// The name lookup matches the stored "b.wrl" even though the case differs.
		assertSame(b, tool.getVUInfo(new VUStandardObjectInfo("B.WRL", null, N, N, N, N, N, N)));

		// Deletion matches on the new ID 9, which removes a and leaves b as the only entry.
		tool.deleteVUInfo(new VUStandardObjectInfo(null, 9, -1, null, N, N, N, N, N, N));
		assertEquals(1, tool.size());
		assertSame(b, tool.get(0));
	}

	@Test
	public void lightFlagsSplitIntoSwitchModes() {
		// The single packed flag value yields separate switch-on and switch-off modes.
		VUPointLightObjectInfo l = new VUPointLightObjectInfo(1, -1, 0, 0, Color.RED, 0x0408, 0, 0, 0);
		assertEquals(VULightObjectInfo.VU_OBJECT_LIGHT_SWITCH_1_SEC, l.switchLightOn);
		assertEquals(VULightObjectInfo.VU_OBJECT_LIGHT_SWITCH_5_SEC, l.switchLightOff);
	}

	@Test
	public void groundMergesItsOwnFields() {
		VUGroundObjectInfo g = new VUGroundObjectInfo("g.wrl", 2, 0);
		// The update carries only a mode and, below, an x; its null name leaves the stored name
		// unchanged.
		VUGroundObjectInfo u = new VUGroundObjectInfo(null, N, 1);
		u.x = 3;
		g.set(u);
		assertEquals(1, g.mode);
		assertEquals(3, g.x, 0);
		assertEquals("g.wrl", g.name);
	}

	@Test
	public void soundLoopsMerge() {
		VUPointSoundObjectInfo s = new VUPointSoundObjectInfo("s.wav", 1, -1, 0, 3, 1, 1, 0, 0, 0);
		// A loops value of -2 leaves the stored 3, while -1 is copied as a real value.
		s.set(new VUPointSoundObjectInfo(null, -1, -2, N, N, N, N, N));
		assertEquals(3, s.loops);
		s.set(new VUPointSoundObjectInfo(null, -1, -1, N, N, N, N, N));
		assertEquals(-1, s.loops);
	}

	@Test
	public void textMergeCopiesText() {
		VU3DTextObjectInfo t = new VU3DTextObjectInfo(1, 0, 1, 1, 1, null, 0, 0, 0, 0, 0, 0, "old");
		t.set(new VU3DTextObjectInfo(-1, -1, N, N, N, null, N, N, N, N, N, N, "new"));
		assertEquals("new", t.text);
		assertEquals(1, t.fontFlags);
		// A null text leaves the stored text in place, but the reflect value set below still
		// merges.
		VU3DTextObjectInfo r = new VU3DTextObjectInfo(-1, -1, N, N, N, null, N, N, N, N, N, N, null);
		r.reflect = 2;
		t.set(r);
		assertEquals("new", t.text);
		assertEquals(2, t.reflect);
	}

	@Test
	public void rotationShapeMergeCopiesContours() {
		VURotationShapeObjectInfo s = new VURotationShapeObjectInfo();
		s.set(new VURotationShapeObjectInfo(-1, -1, N, N, N, null, N, N, N, N, N, N, new float[] { 1, 2 }, new float[] { 3, 4 }));
		// Contours from the update replace those of the default-built shape.
		assertArrayEquals(new float[] { 3, 4 }, s.shapeDataY, 0);
	}

	@Test
	public void toolMergesUserVisibility() {
		VUInfoTool tool = new VUInfoTool();
		VUUserInfo u = new VUUserInfo("ann", 7, 0);
		tool.setVUInfo(u);
		// The update is matched by ID 7 alone, so its null name does not stop the merge.
		tool.setVUInfo(new VUUserInfo(null, 7, 4));
		assertEquals(4, u.visibility);
	}

	@Test
	public void toolMergesObjectCommand() {
		VUObjectInfoTool tool = new VUObjectInfoTool();
		VUStandardObjectInfo o = new VUStandardObjectInfo("door.wrl", 5, -1, "knock", 0, 0, 0, 0, 0, 0);
		tool.setVUInfo(o);
		// A non-null command in the update replaces the stored one.
		tool.setVUInfo(new VUStandardObjectInfo(null, 5, -1, "open", N, N, N, N, N, N));
		assertEquals("open", o.command);
	}

	@Test
	public void toolMergesTextByPreviousID() {
		VUObjectInfoTool tool = new VUObjectInfoTool();
		VU3DTextObjectInfo t = new VU3DTextObjectInfo(5L, -1L, 0, 1, 1, 1, null, 0, 0, 0, 0, 0, 0, "Hello");
		tool.setVUInfo(t);
		// The update finds t through previous ID 5, even though its own ID is 9.
		tool.setVUInfo(new VU3DTextObjectInfo(9L, 5L, 0, N, N, N, null, N, N, N, N, N, N, "World"));
		assertEquals("World", t.text);
	}
}
