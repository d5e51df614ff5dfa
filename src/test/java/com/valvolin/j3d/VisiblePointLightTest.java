/*
 * Tests VisiblePointLight as a Switch with three children: a TransformGroup holding the textured
 * flare Shape3D, a Billboard and a PointLight. The tests check the flare texture's size and
 * centre, that setEnable switches between showing all children and none, and that a light built
 * with false as its first argument selects only the PointLight.
 */
package com.valvolin.j3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.media.j3d.Billboard;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.PointLight;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Texture;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

import org.junit.Test;

public class VisiblePointLightTest {

	@Test
	public void buildsFlareTextureAndToggles() {
		VisiblePointLight light = new VisiblePointLight(true, VisiblePointLight.NICEST);

		Shape3D shape = (Shape3D)((TransformGroup)light.getChild(0)).getChild(0);
		Texture texture = shape.getAppearance().getTexture();
		// The 256 pixel ray layer is the largest of the five merged flares.
		assertEquals(256, texture.getWidth());
		assertEquals(256, texture.getHeight());
		BufferedImage flare = ((ImageComponent2D)texture.getImage(0)).getImage();
		// The alpha bits are masked off, so only the colour at the 256-pixel texture's centre must
		// be non-black.
		assertTrue((flare.getRGB(128, 128) & 0xffffff) != 0);
		assertTrue(light.getChild(1) instanceof Billboard);
		assertTrue(light.getChild(2) instanceof PointLight);

		assertTrue(light.getEnable());
		assertEquals(Switch.CHILD_ALL, light.getWhichChild());
		light.setEnable(false);
		assertFalse(light.getEnable());
		assertEquals(Switch.CHILD_NONE, light.getWhichChild());
		light.setEnable(true);
		assertTrue(light.getEnable());
		assertEquals(Switch.CHILD_ALL, light.getWhichChild());

		// A smaller flare gets a texture of its own size.
		light.setVisibleColor(new Color3f(1, 0, 0), 64);
		// The flare shape is read again from child 0 instead of reusing the earlier reference, so
		// the check holds whether the shape or only its appearance was replaced.
		shape = (Shape3D)((TransformGroup)light.getChild(0)).getChild(0);
		assertEquals(64, shape.getAppearance().getTexture().getWidth());
	}

	@Test
	public void invisibleLightStillLights() {
		VisiblePointLight light = new VisiblePointLight(false, VisiblePointLight.NICEST);
		// Index 2 is the PointLight, so the light still lights while the flare and the Billboard
		// stay hidden.
		assertEquals(2, light.getWhichChild());
		assertTrue(light.getChild(2) instanceof PointLight);
	}
}
