package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * DXF object MTEXT.
 */
@SuppressWarnings({"unchecked","rawtypes"})
class DxfE_MText extends DxfEntity {

	// Attachment codes run row by row, 1 to 9: top, middle, bottom, each as left, center, right.
	// horzJust and vertJust decode them by those rows.
	static final int ATTACH_TOP_LEFT = 1;
	static final int ATTACH_TOP_CENTER = 2;
	static final int ATTACH_TOP_RIGHT = 3;
	static final int ATTACH_MIDDLE_LEFT = 4;
	static final int ATTACH_MIDDLE_CENTER = 5;
	static final int ATTACH_MIDDLE_RIGHT = 6;
	static final int ATTACH_BOTTOM_LEFT = 7;
	static final int ATTACH_BOTTOM_CENTER = 8;
	static final int ATTACH_BOTTOM_RIGHT = 9;

	/**
	 * Coordinates of the insertion point of the text.
	 */
	private Point3d m_point;

	/**
	 * Nominal Height of the text, (cap height).
	 */
	private double m_height;

	/**
	 * Reference rectangle width.
	 */
	private double m_widthRectangle;

	/**
	 * The string that composes the text.
	 */
	private String m_string;

	// When x or y is non-zero, this vector replaces m_rotation with its angle in initMText.
	private Point3d m_direction;
	
	/**
	 * Rotation inside the plane defined by the extrusion.
	 * xy plane is the default.
	 */
	private double m_rotation;

	// This is expected to be one of the ATTACH_* values. Any other value is treated as right in
	// horzJust and as bottom in vertJust.
	private int m_attachment;

	/**
	 * text style name.
	 */
	private String m_textStyle;

	private int m_directionFlag;

	private double m_charsWidth;
	private double m_charsHeight;
	
	private int m_spacingStyle;
	private double m_spacingFactor;

	private Point3d m_extrusion;

	// This is rebuilt on every initShape call, so it always matches the last font measurement.
	private TTF_TextParagraph m_par;
	
	private Font m_textFont;

	/**
	 * Rotation and translation applied to the text paragraph.
	 */
	private Matrix4d m_transform;

	/**
	 * Constructor.
	 * @param pdoc Document that contains this entity object.
	 * @param pc List of pairs (partition) for this entity.
	 * @param entityType Type of Dxf entity.
	 */
	DxfE_MText(DxfDocument pdoc, PairContainer pc, String entityType) {
		super(pdoc, pc, entityType);
		parse(pc);
	}


	/**
	 * Performs the actions to initialize the object.
	 * Shape transformations and others depends
	 * not only on internal information of the object.
	 * It depends also of other external objects, as dxf blocks.
	 * But the definition of the blocks can appears afther the
	 * definition of the entity's object, then the initialization
	 * of the different entities can't be performed just after
	 * object load phase.
	 */
	@Override
	void initialize(DXFObjects DXFObj){
		initShape(dxfDoc.getDefaultGraphics2D(), DXFObj);
	} 


