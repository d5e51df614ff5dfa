package com.valvolin.awt.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilsTest {

	private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

	/** 10x5 PNG: red left half, blue right half, one green pixel at (6,2). */
	private static byte[] png() throws Exception {
		BufferedImage img = new BufferedImage(10, 5, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 10; x++) {
				img.setRGB(x, y, x < 5 ? RED : BLUE);
			}
		}
		img.setRGB(6, 2, 0xff00ff00);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	@Test
	public void decodesPngBytes() throws Exception {
		BufferedImage img = new ImageUtils().createBufferedImage(png(), 1);
		assertEquals(10, img.getWidth());
		assertEquals(5, img.getHeight());
		assertEquals(RED, img.getRGB(0, 0));
		assertEquals(0xff00ff00, img.getRGB(6, 2));
		assertEquals(BLUE, img.getRGB(9, 4));
	}

	@Test
	public void scalesToPowerOfTwo() throws Exception {
		// 10x5 doubled is 20x10, whose closest powers of two are 16 and 8.
		BufferedImage img = new ImageUtils().createBufferedImage(png(), 2, true);
		assertEquals(16, img.getWidth());
		assertEquals(8, img.getHeight());
		assertEquals(RED, img.getRGB(0, 0));
		assertEquals(BLUE, img.getRGB(15, 7));
	}

	@Test
	public void cropsByInsets() throws Exception {
		ImageUtils utils = new ImageUtils();
		// Insets(top, left, bottom, right), right and bottom exclusive: a 3x2 piece from (5,1).
		BufferedImage img = utils.createBufferedImage(png(), 1, false, new Insets(1, 5, 3, 8));
		assertEquals(3, img.getWidth());
		assertEquals(2, img.getHeight());
		assertEquals(BLUE, img.getRGB(0, 0));
		assertEquals(0xff00ff00, img.getRGB(1, 1));

		// Cropped then scaled: the 3x2 piece doubled to 6x4.
		img = utils.createBufferedImage(png(), 2, false, new Insets(1, 5, 3, 8));
		assertEquals(6, img.getWidth());
		assertEquals(4, img.getHeight());
		assertEquals(0xff00ff00, img.getRGB(3, 3));
	}

	@Test
	public void invalidBytesGiveNull() {
		assertNull(new ImageUtils().createBufferedImage("not an image".getBytes(), 1));
	}
}
