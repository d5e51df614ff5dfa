package com.valvolin.j3d;

import java.awt.image.BufferedImage;

import javax.media.j3d.Appearance;
import javax.media.j3d.Billboard;
import javax.media.j3d.Bounds;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.IndexedTriangleFanArray;
import javax.media.j3d.PointLight;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

/**
 * Class implementing a lightsource in a Java3D scenegraph. A small texture
 * based 'correctly oriented rectangle' will be drawn at the position of the
 * light to make it visible. This texture will always be oriented to the camera
 * using a {@link Billboard}.
 */

public class VisiblePointLight extends Switch
{
	/** Selects a quick, but low quality lensflare. */
	static public final int FASTEST = 1;

	/** Selects a slower, but higher quality lensflare. */
	static public final int NICEST  = 2;

	/** width and height hold the largest layer size of the current texture build. */
	private int          flares = 0, width, height, quality;
	/**
	 * Holds exactly five layers; createLightTexture must add exactly five, to match
	 * mergeImages(5). A sixth addFlare throws ArrayIndexOutOfBoundsException.
	 */
	private ImageLayer   flare[] = new ImageLayer[5], corona;
	private BufferedImage flareImage;

	/** The {@link PointLight} added to the scene. */
	private PointLight   PLgt;
	/** The appearance attached to the {@link #LightShape} holding the texture. */
	private Appearance   LightAppearance;

	private IndexedTriangleFanArray TriArr;
	private Shape3D      LightShape;
	private Billboard    LightBB;
	private Color3f      visibleColor;

	/**
	 *  Constructor for this class. If <CODE>visible = true</CODE>, the
	 * lightsource will be visible, otherwise it will just be a regular
	 * <CODE>PointLight</CODE> with no visible representation.
	 * 
	 * @param visible True if the lightsource must be visible.
	 * @param mode Selects the quality of the lensflare: either FASTEST or NICEST.
	 */
	public VisiblePointLight(boolean visible, int mode)
	{
		createVisiblePointLight(
			new Color3f(1.0f, 1.0f, 1.0f), /* lightColor                                  */
			new Point3f(),                 /* position                                    */
			new Point3f(),                 /* attenuation                                 */
			new Color3f(0.0f, 0.0f, 0.8f), /* visibleColor (used for color of rays)       */
			256,                           /* (pixel) size of the lensflare               */
			visible, mode
		);
	}

	/**
	 * Constructor for this class. Creates an always visible
	 * <CODE>VisiblePointLight</CODE>.
	 * 
	 * @param lightColor The color property passed on to the {@link PointLight} constructor.
	 * @param pos The Point3f position property passed on to the {@link PointLight} constructor.
	 * @param Atten The Point3f attenuation property passed on to the {@link PointLight} constructor.
	 * @param visibleColor The <CODE>Color3f</CODE> used as the color of the light rays. Can be a different color than the color property of the light.
	 * @param size The (pixel) size of the light rays.
	 * @param mode Selects the quality of the lensflare: either FASTEST or NICEST.
	 */
	public VisiblePointLight(
        Color3f lightColor, Point3f pos, Point3f Atten, 
		Color3f visibleColor, int size, int mode
	)
	{
		createVisiblePointLight(lightColor, pos, Atten, visibleColor, size, true, mode);
	}

