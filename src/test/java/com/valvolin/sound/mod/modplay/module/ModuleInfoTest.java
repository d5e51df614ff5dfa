/*
 * Builds small S3M-style headers in a temporary folder and checks that ModuleInfo.getModuleInfo
 * reads the name, id, tracker and counts from them. It also checks that a truncated file is
 * rejected, a missing one gives FileNotFoundException and the file is closed after loading.
 */
package com.valvolin.sound.mod.modplay.module;

import static org.junit.Assert.*;

import com.valvolin.sound.mod.modplay.loader.InvalidFormatException;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModuleInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the name at byte 0, the word table and "SCRM" at byte 44 into a 96-byte header, then
	 * cuts or zero-pads it to `length`.
	 */
	private File s3m(String name, int length) throws Exception {
		byte[] h = new byte[96];
		byte[] n = name.getBytes("ISO-8859-1");
		System.arraycopy(n, 0, h, 0, n.length);
		// Pairs of byte offset and 16-bit value, stored low byte first: 0x0107 at 32 gives
		// h[32]=0x07, h[33]=0x01.
		int[] words = { 32, 0x0107, 34, 0x0203, 36, 5, 40, 0x1320 };
		for (int i = 0; i < words.length; i += 2) {
			h[words[i]] = (byte) words[i + 1];
			h[words[i] + 1] = (byte) (words[i + 1] >> 8);
		}
		System.arraycopy("SCRM".getBytes("ISO-8859-1"), 0, h, 44, 4);
		File f = tmp.newFile("song.s3m");
		Files.write(f.toPath(), Arrays.copyOf(h, length));
		return f;
	}

	@Test
	public void readsS3MHeader() throws Exception {
		File f = s3m("My Song", 96);
		ModuleInfo info = ModuleInfo.getModuleInfo(f.getPath());
		assertEquals(f.getAbsolutePath(), info.getFileName());
		assertEquals("S3M", info.getType());
		assertEquals("My Song", info.getName());
		assertEquals("SCRM", info.getId());
		assertEquals("ScreamTracker 3.20", info.getTracker());
		assertEquals(32, info.getTrackCount());
		assertEquals(0x0107, info.getPositionCount());
		assertEquals(0x0203, info.getInstrumentCount());
		assertEquals(5, info.getPatternCount());
	}

	@Test
	public void nameWithoutNulKeepsAll28Bytes() throws Exception {
		// The name fills 28 bytes with no NUL and an 'X' follows at byte 28; only the first 28 are
		// expected.
		String name = "ABCDEFGHIJKLMNOPQRSTUVWXYZ01";
		assertEquals(name, ModuleInfo.getModuleInfo(s3m(name + "X", 48).getPath()).getName());
	}

	@Test
	public void loadClosesFile() throws Exception {
		File f = s3m("x", 96);
		ModuleInfo.getModuleInfo(f.getPath());
		// Overwriting with 40 zero bytes makes the second load fail.
		Files.write(f.toPath(), new byte[40]);
		try { ModuleInfo.getModuleInfo(f.getPath()); fail(); } catch (InvalidFormatException e) {}
		// Lists this process's open descriptors (a Linux path) to check that none still points at
		// the song file.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(f.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test(expected = InvalidFormatException.class)
	public void shortFileIsInvalid() throws Exception {
		ModuleInfo.getModuleInfo(s3m("x", 40).getPath());
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFileIsNotFound() throws Exception {
		ModuleInfo.getModuleInfo(new File(tmp.getRoot(), "none.s3m").getPath());
	}
}
