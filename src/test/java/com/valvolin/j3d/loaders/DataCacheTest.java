/*
 * Exercises the data cache's eviction, removal, case-insensitive lookup and branch-group hand-out
 * by filling small caches with comma-separated ids and asserting which keys remain. filled stores
 * each id with its own bytes as the data. assertCached reads the present ids back in upper case,
 * so every check also tests that keys match regardless of case.
 */
package com.valvolin.j3d.loaders;

import static org.junit.Assert.*;

import com.valvolin.j3d.XBranchGroup;

import javax.media.j3d.Shape3D;

import org.junit.Test;

public class DataCacheTest
{
	static DataCache filled(DataCache c, String ids)
	{
		// An id's bytes double as its payload, so a read-back can be compared with the key itself.
		for(String id : ids.split(",")) c.storeData(id.getBytes(), id);
		return c;
	}

	static void assertCached(DataCache c, String present, String absent)
	{
		for(String id : present.split(",")) assertArrayEquals(id, id.getBytes(), c.getData(id.toUpperCase()));
		for(String id : absent.split(",")) assertNull(id, c.getData(id));
	}

	@Test
	public void mostUsedEntriesMoveUpAndSurviveAFullCache()
	{
		// The four ids fill all 4 slots; the two reads that follow leave c the only entry read
		// more than once.
		DataCache c = filled(new DataCache(4), "a,b,c,d");
		c.getData("c");
		c.getData("c");
		// full: a quarter of the 4 slots is kept, which is now c
		c.storeData("e".getBytes(), "e");
		assertCached(c, "c,e", "a,b,d");

		// Removing a key that was never stored is expected to leave the cache as it was.
		c.removeCachedObject("x");
		assertCached(c, "c,e", "a");
		c.removeCachedObject("c");
		assertCached(c, "e", "c");
	}

	@Test
	public void fifoKeepsTheNewestQuarterWhenFull()
	{
		// In FIFO mode the read of a does not help it: a quarter of 8 slots is 2, so only the
		// newest two, g and h, are expected to survive beside i.
		DataCache c = filled(new DataCache(8, DataCache.MODE_FIFO), "a,b,c,d,e,f,g,h");
		c.getData("a");
		c.storeData("i".getBytes(), "i");
		assertCached(c, "g,h,i", "a,b,c,d,e,f");
	}

	@Test
	public void handsOutAClonedBranchAndKeepsOne()
	{
		DataCache c = new DataCache();
		XBranchGroup stored = new XBranchGroup(new Shape3D());
		c.storeBranchGroup(stored, "m");
		// The test expects every call to return a fresh copy, distinct from the stored group and
		// from earlier results.
		XBranchGroup first = c.getBranchGroup("m", false), second = c.getBranchGroup("M", false);
		assertNotSame(stored, first);
		assertNotSame(first, second);
		assertTrue(second.getChild(0) instanceof Shape3D);
		assertNull(c.getBranchGroup("n", false));
	}

	@Test
	public void anEntryOfAnotherKindGivesNoShapeOrTexture()
	{
		// The entry holds raw bytes, so the typed getters are expected to return null.
		DataCache c = filled(new DataCache(), "a");
		assertNull(c.getShape3D("a", false));
		assertNull(c.getTexture("a", true));
	}
}
