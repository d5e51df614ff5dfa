package com.valvolin.j3d;

class ImageLayer{
	int width,height;
	int[] pixel;

	/**
	 * Pixels are stored row by row, at index y*width+x.
	 */
	ImageLayer(int w,int h){
		height=h;
		width=w;
		pixel=new int[w*h];
	}

	// calculates the alpha for the int[] by mixing the 3 bytes
	void calculateAlpha(){
		for (int i=0;i<pixel.length;i++){
			// Alpha is the mean of the three colour bytes, so pure red 255 gives 85.
			int alpha=(int)((
						(  pixel[i]    &0xff) +   // b
						(( pixel[i]>>8 )&0xff)+   // g
						(( pixel[i]>>16)&0xff))/3.0)  // r
				;
			pixel[i]=(pixel[i]&0xffffff)|(alpha<<24);
		}
	}

	// adds 2 colors
	private int mixColor(int c1,int c2){
		int e,cr=0;
		for (int i=0;i<24;i+=8){
			// This is a per-channel saturating add, so 200+100 gives 255. The top byte of the
			// result is always zero.
			e=((c1>>i)&0xff)+((c2>>i)&0xff);
			if (e>255) e=255;
			cr|=e<<i;
		}
		return cr;
	}

	// mixes a picture centered into this image
	void mixCentered(ImageLayer newData){
		int minx,miny,maxx,maxy;
		int x,y,p;

		minx=(width-newData.width)/2;
		miny=(height-newData.height)/2;
		maxx=minx+newData.width;
		maxy=miny+height;

		// Every pixel passes through mixColor, so alpha is cleared across the whole layer, not
		// only under the overlay.
		for (y=0;y<height;y++)
			for (x=0;x<width;x++){
				p=y*width+x;
				if (x>=minx && x<maxx && y>=miny && y<maxy && (y-miny)<newData.height)
					pixel[p]=mixColor(pixel[p],newData.pixel[(y-miny)*newData.width+(x-minx)]);
				else pixel[p]=mixColor(pixel[p],0);
			}
	}
}//end of ImageLayer
