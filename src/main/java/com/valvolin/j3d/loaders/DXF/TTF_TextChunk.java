/*
 * Builds one styled run of text as Java 3D geometry and records its size for layout. The
 * constructor scales the Graphics2D's current font and reads its descent. It then makes a Text3D
 * through a Font3D whose tessellation tolerance follows the requested quality, takes width and
 * height from the Text3D bounding box, and creates a coloured Appearance. The getters expose these
 * values to TTF_TextLine and TTF_TextParagraph.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;
import com.valvolin.j3d.loaders.Objects;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Font3D;
import javax.media.j3d.Text3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

final class TTF_TextChunk {
	private String text;
	private double chunkHeight;
	private double chunkDescent;
	private double chunkAdvance;
	private Text3D geom;
	private Appearance appear;
	
	TTF_TextChunk(String pText, Graphics2D pG, int pColor, double pScale, DXFObjects DXFObj) {
		Font pFont = pG.getFont();
		AffineTransform transform = 
	        AffineTransform.getScaleInstance(pScale, pScale);
	    // Scaling the font itself, rather than the geometry, makes the outlines, metrics and
	    // bounds all come out at the final size.
	    Font derivedFont = pFont.deriveFont(transform);
	    
	    LineMetrics metrics = derivedFont.getLineMetrics(pText, pG.getFontRenderContext());
	    this.chunkDescent = metrics.getDescent();
		
		//Build text3D
	    Font3D f3d;
	    // The second Font3D argument is the tessellation tolerance: 1 for FASTEST, 0.13 for MEDIUM
	    // and 0.0175 for any other quality. Smaller values give finer curves.
	    if (DXFObj.Quality == Objects.FASTEST)
	    	f3d = new Font3D(derivedFont, 1, null);
	    else if (DXFObj.Quality == Objects.MEDIUM)
	    	f3d = new Font3D(derivedFont, 0.13d, null);
	    else
	    	f3d = new Font3D(derivedFont, 0.0175d, null);
		Text3D txt3D = new Text3D(f3d, pText, new Point3f());
		
		//Get txt3D Bounds
		BoundingBox bounds = new BoundingBox();
		txt3D.getBoundingBox(bounds);
		Point3d upper = new Point3d();
		Point3d lower = new Point3d();
		bounds.getUpper(upper);
		bounds.getLower(lower);
		// Advance and height come from the bounds of the tessellated outlines, not from font
		// metrics.
		this.chunkAdvance = upper.x - lower.x;
		this.chunkHeight = upper.y - lower.y;

		//Set text members
		this.text = pText;
		//Set Text3D members
		this.geom = txt3D;
		//Set appear.
		this.appear = DXFObj.createAppearance(0);
		this.appear.setColoringAttributes(DxfColors.indexToColorAtt(pColor,DXFObj));
	}

	double getHeight() {
		return this.chunkHeight;
	}
	
	public double getDescent() {
		return this.chunkDescent;
	}

	double getAdvance() {
		return this.chunkAdvance;
	}
	
	Text3D getGeometry() {
		return this.geom;
	}
	
	Appearance getAppearance() {
		return this.appear;
	}
	
	String getText() {
		return this.text;
	}
}
