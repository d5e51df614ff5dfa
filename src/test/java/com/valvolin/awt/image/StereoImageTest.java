/*
 * Tests StereoImage's red/green merge of a left and a right picture. Each test sets the left image
 * first and takes the merged result from setRightImage, in grey mode, colour mode and none mode.
 */
package com.valvolin.awt.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class StereoImageTest {

	/**
	 * Builds a one-row RGB image with one pixel per value given, so every checked pixel lies at
	 * (i, 0).
	 */
	private static BufferedImage image(int... rgb) {
		BufferedImage img = new BufferedImage(rgb.length, 1, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, rgb.length, 1, rgb, 0, rgb.length);
		return img;
	}

	@Test
	public void leftGoesRedRightGoesGreen() {
		StereoImage stereo = new StereoImage(StereoImage.MODE_STEREO_REDGREEN);
		stereo.setLeftImage(image(0xffffff, 0x000000));
		BufferedImage out = stereo.setRightImage(image(0x000000, 0xffffff));
		// Brightness clamped to 255, blue a sixth of red plus green.
		assertEquals(0xffff002a, out.getRGB(0, 0));
		assertEquals(0xff00ff2a, out.getRGB(1, 0));
		// A new pair of the same size is combined, not the first one again.
		stereo.setLeftImage(image(0x000000, 0x000000));
		assertEquals(0xff000000, stereo.setRightImage(image(0x000000, 0x000000)).getRGB(0, 0));
	}

	@Test
	public void colorModeKeepsLeftRedRightGreenAndAveragesBlue() {
		StereoImage stereo = new StereoImage(StereoImage.MODE_STEREO_REDGREEN_COLOR);
		stereo.setLeftImage(image(0x123456));
		// Worked example: red 0x12 is from the left, green 0xcd is from the right, and blue is
		// (0x56 + 0xef) / 2 = (86 + 239) / 2 = 162 = 0xa2, rounded down.
		assertEquals(0xff12cda2, stereo.setRightImage(image(0xabcdef)).getRGB(0, 0));
	}

	@Test(expected = RuntimeException.class)
	public void noneModeThrows() {
		// The test passes if either call throws a RuntimeException.
		StereoImage stereo = new StereoImage(StereoImage.MODE_STEREO_NONE);
		stereo.setLeftImage(image(0));
		stereo.setRightImage(image(0));
	}
}
