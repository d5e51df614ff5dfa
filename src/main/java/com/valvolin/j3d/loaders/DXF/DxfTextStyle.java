/*
 * Holds one DXF text style's name, flags, height, angle, width factor and font data, set through
 * the package constructor and read through getters. getFontName falls back to Arial when no font
 * description was given.
 */
package com.valvolin.j3d.loaders.DXF;

final class DxfTextStyle{

	public static final String DEF_FONT = "Arial";
	protected String name;
	protected int flags, generationFlags;
	protected double height;
	protected double oblAngle;
	protected double xFactor;
	protected String fontFileName, fontDesc;

	/**
	 * @return высота текста данного стиля.
	 */
	public double getHeight(){
		return height;
	}
	/**
	 * @return имя шрифта для данного стиля.
	 */
	public String getFontName(){
		// A null description means the style named no font, so callers never get null back.
		if(fontDesc == null) return DEF_FONT;
		return fontDesc;
	}

	protected DxfTextStyle(){ }

	DxfTextStyle(String pName, int pFlags, int pGenFlags, double pHeight, 
		double poblAngle, double pxFactor, String pFontFilename, String pFontDesc){
		name = pName;
		flags = pFlags;
		generationFlags = pGenFlags;
		height = pHeight;
		oblAngle = poblAngle;
		xFactor = pxFactor;
		fontFileName = pFontFilename;
		fontDesc = pFontDesc;
	}
	
}
