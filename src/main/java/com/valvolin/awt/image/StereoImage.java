package com.valvolin.awt.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * 3D image generator
 *
 */
public class StereoImage{
	public static final int MODE_STEREO_NONE = 1;
	public static final int MODE_STEREO_REDGREEN = 2;
	public static final int MODE_STEREO_REDGREEN_COLOR = 3;
	private BufferedImage left;
	private BufferedImage stereo = null;
	private int[] stereoData;
	private int[] leftData;
	private int[] rightData;
	private int StereoMode;

	public StereoImage(int StereoMode){
		this.StereoMode = StereoMode;
	}

	/**
	 * Set the left image
	 *
	 * @param	left a BufferedImage representing the left image data
	 */
	public void setLeftImage(BufferedImage left){
		this.left = left;
	}

	/**
	 * Set the right image and obtain the stereo image
	 *
	 * @param	right a BufferedImage representing the right image data
	 * @return the stereo BufferedImage
	 */
	public BufferedImage setRightImage(BufferedImage right){
		int w = right.getWidth();
		int h = right.getHeight();
		// The stereo image is made anew only when the size changes.
		if (this.stereo == null || w != this.stereo.getWidth() || h != this.stereo.getHeight()){
			this.stereo  = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
			// The casts need int-backed images, and left must be set first and hold at least as
			// many pixels as right.
			this.stereoData = ((DataBufferInt)stereo.getRaster().getDataBuffer()).getData();
		}
		this.leftData	= ((DataBufferInt)left.getRaster().getDataBuffer()).getData();
		this.rightData = ((DataBufferInt)right.getRaster().getDataBuffer()).getData();
		int r,g,b;
		switch (this.StereoMode){
		case MODE_STEREO_REDGREEN :
			for (int i = 0; i < stereoData.length; i++){
				// Bits 0-7 are blue, so blue weighs 0.30, green 0.95 and red 0.15. The weights add
				// up to 1.4, so white gives 357, which is clamped to 255.
				r = (int)(0.30*((leftData[i]&0x000000ff)) + 0.95*((leftData[i]&0x0000ff00)>>8) + 0.15*((leftData[i]&0x00ff0000)>> 16));
				if (r > 255) r = 255;
				g = (int)(0.30*((rightData[i]&0x000000ff)) + 0.95*((rightData[i]&0x0000ff00)>>8) + 0.15*((rightData[i]&0x00ff0000)>>16));
				if (g > 255) g = 255;
				// Blue is a sixth of r+g, at most 85.
				b = (int)((r+g)/6.0);
				stereoData[i] = (r<<16)+(g<<8)+b;
			}
			break;
		case MODE_STEREO_REDGREEN_COLOR :
			for (int i = 0; i < stereoData.length; i++){
				// Red comes from the left image and green from the right image, both masked in
				// place with no shifting.
				r = leftData[i]&0x00ff0000;
				g = rightData[i]&0x0000ff00;
				b = (((leftData[i]&0x000000ff)) + ((rightData[i]&0x000000ff)))/2;
				if (b > 255) b = 255;
				stereoData[i] = r+g+b;
			}
			break;
		// Any other mode throws, MODE_STEREO_NONE included.
		default: throw new RuntimeException("Illegal stereo mode");
		}
		return this.stereo;
	}

	/**
	 * Get last stereo image generated
	 *
	 * @return this.stereo
	 */
	public BufferedImage getLastStereoImage(){
		return this.stereo;
	}

}//end of StereoImage