	private void createVisiblePointLight(
        Color3f lightColor, Point3f pos, Point3f Atten, 
		Color3f visibleColor, int size, boolean visible, int mode
	)
	{
		// Regular octagon whose flat sides touch the unit circle: 0.414214 is sqrt(2) - 1, so the
		// corners sit at (±0.414, ±1) and (±1, ±0.414).
		Point3f Vert[] = new Point3f[8];
		TexCoord2f TCoord[] = new TexCoord2f[8];
		int Ind[] = new int[8], strips[] = new int[1];

		quality = mode;

		if(visible) createLightTexture(visibleColor, size);

		Vert[0] = new Point3f(0.414214f, -1.000000f, 0.0f);
		Vert[1] = new Point3f(-0.414214f, -1.000000f, 0.0f);
		Vert[2] = new Point3f(-1.000000f, -0.414213f, 0.0f);
		Vert[3] = new Point3f(-0.414213f, 1.000000f, 0.0f);
		Vert[4] = new Point3f(0.414214f, 1.000000f, 0.0f);
		Vert[5] = new Point3f(1.000000f, 0.414214f, 0.0f);
		Vert[6] = new Point3f(1.000000f, -0.414213f, 0.0f);
		Vert[7] = new Point3f(-1.000000f, 0.414214f, 0.0f);

		// Walks the octagon counterclockwise as seen from +z (V0, V6, V5, ... V1), so with
		// CULL_BACK the front face points along +z, the axis the Billboard turns toward the
		// viewer.
		Ind[0] = 0;
		Ind[1] = 6;
		Ind[2] = 5;
		Ind[3] = 4;
		Ind[4] = 3;
		Ind[5] = 7;
		Ind[6] = 2;
		Ind[7] = 1;

		// Maps s = (x + 1) / 2 and t = (1 - y) / 2, so t is flipped against y. For example, V2
		// (-1, -0.414) gets (0, 0.707).
		TCoord[0] = new TexCoord2f(0.707107f, 1.000000f);
		TCoord[1] = new TexCoord2f(0.292893f, 1.000000f);
		TCoord[2] = new TexCoord2f(0.000000f, 0.707106f);
		TCoord[3] = new TexCoord2f(0.292893f, 0.000000f);
		TCoord[4] = new TexCoord2f(0.707107f, 0.000000f);
		TCoord[5] = new TexCoord2f(1.000000f, 0.292893f);
		TCoord[6] = new TexCoord2f(1.000000f, 0.707106f);
		TCoord[7] = new TexCoord2f(0.000000f, 0.292893f);

		// A single fan that uses all 8 indices.
		strips[0] = 8;

		TriArr = new IndexedTriangleFanArray
		(
			8, 
			GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2, 
			8, strips
		);

		TriArr.setCoordinates(0, Vert);
		TriArr.setCoordinateIndices(0, Ind);

		TriArr.setTextureCoordinates(0, 0, TCoord);
		TriArr.setTextureCoordinateIndices(0, 0, Ind);

		LightAppearance = new Appearance();

		LightAppearance.setPolygonAttributes
		(
			new PolygonAttributes 
			(
				PolygonAttributes.POLYGON_FILL, 
				PolygonAttributes.CULL_BACK, 
				0
			)
		);

		// Lets the fill mode be changed while the shape is live.
		LightAppearance.getPolygonAttributes().setCapability
		(
			PolygonAttributes.ALLOW_MODE_WRITE
		);

		// Needed because setVisibleColor replaces the texture, possibly after the node is live.
		LightAppearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);

		if(mode == FASTEST)
		{
			// Fastest transparency mode, fully opaque
			LightAppearance.setTransparencyAttributes
				(new TransparencyAttributes(TransparencyAttributes.FASTEST, 0));

			/*** FROM TextureAttributes                                                      ***
			 * TextureAttributes(texture mode,
			 *                   Transform3D (I = identity)
			 *                   Color4f     (texture blend color)
			 *                   perspective correction mode [FASTEST=0, NICEST=1])
			 */
			LightAppearance.setTextureAttributes
			(
				new TextureAttributes(TextureAttributes.MODULATE, new Transform3D(),
				new Color4f(), TextureAttributes.FASTEST)
			);
		}
		else
		{
			// Nicest transparency mode, fully opaque
			LightAppearance.setTransparencyAttributes
				(new TransparencyAttributes(TransparencyAttributes.NICEST, 0));

			/*** FROM TextureAttributes                                                      ***
			 * TextureAttributes(texture mode,
			 *                   Transform3D (I = identity)
			 *                   Color4f     (texture blend color)
			 *                   perspective correction mode [FASTEST=0, NICEST=1])
			 */
			LightAppearance.setTextureAttributes
			(
				new TextureAttributes(TextureAttributes.MODULATE, new Transform3D(),
				new Color4f(), TextureAttributes.NICEST)
			);
		}

