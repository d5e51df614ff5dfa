/*
 * Tests XBranchGroup's child editing, first on a detached group and then on live graphs, both
 * under a parent BranchGroup and straight on a Locale. After each add or remove-all, the group
 * must still be live and hold the expected number of children.
 */
package com.valvolin.j3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Locale;
import javax.media.j3d.Shape3D;
import javax.media.j3d.VirtualUniverse;

import org.junit.Test;

public class XBranchGroupTest {

	@Test
	public void addsAndRemovesChildren() {
		Shape3D a = new Shape3D(), b = new Shape3D();
		XBranchGroup group = new XBranchGroup(a);
		group.addChild(b);
		group.removeChild(b);
		assertEquals(1, group.numChildren());
		assertSame(a, group.getChild(0));
		try {
			// b has already been removed, so a second removal must throw; fail catches the case
			// where the call returns quietly.
			group.removeChild(b);
			fail("absent child removed");
		} catch (RuntimeException expected) {
		}
		group.removeAllChildren();
		assertEquals(0, group.numChildren());
	}

	@Test
	public void changesChildrenWhileLive() {
		VirtualUniverse universe = new VirtualUniverse();
		try {
			BranchGroup root = new BranchGroup();
			// Capabilities are set before the graph goes live, because Java 3D does not allow
			// setting them on a live node.
			root.setCapability(Group.ALLOW_CHILDREN_EXTEND);
			root.setCapability(Group.ALLOW_CHILDREN_WRITE);
			XBranchGroup group = new XBranchGroup();
			group.setCapability(BranchGroup.ALLOW_DETACH);
			group.setCapability(Group.ALLOW_CHILDREN_READ);
			root.addChild(group);
			// Adding root to a Locale makes group live, so the addChild calls below run on a live
			// group.
			new Locale(universe).addBranchGraph(root);

			group.addChild(new Shape3D());
			group.addChild(new Shape3D());
			assertTrue(group.isLive());
			assertEquals(2, group.numChildren());

			group.removeAllChildren();
			assertTrue(group.isLive());
			assertEquals(0, group.numChildren());

			// Straight on a Locale, with no parent group to go back under.
			XBranchGroup top = new XBranchGroup();
			top.setCapability(BranchGroup.ALLOW_DETACH);
			new Locale(universe).addBranchGraph(top);
			top.addChild(new Shape3D());
			assertTrue(top.isLive());
			assertEquals(1, top.numChildren());
		} finally {
			// Removing all locales in finally detaches the live graphs even when an assertion
			// fails.
			universe.removeAllLocales();
		}
	}
}
