/*
 * Holds the finished lines of a text block and turns them into a TransformGroup of Shape3D nodes.
 * addTextLine sums the line heights. makeTransformGroup walks the lines top down, stacking them
 * downward from a vertical offset and shifting each line left according to horizontal
 * justification.
 */
package com.valvolin.j3d.loaders.DXF;

import java.util.Iterator;
import java.util.LinkedList;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;

final class TTF_TextParagraph {

	public static final int JUST_LEFT = 0;
	public static final int JUST_RIGHT = 1;
	public static final int JUST_CENTER = 2;

	public static final int JUST_TOP = 0;
	public static final int JUST_MIDDLE = 1;
	public static final int JUST_BOTTOM = 2;
	
	private double maxWidth;
	private int justify;
	private int justifyVert;
	private double height;
	
	LinkedList lines;

	TTF_TextParagraph(double pMaxWidth, int pJustifyHorz, int pJustifyVert) {
		super();
		this.lines = new LinkedList();
		this.maxWidth = pMaxWidth;
		this.justify = pJustifyHorz;
		this.justifyVert = pJustifyVert;
	}

	void addTextLine(TTF_TextLine pline) {
		this.height += pline.getHeight();
		lines.add(pline);
	}

	TransformGroup makeTransformGroup(Transform3D t3d) {
		TransformGroup tgroup = new TransformGroup();
		if (t3d != null)
			tgroup.setTransform(t3d);
		
		Iterator itLines;
		TTF_TextLine line;
		Iterator itChunks;
		// The start Y is 0 for top, half the total height for middle and the full height for
		// bottom. For example, two 10-high lines with middle justification start at 10, so the
		// first line's bottom lands at 0 and the second's at -10.
		double heightSum = calcOffsetY();

		itLines = lines.iterator();
		while(itLines.hasNext()) {
			line = (TTF_TextLine)itLines.next();
			heightSum -= line.getHeight();
			double offsetX = 0;
			// Right justification shifts the line by its whole advance so it ends at x 0. Centre
			// shifts it by half, and left starts it at x 0.
			if (this.justify == JUST_RIGHT)
				offsetX = line.getAdvance();
			else if(this.justify == JUST_LEFT)
				offsetX = 0;
			else if(this.justify == JUST_CENTER)
				offsetX = line.getAdvance() / 2d;
			
			double advanceSum = -offsetX;
			itChunks = line.getChunkList().iterator();
			while(itChunks.hasNext()) {
				// Each chunk's own Text3D is repositioned, then wrapped in a new Shape3D. Y is the
				// line bottom plus the line's largest descent, which keeps the lowest descender
				// above the bottom.
				TTF_TextChunk chunk = (TTF_TextChunk)itChunks.next();

				//Build text3D
				Text3D txt3D = chunk.getGeometry();

				//Set position to text3D
				txt3D.setPosition(new Point3f((float)advanceSum, (float)(heightSum + line.getDescent()), 0));
				advanceSum += chunk.getAdvance();

				//build shp and add to TransformGroup
				Shape3D shp = new Shape3D(txt3D, chunk.getAppearance());
				tgroup.addChild(shp);
			}
		}
		return tgroup;
	}

	double getHeight() {
		return this.height;
	}
	
	private double calcOffsetY() {
		if (this.justifyVert==JUST_TOP)
			return 0;
		else if (this.justifyVert==JUST_MIDDLE)
			return getHeight()/2d;
		else
			return getHeight();
	}
}