		// setEnable is only called from setLightTexture. The PointLight is a child of this Switch
		// too, so an invisible light selects that child alone.
		if(visible) setLightTexture();
		else setWhichChild(2);

		LightShape = new Shape3D(TriArr, LightAppearance);

		TransformGroup LightTG = new TransformGroup();

		// The Billboard rewrites this transform every frame, so these bits must be set before the
		// group goes live.
		LightTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		LightTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		LightTG.addChild(LightShape);

		addChild(LightTG);

		// Billboard rotating the light shape about a point to face the viewer
		LightBB = new Billboard
			(LightTG, Billboard.ROTATE_ABOUT_POINT, new Point3f());

		// The scheduling bounds of the Billboard are set together with
		// the influencing bounds of the light in setInfluencingBounds().

		addChild(LightBB);

		PLgt = new PointLight(lightColor, pos, Atten);
		addChild(PLgt);
	}

	/*** Create a RGB texture to be displayed on a lightsource rectangle. *** 
	 *** The liteflare, Radial/circular texture and light-rays.           ***
	 *** Set visibleColor to the (mean) color of the light-rays.          ***
	 *** Set size to the size of the lightflare.                          ***/
	 private void createLightTexture(Color3f visibleColor, int size)
	 {
		// Use the overall brightness for visibility of the light, not intensity
		float r = visibleColor.x * 255;
		float g = visibleColor.y * 255;
		float b = visibleColor.z * 255;

		// Quarter of the channel average: (r + g + b) / 3 / 4, at most 63. The default (0, 0, 0.8)
		// gives b = 204 and mean = 17.
		int   mean = (int)((r + g + b) / 12);

		// Keeps the caller's object itself; getVisibleColor returns that same instance.
		this.visibleColor = visibleColor;

		// reset counter
		flares = 0;
		width = height = 0;

		// Copies the byte into green and red: 17 (0x11) becomes the gray 0x111111. The alpha byte
		// stays 0.
		mean |= mean << 8;
		mean |= (mean & 255) << 16;

		// NEED 5 FLARES !!!

		// Add inner (1/1.3 of size), circular and glossy texture
		addFlare
		(
			createRadialTexture
			((int)(size/1.3), (int)(size/1.3), getGlowPalette(r/3.33f, g/3.33f, b/3.0f), getConstantAlpha(256))
		);

		// Add a wide, flat glow (size by size/6)
		addFlare
			(createRadialTexture(size, size/6, getGlowPalette(r/3.2f, g/3.2f, b/3.0f), getConstantAlpha(50)));

		// Add a narrow, tall glow (size/6 by size/1.3) with shifted color channels
		addFlare
			(createRadialTexture(size /6, (int)(size/1.3), getGlowPalette(b/3.2f, r/3.2f, g/3.0f), getConstantAlpha(50)));

		// Add outer_ring (1/1.9 of size), circular and glossy texture
		addFlare
			(createRadialTexture((int)(size/1.9f), (int)(size/1.9f), getColorPalette(b, r, g, b, r, g), getRingAlpha(40)));

		// Add ray-pattern
		addFlare
			(createRays(size, 35, 13, mean));

		// Merge generated flares
		mergeImages(5);

		// 4 bytes (ARGB) per pixel
		flareImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Relies on corona.pixel holding width*height ARGB ints in row order.
		flareImage.setRGB(0, 0, width, height, corona.pixel, 0, width);

		// Frees the merged buffer once it is copied into flareImage.
		corona.pixel = null;
		corona = null;
	}

	// sets the texture on the light
	private void setLightTexture()
	{
		/*** Create a Texture() object                                                    ***
		 * FROM Texture Object
		 *      (mipmap mode, format, width, height)
		 */
		Texture2D FlareTexture = new Texture2D
			(Texture2D.BASE_LEVEL, Texture.RGBA, width, height);

		/*** (mipmap level, ImageComponent2D (same as texture format))                   ***
		 * FROM ImageComponent2D
		 *      (format, image)
		 */
		FlareTexture.setImage(0, new ImageComponent2D(ImageComponent2D.FORMAT_RGBA, flareImage));

		if(quality == FASTEST)
		{
			/*** FASTEST filtering (rough, less CPU)                                           ***/
			FlareTexture.setMagFilter(Texture.FASTEST);
			FlareTexture.setMinFilter(Texture.FASTEST);
		}
		else
		{
			/*** NICEST filtering (better, more CPU)                                           ***/
			FlareTexture.setMagFilter(Texture.NICEST);
			FlareTexture.setMinFilter(Texture.NICEST);
		}

		// Set the texture to the APPEARANCE
		LightAppearance.setTexture(FlareTexture);

		// Set the lightsource to visible by default
		setEnable(true);

		// flareImage is cleared, so every call must follow a fresh createLightTexture.
		flareImage = null;
	}

	/**
	 *  Make the whole {@link VisiblePointLight} visible or not.
	 * 
	 * @param enable True if the light is to be drawn, false if invisible.
	 */
	public void setEnable(boolean enable)
	{
		if(enable)
			setWhichChild(CHILD_ALL);
		else
			setWhichChild(CHILD_NONE);
	}

	/**
	 * Is the {@link VisiblePointLight} enabled?
	 * 
	 * @return true if the light is set as visible.
	 */
	public boolean getEnable()
	{
		// Only the exact value set by setEnable(true) counts as enabled.
		if(getWhichChild() != CHILD_ALL) return false;
		return true;
	}

	/**
	 * Returns the bounds of the shape showing the light.
	 * 
	 * @return The bounds of the light shape.
	 */
	public Bounds getBounds() { return(LightShape.getBounds()); }

	/**
	 * Set the radius of influence of the light, which is also used as the
	 * scheduling bounds of the {@link Billboard}.
	 * 
	 * @param bounds The new radius of influence.
	 */
	public void setInfluencingBounds(Bounds bounds)
	{
		// The same Bounds object drives both the light's influence and the Billboard's scheduling.
		// Until this is called, the Billboard never turns the shape.
		PLgt.setInfluencingBounds(bounds);
		LightBB.setSchedulingBounds(bounds);
	}

	/** 
	 * Change the attenuation values of the PointLight.
	 * 
	 * @param constant The constant attenuation property.
	 * @param linear The linear attenuation property.
	 * @param quadratic The quadratic attenuation property.
	 */
	public void setAttenuation(float constant, float linear, float quadratic)
	{
		PLgt.setAttenuation(constant, linear, quadratic);
	}
	/**
	 * Set the color of the light.
	 * 
	 * @param color The new color.
	 */
	public void setLightColor(Color3f color)
	{
		PLgt.setColor(color);
	}

	/** 
	 * Set the color of the lensflare (NOT the light!)
	 * and recreate the 'lensflare' texture. Setting the
	 * visible color to the mixture color of the light
	 * itself is most convincing.
	 * 
	 * @param color The mean color (markedly the rays!) color of the visual representation.
	 * @param size The size of the flare and light textures.
	 */
	public void setVisibleColor(Color3f color, int size)
	{
		createLightTexture(color, size);
		setLightTexture();
	}

	/**
	 * Get the color of the light rays.
	 * 
	 * @return The color of the visual bitmap representing the lightsource.
	 */
	public Color3f getVisibleColor() { return(visibleColor); }

	/**
	 * Set a capability bit on the {@link PointLight}.
	 * 
	 * @param capability The capability bit to set.
	 */
	public void setPointLightCapability(int capability)
	{
		PLgt.setCapability(capability);
	}

	/**
	 * Set the capability bit that indicates that if this property is set the
	 * application will be dynamically modifying this property.
	 * 
	 * @param capability The capability bit to mark as frequent.
	 */
	public void setPointLightCapabilityIsFrequent(int capability)
	{
		PLgt.setCapabilityIsFrequent(capability);
	}

	/**
	 * Change the capability bits of the Appearance objects, by manipulation a bit.
	 * 
	 * @param capability Unique and separate bit identifying the capability (Appearance.ALLOW_TEXTURE_WRITE|ALLOW_POLYGON_ATTRIBUTES_WRITE).
	 */
	public void setAppearanceCapability(int capability)
	{
		LightAppearance.setCapability(capability);
	}
	
	/**
	 * Change the capabilities of the {@link IndexedTriangleFanArray}.
	 * 
	 * @param capability The capability bit to set.
	 */
	public void setGeometryCapability(int capability)
	{
		TriArr.setCapability(capability);
	}

	/**
	 * Set the capabilities of the {@link Shape3D} node displaying the lightsource.
	 * 
	 * @param capability The capability bit to set on the Shape3D.
	 */
	public void setShapeCapability(int capability)
	{
		LightShape.setCapability(capability);
	}

	/**
	 * Set the capabilities on this {@link VisiblePointLight} and the {@link Billboard} orienting the
	 * {@link VisiblePointLight} at the camera.
	 * 
	 * @param capability The capability bit to set on this node and the Billboard target.
	 */
	public void setGroupCapability(int capability)
	{
		// LightTG is the Billboard target, so transform capability bits only take effect there.
		setCapability(capability);
		// Billboard uses a TransformGroup as a target
		LightBB.getTarget().setCapability(capability);
	}
	
	
	/*** Merge all flares into corona with largest X and Y. ***/
	private void mergeImages(int num)
	{
		int i;
	
		for(i = 0; i < num; i++)
		{
			if(flare[i].width > width)
				width = flare[i].width;

			if(flare[i].height > height)
				height = flare[i].height;
		}

		corona = new ImageLayer(width, height);

		for(i = 0; i < num; i++)
		{
			// Each layer is mixed centred on the corona. Its slot is then cleared so addFlare can
			// refill the array on the next build.
			corona.mixCentered(flare[i]);
			corona.calculateAlpha();
			flare[i].pixel = null; flare[i] = null;
		}
	}

	/*** Returns a random value from the interval [min, max) ***/
	private float random(float min, float max)
	{
		// Math.random is in [0, 1), so max itself is never returned.
		return (float)(Math.random()*(max - min) + min);
	}

	/*** Add an ImageLayer to the flare[] ***/
	private void addFlare(ImageLayer texture)
	{
		flare[flares] = texture;
		flares ++;
	}

	/*** Return needed value in the specified range ***/
	private int crop(int n, int min, int max)
	{
		if(n < min) return min;
		if(n > max) return max;
		return n;
	}

	/*** Return radial ImageLayer with a certain width/height ***
	 ***                                                    ***/
	private ImageLayer createRadialTexture(int width, int height, int colormap[], int alphamap[])
	{
		ImageLayer newTexture = new ImageLayer(width, height);

		int palette[] = getPalette(colormap, alphamap), offset;

		for(int y = height - 1; y >= 0; y --)
		{
			offset = y*width;
			for(int x = width - 1; x >= 0; x --)
			{
			// Index is 255 times the distance from the centre, scaled so the inscribed ellipse
			// edge is 255; corners clamp to 255. A width or height of 1 gives 0/0 here, and the
			// NaN casts to 0, selecting entry 0.
			newTexture.pixel[offset + x] = 
				palette
				[
				crop
					(
					(int)(255.0*Math.sqrt(((float)(x - (width >> 1))/(width>>1))*
					((float)(x - (width >> 1))/(width>>1)) +
					((float)(y - (height>>1))/(height>>1))*
					((float)(y - (height>>1))/(height>>1)))), 0, 255
				)
				];
			}
		}

		return newTexture;
	}

	/*** Returns 32-bit ARGB color ***/
	private int getColor(int r, int g, int b)
	{
		// Channels must already be in 0..255; nothing masks them, so a larger value spills into
		// the next channel.
		return 0xff000000 |
			(r << 16) | (g << 8) | b;
	}

	/*** Returns complete palette (RGB), based on alpha ***/
	private int[] getPalette(int color[], int alpha[])
	{
		int r, g, b, palette[] = new int[256];

		for(int i = 255; i >= 0; i--)
		{
			// Scales each channel by alpha/256: 256 keeps it, and color 200 with alpha 50 gives
			// 39. The output alpha byte is always 0xff.
			r = ((color[i] >> 16)&255)*alpha[i] >> 8;
			g = ((color[i] >> 8)&255)*alpha[i] >> 8;
			b = ((color[i])&255)*alpha[i] >> 8;
			palette[i] = getColor(r, g, b);
		}

		return palette;
	}

	/*** Fills a large power-of-2 buffer in very few System.arraycopy's ***/
	private void clearBuffer(int buf[], int color)
	{
		// Doubles the filled prefix with each copy. For 1024 entries, chunks of 1..256 fill 512
		// entries, then one copy fills the remaining 512. A one-entry buffer returns before buf[0]
		// is written.
		int len = buf.length - 1, chunk = 1, pos = 1;

		if(len <= 0) return;

		buf[0] = color;

		while(chunk < len)
		{
			System.arraycopy(buf, 0, buf, pos, chunk);
			len -= chunk; pos += chunk; chunk <<= 1;
		}

		System.arraycopy(buf, 0, buf, pos, len);
	}

	/*** Scales each RGB channel of color by shade/256 ***/
	private int scale(int color, int shade)
	{
		if(shade == 0)
		{
			return 0;
		}
		else if(shade == 255)
		{
			return color;
		}
		else if(shade == 127)
		{
			// The mask drops each channel's low bit so the shift cannot carry it into the channel
			// below.
			return (color & 0xfefefe) >> 1;
		}
		else
		{
			int r, g, b;

			// Overlapping rays add up in radialMap, so shade can exceed 255 here.
			r = ((color >> 16)&255)*shade >> 8;
			g = ((color >> 8)& 255)*shade >> 8;
			b = ((color)& 255)*shade >> 8;

			return (r << 16) | (g << 8) | b;
		}
	}

	/*** Square ImageLayer of rays heading out to random directions, fading out ***
	 *** with the distance from the centre.                                    ***/
	private ImageLayer createRays(int size, int rays, int rad, int color)
	{
		ImageLayer texture = new ImageLayer(size, size);

		int angle, pos, reldist, k;
		int radialMap[] = new int[1024];
		float relpos;

		clearBuffer(radialMap, 0);

		// add rays (actually distributed rectangle-shapes) to angle distribution
		for(int i = 0; i < rays; i++)
		{
			// Keeping pos in [rad, 1023 - rad) keeps k within 0..1022, so a ray never wraps across
			// the 0/1023 seam.
			pos = (int)random(rad, 1023 - rad);

			for(k = pos - rad; k <= pos + rad; k++)
			{
				relpos = (float)(k - pos + rad)/(rad*2);
				// relpos runs 0..1 across the ray, giving a bump of 0 at both edges and 255 at the
				// centre (relpos 0.5).
				radialMap[k] +=
					(int)(255.0*(1.0 + Math.sin((relpos - 0.25)*3.14159*2.0))/2.0);
			}
		}

		int offset;
		float xrel, yrel;

		for(int y = size - 1; y >= 0; y --)
		{
			offset = y*size;
			for(int x = size - 1; x >= 0; x --)
			{
			// Both run from -1 to just under 1, with 0 at size/2.
			xrel = (float)(2*x - size)/size; yrel = (float)(2*y - size)/size;

			// angle-distribution * (relative distance from centre)
			angle = (int)(1023.0*Math.atan2(xrel, yrel)/3.14159/2.0)&1023;
			// 255 at the centre, falling to 0 at radius 1; corners outside clamp to 0.
			reldist = Math.max((int)(255.0 - 255.0*Math.sqrt(xrel*xrel + yrel*yrel)), 0);
			texture.pixel[x + offset] = scale(color, radialMap[angle]*reldist/255);
			}
		}

		return texture;
	}


	/*** Putcolor function with out-of-bounds protection 
	 ***    (needed when mixing bright colors) ***/
	private int getCropColor(int r, int g, int b)
	{
		return 0xff000000 |
			(crop(r, 0, 255) << 16) |
			(crop(g, 0, 255) << 8 ) |
			crop(b, 0, 255);
	}

	/*** Returns a complete color palette of the Glow type (with r,g & b) ***/
	private int[] getGlowPalette(float cr, float cg, float cb)
	{
		float relDist, diffuse, specular;
		int r, g, b, palette[] = new int[256];

		for(int i = 255; i >= 0; i--)
		{
			relDist = (float)i/255.0f;
			// Entry 0 is the centre. diffuse falls from 1 to about 0, and specular from 255 to
			// about 0.9 at entry 255 (255/e^2.718 ≈ 16.8, minus 255/16 ≈ 15.9).
			diffuse = (float)Math.cos(relDist*1.57);
			specular = (float)(255.0/Math.pow(2.718, (relDist*2.718)) - (float)(i)/(16.0f));
		
			// Entry 0 adds 255 to the channel, so it always exceeds 255 and is clamped by
			// getCropColor.
			r = (int)(cr * diffuse + specular);
			g = (int)(cg * diffuse + specular);
			b = (int)(cb * diffuse + specular);
		
			palette[i] = getCropColor(r, g, b);
		}
		
		return palette;
	}

	/*** Returns a complete alpha-palette where the alpha channel does not vary. ***/
	private int[] getConstantAlpha(int alpha)
	{
		int alphaPalette[] = new int[256];
	
		for(int i = 255; i >= 0; i--)
		{
			alphaPalette[i] = alpha;
		}

		return alphaPalette;
	}

	/*** Returns a complete alpha-palette where the alpha channel represents a ring in ***
	 *** the last ringsize palette-entries; all entries before it are 0.             ***/
	private int[] getRingAlpha(int ringsize)
	{
		float angle;
		int alphaPalette[] = new int[256];
	
		// clear the entire palette
		for(int i = 0; i < 256; i++) alphaPalette[i] = 0;

		for(int i = 0; i < ringsize; i++)
		{
			// 0.01745328 is degrees to radians. The integer division steps 0..180 degrees, so
			// alpha rises to 64 mid-ring and falls back. With ringsize 40, entries 215..254 form
			// the ring and entry 255 stays 0. A ringsize above 255 gives a negative index.
			angle = 0.01745328f*(180*i/ringsize);
			alphaPalette[255 - ringsize + i] = (int)(64.0*Math.sin(angle));
		}
	
		return alphaPalette;
	}	

	/*** Returns complete color-palette ***/
	private int[] getColorPalette
		(float r1, float g1, float b1, float r2, float g2, float b2)
	{
		int r, g, b, dr, dg, db, palette[] = new int[256];
	
		dr = (int)(r2 - r1);
		dg = (int)(g2 - g1);
		db = (int)(b2 - b1);
	
		// 8.8 fixed point: adding the truncated difference 256 times moves one whole unit per
		// step. r1 0, r2 255 ends at entry 255 = 254.
		r = (int)(r1) << 8;
		g = (int)(g1) << 8;
		b = (int)(b1) << 8;
	
		for(int i = 0; i < 256; i++)
		{
			palette[i] = getColor(r >> 8, g >> 8, b >> 8);
		
			r += dr;
			g += dg;
			b += db;
		}
	
		return palette;
	}
}
