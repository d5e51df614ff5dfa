package com.valvolin.awt.image;

import com.valvolin.util.Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class ImageUtils {

	/**
	 * Creates a BufferedImage from a byte array
	 * 
	 * @param	imageData			raw image data
	 * @param	scalingFactor	a real number, set to 1 for real size
	 * @return	a BufferedImage, null if something went wrong
	 */
	public synchronized BufferedImage createBufferedImage(byte[] imageData, double scalingFactor){
		return createBufferedImage(imageData,scalingFactor,false,null);
	}

	/**
	 * Creates a BufferedImage from a byte array
	 * 
	 * @param	imageData				raw image data
	 * @param	scalingFactor		a real number, set to 1 for real size
	 * @param	textureScaling	if true, scaled image resolutions will be automatically made a power of 2
	 * @return	a BufferedImage, null if something went wrong
	 */
	public synchronized BufferedImage createBufferedImage(byte[] imageData, double scalingFactor, boolean textureScaling){
		return createBufferedImage(imageData,scalingFactor,textureScaling,null);
	}

	/**
	 * Creates a BufferedImage from a byte array
	 * 
	 * @param	imageData				raw image data
	 * @param	scalingFactor		a real number, set to 1 for real size
	 * @param	textureScaling	if true, scaled image resolutions will be automatically made a power of 2
	 * @param	cropTexture			if not null it will crop the image to specific pixel boundaries (top, left, bottom and right specified)
	 * @return a BufferedImage, null if something went wrong
	 */
	public synchronized BufferedImage createBufferedImage(byte[] imageData, double scalingFactor, boolean textureScaling, Insets cropTexture){

		Toolkit tools = Toolkit.getDefaultToolkit();
		int[] bandOffset		= new int[]{0, 1, 2, 3};
		int[] nBits 				= new int[] {8, 8, 8,8};
		// Four 8-bit bands with alpha, not premultiplied, with BITMASK transparency. Each raster
		// below matches it: a 4-byte pixel stride with band offsets 0 to 3.
		ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), nBits, true, false, Transparency.BITMASK, DataBuffer.TYPE_BYTE);

		// Null data or a non-positive factor throws rather than returning null.
		if ((imageData == null) || (scalingFactor <= 0)){
			throw new IllegalArgumentException(imageData+" "+scalingFactor);
		}

		Image img =  tools.createImage(imageData);
		java.awt.Container observer = new java.awt.Container();

		// Loading is asynchronous. prepareImage only starts it, so the size and pixels are usable
		// only after waitForObserver succeeds.
		observer.prepareImage(img,null);

		if (!waitForObserver(observer,img)){
			return null;
		}

		if (cropTexture != null){
			// Right and bottom are exclusive bounds, so left 10 and right 74 give a 64 pixel wide
			// result.
			int newWidth = cropTexture.right-cropTexture.left;
			int newHeight = cropTexture.bottom-cropTexture.top;

			// With no scaling, the cropped RGBA image is returned at once. Otherwise the crop goes
			// into an opaque RGB image, losing alpha, and is then scaled below.
			if (scalingFactor == 1){
				WritableRaster wr = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, newWidth, newHeight, newWidth*4, 4, bandOffset, null);
				BufferedImage img2 = new BufferedImage(colorModel, wr,false, null);
				Graphics g = img2.getGraphics();

				// fill with black when the crop area reaches outside of the source image
				if ((cropTexture.left < 0) || (cropTexture.top < 0) || (cropTexture.right > img.getWidth(null)) || (cropTexture.bottom > img.getHeight(null))){
					g.setColor(Color.black);
					g.fillRect(0,0,newWidth,newHeight);
				}

				g.drawImage(img,0,0,newWidth,newHeight,cropTexture.left,cropTexture.top,cropTexture.right,cropTexture.bottom,null);
				return img2;

			}else{
				BufferedImage img2 = new BufferedImage(newWidth,newHeight,BufferedImage.TYPE_INT_RGB);			
				img2.getGraphics().drawImage(img,0,0,newWidth,newHeight,cropTexture.left,cropTexture.top,cropTexture.right,cropTexture.bottom,null);
				img = img2;
			}
		}
		
		if (scalingFactor != 1){

			// Sizes are truncated and kept at least 2, so 100 * 0.015 = 1.5 becomes 1 and then 2.
			int newWidth = (int)(img.getWidth(null)*scalingFactor);

			if (newWidth < 2){
				newWidth = 2;
			}
			int newHeight = (int)(img.getHeight(null)*scalingFactor);

			if (newHeight < 2){
				newHeight = 2;
			}

			// Rounding to a power of 2 happens after the minimum of 2 is applied.
			if (textureScaling){
				newWidth = getClosestPowerOf2(newWidth);
				newHeight = getClosestPowerOf2(newHeight);
			}

			// If the final size equals the source size, the plain copy below is used instead.
			if ((newWidth != img.getWidth(null)) || (newHeight != img.getHeight(null))){

				WritableRaster wr = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, newWidth, newHeight, newWidth*4, 4, bandOffset, null);

				BufferedImage bImage = new BufferedImage(colorModel, wr, false, null);

				Graphics g = bImage.getGraphics();
				g.drawImage(img,0,0,newWidth,newHeight,null);
				img.flush();
				return bImage;
			}
		}

		int width = img.getWidth(null);
		WritableRaster wr = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, img.getHeight(null), width*4, 4, bandOffset, null);
		BufferedImage bImage = new BufferedImage(colorModel, wr, false, null);
		Graphics g = bImage.getGraphics();
		if (g == null) return null;
		g.drawImage(img,0,0,null);
		img.flush();

		return bImage;
	}

	/**
	 * Returns the closest power of 2
	 * 
	 * @param	value representing the real value
	 * @return	value representing the closest power of 2
	 */
	public synchronized int getClosestPowerOf2(int value){

		// Values of 2 or less, including zero and negatives, are returned unchanged.
		if (value <= 2){
			return value;
		}

		int powerValue = 2;

		while (value != powerValue){
			if (value < powerValue){
				int minBound = powerValue/2;

				// Ties go to the larger power: 3 gives 4 and 6 gives 8, while 5 gives 4.
				if (powerValue-value > value-minBound){
					return minBound;
				}else{
					return powerValue;
				}
			}

			powerValue *= 2;
		}

		return value;
	}

	/**
	 * Scales a BufferedImage through a quick hack
	 * 
	 * @param	inBImg			input BufferedImage
	 * @param	w						desired width
	 * @param	h						desired height
	 * @return	rescaled BufferedImage, null if something went wrong
	 */
	public BufferedImage scaleBufferedImage(BufferedImage inBImg, int w, int h){

		java.awt.Container observer = new java.awt.Container();
		// getScaledInstance produces its pixels lazily, so the scaled image must be waited for
		// before drawing it.
		Image img2 = inBImg.getScaledInstance(w,h,Image.SCALE_SMOOTH);
		observer.prepareImage(img2, null);
		if (!waitForObserver(observer,img2)){
			return null;
		}
		BufferedImage bImage = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB); 
		bImage.getGraphics().drawImage(img2,0,0,observer);
		if (!waitForObserver(observer,bImage)){
			return null;
		}
		return bImage;
	}

	/**
	 * Check if an image is ready for display
	 *
	 * @param	observer	the current observer container
	 * @param	img 			same image that was initially used
	 * @return boolean success
	 */
	private boolean waitForObserver(java.awt.Container observer, Image img){
		int timeout = 0;
		int status = 0;
		if (img == null){
			return false;
		}
		// Polls at most 60 times, 110 ms apart, which is about 6.6 seconds before giving up.
		while (timeout < 60){
			timeout++;
			status = observer.checkImage(img,null);
			if ((status & ImageObserver.ERROR) == ImageObserver.ERROR){
				return false;
			}else if ((status & ImageObserver.ALLBITS) == ImageObserver.ALLBITS){
				return true;
			}else if ((status == (ImageObserver.HEIGHT | ImageObserver.WIDTH | ImageObserver.PROPERTIES | ImageObserver.SOMEBITS | ImageObserver.FRAMEBITS))){
				return true;
			}else if ((status == (ImageObserver.HEIGHT | ImageObserver.WIDTH | ImageObserver.PROPERTIES | ImageObserver.FRAMEBITS))){
				return true;
			}
			Tools.threadSleep(110);
		}
		System.err.println("com.valvolin.awt.image.ImageUtils.waitForObserver() timeout, status: "+status);
		return false;
	}

}//end of ImageUtils