	/**
	 * Gets the list of pair values in order to fulfill the properties.
	 * @param pc Container of the pair values.
	 */
	private void parse(PairContainer pc){
		
		double x, y, z;

		// insertion point of the text
		x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();
		y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();
		// Only z has a default ("0"). x and y are read without a fallback.
		z = new Double(pc.getValue(Dxf.CODE30, "0")).doubleValue();
		Point3d l_point = new Point3d(x,y,z);

		// when defined = define the text direction
		// direction = X-axis direction 
		x = new Double(pc.getValue(Dxf.CODE11, "0")).doubleValue();
		y = new Double(pc.getValue(Dxf.CODE21, "0")).doubleValue();
		z = new Double(pc.getValue(Dxf.CODE31, "0")).doubleValue();
		Point3d l_direction = new Point3d(x,y,z);

		// normal vector = extrusion direction, (0,0,1) when not defined
		x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();
		y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();
		// Without group codes 210/220/230 the normal is (0,0,1).
		z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();
		Point3d l_extr = new Point3d(x,y,z);

		// text height
		double l_height = new Double(pc.getValue(Dxf.CODE40)).doubleValue();

		// reference rectangle width
		double l_widthRect = new Double(pc.getValue(Dxf.CODE41)).doubleValue();

		// attachment point
		int l_attachment = new Integer(pc.getValue(Dxf.CODE71)).intValue();

		// direction style
		int l_directionFlag = new Integer(pc.getValue(Dxf.CODE72)).intValue();

		// name of a text style
		String l_style = pc.getValue(Dxf.CODE7, "STANDARD");

		// text rotation angle
		double l_rotation = new Double(pc.getValue(Dxf.CODE50, "0")).doubleValue();

		// Reference X Scale factor
		double l_charsWidth = new Double(pc.getValue(Dxf.CODE42, "0")).doubleValue();

		// Reference H Scale factor
		double l_charsHeight = new Double(pc.getValue(Dxf.CODE43, "0")).doubleValue();

		// Line spacing style : not implented
		int l_spacingStyle = new Integer(pc.getValue(Dxf.CODE73, "1")).intValue();

		// Line spacing factor, default is 1.00
		double l_spacingFactor = new Double(pc.getValue(Dxf.CODE44, "1")).doubleValue();

		// text string 
		// note: It may be composed by an agregationo of an
		// indefinite number of strings (CODE 3)
		String l_string = "";
		// The CODE3 chunks are joined first, in container order, and the CODE1 value is appended
		// last. For example, "ab", "cd" then "ef" give "abcdef".
		Iterator it = pc.iteratorForValue(Dxf.CODE3);
		while (it.hasNext()) {
			l_string +=  (String)it.next();
		}
		l_string += pc.getValue(Dxf.CODE1);

		initMText(l_point, l_height, l_widthRect, l_string, l_direction, l_rotation,
				l_attachment, l_style, l_directionFlag, l_charsWidth, l_charsHeight,  
				l_spacingStyle, l_spacingFactor, l_extr);
	}



	/**
	 * Initializes part of of the properties of the object,
	 * the rest of the properties are defined in initShape method.
	 * 
	 * @param ppoint Coordinates of the insertion point of the text.
	 * @param pheight Nominal Height of the text, (CHARACTERbox high).
	 * @param pwidthRect Reference rectangle width.
	 * @param pstring The string that composes the text.
	 * @param pdirection Direction of the string.
	 * @param protation Rotation inside the plane defined by the extrusion.
	 * @param pattachment Attachment point.
	 * @param ptextStyle Text style reference.
	 * @param pextrusion The extrusion vector, define the plane normal vector, valid only for 2D objects.
	 */
	private void initMText(Point3d ppoint, double pheight, double pwidthRect, 
			String pstring, Point3d pdirection, double protation, int pattachment,
			String ptextStyle, int pdirFlag, double pcharsWidth, double pcharsHeight,
			int pspacingStyle, double pspacingFactor, Point3d pextrusion){

		// Only the insertion point goes through coordinate conversion. Direction and extrusion are
		// stored as read.
		CoordConversionManager.getInstance().processCoord(ppoint);

		m_extrusion = pextrusion;
		m_point = ppoint;
		m_direction = pdirection;
		m_height = pheight;
		m_rotation = protation;
		m_widthRectangle = pwidthRect;
		m_attachment = pattachment;
		m_directionFlag = pdirFlag;
		m_charsWidth = pcharsWidth;
		m_charsHeight = pcharsHeight;

		m_string = pstring;
		m_textStyle = ptextStyle;

		m_spacingStyle = pspacingStyle;
		m_spacingFactor = pspacingFactor;
		
		// a given direction vector overrides the rotation angle
		if(m_direction.x != 0. || m_direction.y != 0.)
			m_rotation = Math.atan2(m_direction.y, m_direction.x);
	}
	
