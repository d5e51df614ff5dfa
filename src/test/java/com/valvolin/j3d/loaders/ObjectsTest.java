/*
 * Loads a COB model on a background thread into a group that is already live, then checks that the
 * placeholder child was replaced by a live model and that the model was cached under its URL
 * string. It also checks that the loader looks up data files in the same cache it was given.
 */
package com.valvolin.j3d.loaders;

import static org.junit.Assert.*;

import com.valvolin.j3d.XBranchGroup;

import java.net.URL;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Locale;
import javax.media.j3d.VirtualUniverse;

import org.junit.Test;

public class ObjectsTest
{
	@Test
	public void backgroundLoadAttachesModelUnderLiveParent() throws Exception
	{
		URL url = getClass().getResource("fold.cob");
		XBranchGroup root = new XBranchGroup(), parent = new XBranchGroup();
		BranchGroup placeholder = new BranchGroup();
		// All capabilities are set before the graph goes live, since Java 3D refuses capability
		// changes on live nodes.
		placeholder.setCapability(BranchGroup.ALLOW_DETACH);
		parent.addChild(placeholder);
		parent.setCapability(BranchGroup.ALLOW_DETACH);
		for(BranchGroup g : new BranchGroup[] {root, parent}) {
			g.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			g.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			g.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		}
		root.addChild(parent);
		new Locale(new VirtualUniverse()).addBranchGraph(root);

		DataCache models = new DataCache();
		COBObjects loader = new COBObjects(Objects.NICEST, 1.0);
		assertTrue(loader.loadFileInBackground(null, url, null, null, models, parent));
		// Waits at most 10 seconds for the background load to finish.
		loader.join(10000);

		assertTrue(parent.isLive());
		assertEquals(1, root.numChildren());
		assertEquals(1, parent.numChildren());
		assertNotSame(placeholder, parent.getChild(0));
		assertTrue(parent.getChild(0).isLive());
		// The cache key is the URL's string form, the same URL the loader was given.
		XBranchGroup cached = models.getBranchGroup(url.toString(), false);
		assertEquals(2, OBJObjectsTest.shapes(cached, new java.util.ArrayList()).size());

		// data files are looked up in the model cache the loader was given
		models.storeData(new byte[] {7}, "cfg");
		assertArrayEquals(new byte[] {7}, loader.getDataFile("cfg"));
	}
}
