/*
 * Tests the download cache manager against an in-process HTTP server on loopback that answers each
 * request with the bytes stored in `files` under its path, or 404. Each test puts content under
 * /d/, builds a manager over a temporary cache folder and fetches by URL in one of the modes
 * (blocking, texture, custom data, sound stream). It then checks the returned bytes, the copy kept
 * at cache/0/<name> and the .cont index. Stopping the server part-way shows that later answers
 * come from the cache and index alone. `split` lets a test have a response arrive in two parts.
 */
package com.valvolin.net;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valvolin.j3d.loaders.DataCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.media.j3d.Appearance;
import javax.media.j3d.MediaContainer;
import javax.media.j3d.PointSound;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadCacheManagerTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Exactly 29 bytes long, which the custom-data test relies on when it reads into a buffer one
	 * byte larger.
	 */
	private static final byte[] DATA = "twenty-nine bytes of content!".getBytes();
	/**
	 * Keyed by request path such as "/d/a.txt"; the server thread reads it, so tests fill it
	 * before fetching.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;
	private String base;
	private File cache;
	/**
	 * Bytes the handler sends before pausing; at MAX_VALUE, min(split, length) is the whole body,
	 * so there is one write and no pause.
	 */
	private int split = Integer.MAX_VALUE;

	@Before
	public void setUp() throws Exception {
		// Port 0 makes the OS choose a free port, which the line building `base` reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = files.get(ex.getRequestURI().getPath());
			// A length of -1 sends the status with no body.
			if (body == null) ex.sendResponseHeaders(404, -1);
			else {
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				// Content-Length is the full size even when the body arrives in two parts.
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					// Example: split 40 and a 60-byte body write 40 bytes, flush them onto the
					// wire, sleep 500 ms, then write the last 20.
					int n = Math.min(split, body.length);
					os.write(body, 0, n);
					os.flush();
					if (n < body.length) try { Thread.sleep(500); } catch (InterruptedException e) {}
					os.write(body, n, body.length - n);
				}
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/d/";
		cache = tmp.newFolder("cache");
	}

	@After
	public void tearDown() { server.stop(0); }

	/**
	 * Polls the condition every 20 ms and fails with "timed out" once 10 s have passed; used where
	 * the manager delivers results later.
	 */
	private static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Stub player that only records what the manager hands it; the fields are volatile so the test
	 * thread sees values set elsewhere, and volume starts at -1 so an unset volume is visible.
	 */
	static class TestPlayer extends PlayThread {
		volatile InputStream in;
		volatile float volume = -1;
		public void setInputStream(InputStream InSt) { in = InSt; }
		public void close() {}
		public void setVolume(float VolumePerc) { volume = VolumePerc; }
	}

	@Test
	public void blockingFetchIsCachedAndRemoved() throws Exception {
		files.put("/d/a.txt", DATA);
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		assertArrayEquals(DATA, dcm.getFile(null, base + "a.txt", DownloadCacheManager.BLOCKING));
		// The blocking fetch is expected to leave a copy in subfolder "0" under the plain file
		// name.
		File cached = new File(cache, "0/a.txt");
		assertArrayEquals(DATA, Files.readAllBytes(cached.toPath()));
		// The index file gains content after a fetch; a later manager reads it.
		assertTrue(new File(cache, ".cont").length() > 0);

		server.stop(0);
		// a new manager reads the index and serves the hit without the server
		dcm = new DownloadCacheManager(cache.getPath());
		assertArrayEquals(DATA, dcm.getFile(null, base + "a.txt", DownloadCacheManager.BLOCKING));
		// Removal is expected to delete the cached copy.
		dcm.removeFile(base + "a.txt", false);
		assertFalse(cached.exists());
	}

	@Test
	public void textureFetchSetsTextureOnDownloadAndHit() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a blank 4×4 ARGB image as PNG in memory.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
		files.put("/d/t.png", png.toByteArray());
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		DataCache dc = new DataCache();
		Appearance app = new Appearance();
		// The texture call returns straight away, but the texture reaches the Appearance later,
		// hence the await.
		assertNotNull(dcm.getFile(null, base + "t.png", DownloadCacheManager.TEXTURE, app, dc, "t.png", 1.0, Texture.BASE_LEVEL_LINEAR, false));
		await(() -> app.getTexture() != null);
		assertTrue(app.getTexture() instanceof Texture2D);
		// The same Texture object is expected to be kept in the DataCache under the key "t.png".
		assertSame(app.getTexture(), dc.getTexture("t.png", false));

		Appearance app2 = new Appearance();
		// Now a cache hit, so the texture is expected to be set before the call returns, with no
		// await.
		dcm.getFile(null, base + "t.png", DownloadCacheManager.TEXTURE, app2, dc, "t.png", 1.0, Texture.BASE_LEVEL_LINEAR, false);
		assertNotNull(app2.getTexture());
		// a plain non-blocking hit leaves the earlier Appearance alone
		Texture tex = app2.getTexture();
		dcm.getFile(null, base + "t.png", 0);
		assertSame(tex, app2.getTexture());
	}

	@Test
	public void customDataReachesPlayerOnDownloadAndHit() throws Exception {
		files.put("/d/c.dat", DATA);
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		// The first pass downloads and the second is a cache hit; both must give the player a
		// stream and the volume 70 taken from the Integer.
		for (int i = 0; i < 2; i++) {
			TestPlayer p = new TestPlayer();
			dcm.getFile(null, base + "c.dat", DownloadCacheManager.CUSTOMDATA, p, Integer.valueOf(70), null, 1.0, 0, false);
			await(() -> p.in != null);
			assertEquals(70f, p.volume, 0f);
			byte[] got = new byte[DATA.length + 1];
			assertEquals(DATA.length, p.in.read(got));
			// Closes the stream so the cached file is not left open.
			p.in.close();
		}
	}

	@Test
	public void soundStreamHitEnablesPointSound() throws Exception {
		files.put("/d/s.wav", DATA);
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		// Fills the cache first so the sound-stream call below is a hit.
		dcm.getFile(null, base + "s.wav", DownloadCacheManager.BLOCKING);
		MediaContainer mc = new MediaContainer();
		PointSound ps = new PointSound();
		dcm.getFile(null, base + "s.wav", DownloadCacheManager.SOUNDSTREAM, mc, ps, null, 1.0, 0, false);
		// On a hit the PointSound is expected to be enabled before the call returns.
		assertTrue(ps.getEnable());
		assertNotNull(mc.getInputStream());
		mc.getInputStream().close();
	}

	@Test
	public void gzAndZipOnlyAndDotlessUrlsAreFetched() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// Only the gzip form is served, so asking for g.bin makes the manager try g.bin.gz and
		// keep the unpacked 29 bytes.
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) { out.write(DATA); }
		files.put("/d/g.bin.gz", gz.toByteArray());
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			ZipEntry e = new ZipEntry("NOTES");
			CRC32 crc = new CRC32();
			crc.update(DATA);
			// A STORED entry needs its size and CRC set before it is written.
			e.setMethod(ZipEntry.STORED);
			e.setSize(DATA.length);
			e.setCrc(crc.getValue());
			out.putNextEntry(e);
			out.write(DATA);
		}
		files.put("/d/NOTES.zip", zip.toByteArray());
		files.put("/d/README", DATA);
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		assertArrayEquals(DATA, dcm.getFile(null, base + "g.bin", DownloadCacheManager.BLOCKING));
		assertEquals(DATA.length, new File(cache, "0/g.bin").length());
		// the .zip probe replaces the file name's extension, not a part of the host
		assertArrayEquals(DATA, dcm.getFile(null, base + "NOTES", DownloadCacheManager.BLOCKING));
		// Swapping the IP for localhost leaves a URL with no dot in the host or the file name.
		String noDot = base.replace("127.0.0.1", "localhost") + "README";
		assertArrayEquals(DATA, dcm.getFile(null, noDot, DownloadCacheManager.BLOCKING));
	}

	@Test
	public void gzArrivingInTwoPartsIsNotPadded() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// Sync-flush mode makes flush() emit all compressed data so far.
		GZIPOutputStream out = new GZIPOutputStream(gz, true);
		out.write(DATA);
		out.flush(); // the data arrives first, the end of the stream half a second later
		// The first part holds all the data but not the gzip trailer, which follows 500 ms later;
		// the result must still be exactly DATA.
		split = gz.size();
		out.close();
		files.put("/d/g.bin.gz", gz.toByteArray());
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		assertArrayEquals(DATA, dcm.getFile(null, base + "g.bin", DownloadCacheManager.BLOCKING));
	}

	@Test
	public void longDirectoryUrlIsReadFromIndex() throws Exception {
		// A directory name of 1100 'x' characters.
		String url = base + new String(new char[1100]).replace('\0', 'x') + "/a.txt";
		// The served key is the path starting at "/d/".
		files.put(url.substring(url.indexOf("/d/")), DATA);
		new DownloadCacheManager(cache.getPath()).getFile(null, url, DownloadCacheManager.BLOCKING);
		server.stop(0);
		// A fresh manager with the server stopped must find the long URL in the index.
		assertArrayEquals(DATA, new DownloadCacheManager(cache.getPath()).getFile(null, url, DownloadCacheManager.BLOCKING));
	}

	@Test
	public void fileUrlIsRemoved() throws Exception {
		File src = tmp.newFile("f.txt");
		Files.write(src.toPath(), DATA);
		String url = "file://" + src.getAbsolutePath();
		assertTrue(url.startsWith("file:///"));
		DownloadCacheManager dcm = new DownloadCacheManager(cache.getPath());
		assertArrayEquals(DATA, dcm.getFile(null, url, DownloadCacheManager.BLOCKING));
		// A file URL is also expected to be copied into the cache.
		File cached = new File(cache, "0/f.txt");
		assertTrue(cached.exists());
		dcm.removeFile(url, false);
		assertFalse(cached.exists());
	}
}