	/**
	 * Performs all the calculation to get
	 * the geometry shape of the object.
	 * 
	 * @param g Graphics used to measure the font.
	 */
	private void initShape(Graphics2D g, DXFObjects DXFObj){

		DxfTextStyle	txtStyle = dxfDoc.getTextStyle(m_textStyle);

		double height;
		// A height of zero or less falls back to the text style's height.
		if(m_height >0.)
			height = m_height;
		else
			height = txtStyle.getHeight();
		// The point size 48 cancels out, because the scale below divides by the measured glyph
		// height.
		m_textFont = new Font(txtStyle.getFontName(), Font.PLAIN, 48);

		g.setFont( m_textFont);
		// The outline of "A" serves as the cap height of the font.
		GlyphVector gv =m_textFont.createGlyphVector(g.getFontRenderContext(), "A");
		GeneralPath path = new GeneralPath(gv.getOutline());
		
		Rectangle2D.Double fontbounds = new Rectangle2D.Double();
		fontbounds.setRect( path.getBounds2D());
		
		// scale from font units to drawing units
		double puntoapixel = height / fontbounds.getHeight();
		
		TTF_AcadText	acadtext =  new TTF_AcadText();
				
		m_par = acadtext.convert(	this, 
									m_string, 
									m_widthRectangle, 
									horzJust(), 
									vertJust(), 
									g, 
									getColorIndexByLayer(), 
									m_textFont, 
									puntoapixel,
									DXFObj);
	
		// Apply transformation
		m_transform = new Matrix4d();
		m_transform.setIdentity();
		// The translation is added later, in vectorize3D. setTranslation keeps this rotation.
		m_transform.rotZ(m_rotation);

	}
	
	/**
	 * Gets the justification over text horizontal axis from attachment point.
	 * @return horizontal justification: 0 left, 2 center, 1 right
	 */
	private int horzJust(){

		// Returns 0 for left, 2 for center and 1 for everything else.
		return	(m_attachment == ATTACH_TOP_LEFT) ||
				(m_attachment == ATTACH_MIDDLE_LEFT) ||
				(m_attachment == ATTACH_BOTTOM_LEFT) ? 
						TTF_TextParagraph.JUST_LEFT :
						(m_attachment == ATTACH_TOP_CENTER) ||	
						(m_attachment == ATTACH_MIDDLE_CENTER) ||
						(m_attachment == ATTACH_BOTTOM_CENTER) ? 
								TTF_TextParagraph.JUST_CENTER :
								TTF_TextParagraph.JUST_RIGHT;
	}
	
	
	/**
	 * Gets the justification over text vertical axis from attachment point.
	 * @return vertical justification: 0 top, 1 middle, 2 bottom
	 */
	private int vertJust(){

		// Returns 0 for top, 1 for middle and 2 for everything else.
		return	(m_attachment == ATTACH_TOP_LEFT) ||
				(m_attachment == ATTACH_TOP_CENTER) ||
				(m_attachment == ATTACH_TOP_RIGHT) ? 
						TTF_TextParagraph.JUST_TOP :
						(m_attachment == ATTACH_MIDDLE_LEFT) ||	
						(m_attachment == ATTACH_MIDDLE_CENTER) ||
						(m_attachment == ATTACH_MIDDLE_RIGHT) ? 
								TTF_TextParagraph.JUST_MIDDLE :
								TTF_TextParagraph.JUST_BOTTOM;
	}
	

	/**
	 * Adds the geometry and shape information into the associated container.
	 * 
	 * @param gc Container to fill with geometry and shape information.
	 * @param ptransform Transformation accumulated by nested components of this object.
	 */
	@Override
	public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj){

		// false when the layer is off
		try {
			// A layer that is off adds nothing and returns false.
			if(!dxfDoc.getLayer(m_layer).isLayerOn())	
				return false;
			
			// The shape is rebuilt on each call, so every block insertion gets its own paragraph
			// and matrix.
			initShape(dxfDoc.getDefaultGraphics2D(), DXFObj);
			// Only the insertion point goes through ptransform. The text orientation comes from
			// m_rotation alone.
			Point3d location = ptransform.multPoint3D(m_point);
			// apply the given transformation.
			m_transform.setTranslation(new Vector3d(location));
			Transform3D t3d = new Transform3D(m_transform);
			
			// add the resultant shape to the container
			gc.addGroup(	m_par.makeTransformGroup(t3d));
			
		} catch (Exception ex){
			// Any failure, such as a missing layer or style, is printed and the entity is skipped
			// with false.
			ex.printStackTrace(System.err);
			return false;
		} 
		
		return true;
	}

}
