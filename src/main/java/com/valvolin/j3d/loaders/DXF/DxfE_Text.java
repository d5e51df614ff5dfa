/*
 * Parses a DXF TEXT entity, preferring the pairs of its AcDbText subclass. At vectorize time it
 * lays out the string with TTF_AcadText and places the result with a rotation, an x-scale and the
 * transformed insertion point. initShape builds both m_par and m_transform and must run before
 * they are used. vectorize3D calls it on every invocation, so each call rebuilds the layout from
 * the current style.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * dxf-entity TEXT
 */
class DxfE_Text extends DxfEntity {

  static final int BACKWARD_GEN = 2;
  static final int UPSIDEDOWN_GEN = 4;
  private double m_thickness;
  private Point3d m_point;
  private Point3d m_point2;
  private double m_height;
  String m_string;
  private double m_rotation;
  private double m_xScaleFactor;
  private double m_obliqueAngle;
  private String m_textStyle;
  private int m_generationFlags;
  private int m_horzJustification;
  int m_vertJustification;
  private Point3d m_extrusion;

  private TTF_TextParagraph m_par;
  private Font m_textFont;
  private Matrix4d m_transform;

  DxfE_Text (DxfDocument pdoc, PairContainer pc, String entityType) {
    super(pdoc, pc, entityType);

    parse(pc);
  }

  private void parse(PairContainer pc) {
    // Without an AcDbText subclass group, the entity's whole pair set is read.
    PairContainer pct = pc.getSubclassPairs("AcDbText");
    if (pct == null) {
      pct = pc;
    }

    double l_thick = new Double(pct.getValue(Dxf.CODE39, "0")).doubleValue();
    double x = new Double(pct.getValue(Dxf.CODE10)).doubleValue();
    double y = new Double(pct.getValue(Dxf.CODE20)).doubleValue();
    double z = new Double(pct.getValue(Dxf.CODE30, "0")).doubleValue();
    Point3d l_point = new Point3d(x, y, z);
    x = new Double(pct.getValue(Dxf.CODE11, "0")).doubleValue();
    y = new Double(pct.getValue(Dxf.CODE21, "0")).doubleValue();
    z = new Double(pct.getValue(Dxf.CODE31, "0")).doubleValue();
    Point3d l_point2 = new Point3d(x, y, z);
    x = new Double(pct.getValue(Dxf.CODE210, "0")).doubleValue();
    y = new Double(pct.getValue(Dxf.CODE220, "0")).doubleValue();
    z = new Double(pct.getValue(Dxf.CODE230, "1")).doubleValue();
    Point3d l_extr = new Point3d(x, y, z);
    // The height (code 40) and the string (code 1) are read without defaults, unlike the other
    // fields.
    double l_height = new Double(pct.getValue(Dxf.CODE40)).doubleValue();
    String l_string = pct.getValue(Dxf.CODE1);
    double l_rotation = new Double(pct.getValue(Dxf.CODE50, "0")).doubleValue();
    // The x-scale defaults to 1 and the style to "STANDARD".
    double l_xscalefactor = new Double(pct.getValue(Dxf.CODE41, "1")).doubleValue();
    double l_obliqueAngle = new Double(pct.getValue(Dxf.CODE51, "0")).doubleValue();
    String l_style = pct.getValue(Dxf.CODE7, "STANDARD");
    int l_generationFlags = new Integer(pct.getValue(Dxf.CODE71, "0")).intValue();
    int l_horzJustification = new Integer(pct.getValue(Dxf.CODE72, "0")).intValue();
    int l_vertJustification = new Integer(pct.getValue(Dxf.CODE73, "0")).intValue();

    initText(l_point, l_point2, l_height, l_string, l_rotation, l_xscalefactor, l_obliqueAngle, l_style, l_generationFlags, l_horzJustification, l_vertJustification, l_thick, l_extr);
  }

  private void initText(Point3d ppoint, Point3d ppoint2, double pheight, String pstring, double protation, double pxScaleFactor, double pobliqueAng, String ptextStyle, int pgenFlags, int phorzJust, int pvertJust, double pthickness, Point3d pextrusion) {
    CoordConversionManager.getInstance().processCoord(ppoint);
    CoordConversionManager.getInstance().processCoord(ppoint2);
    m_thickness = pthickness;
    m_extrusion = pextrusion;
    m_point = ppoint;
    m_point2 = ppoint2;
    m_height = pheight;
    m_rotation = protation;
    m_xScaleFactor = pxScaleFactor;
    m_obliqueAngle = pobliqueAng;
    m_generationFlags = pgenFlags;
    m_horzJustification = phorzJust;
    m_vertJustification = pvertJust;
    m_string = pstring;
    m_textStyle = ptextStyle;
  }

  void initShape(Graphics2D g, DXFObjects DXFObj) {
    DxfTextStyle txtStyle = dxfDoc.getTextStyle(m_textStyle);

    // Glyphs are always made at size 48; the real size comes from the scale factor computed below.
    m_textFont = new Font(txtStyle.getFontName(), Font.PLAIN, 48);
    g.setFont(m_textFont);
    double height;
    // A height of 0 or below falls back to the text style's height.
    if (m_height > 0) {
      height = m_height;
    }
    else {
      height = txtStyle.getHeight();
    }
    // Measures the outline height of "A" at size 48. The scale is then text height / glyph height;
    // e.g. 2.5 / 35 ≈ 0.071 drawing units per font unit.
    GlyphVector gv = m_textFont.createGlyphVector(g.getFontRenderContext(), "A");
    GeneralPath path = new GeneralPath(gv.getOutline());
    Rectangle2D.Double fontbounds = new Rectangle2D.Double();
    fontbounds.setRect(path.getBounds2D());
    double puntoapixel = (height / fontbounds.getHeight());

    TTF_AcadText acadtext = new TTF_AcadText();
    // Lays out with unlimited width and left/bottom justification.
    m_par = acadtext.convert(this, m_string, Double.MAX_VALUE, TTF_TextParagraph.JUST_LEFT, TTF_TextParagraph.JUST_BOTTOM, g, getRealColorIndex(), m_textFont, puntoapixel, DXFObj);
    m_transform = new Matrix4d();
    m_transform.setIdentity();
    Matrix4d temptransform = new Matrix4d();
    temptransform.setIdentity();
    temptransform.setElement(0, 0, m_xScaleFactor);
    // rotZ overwrites m_transform with a pure rotation, and mul post-multiplies the x-scale, so
    // scaling happens before rotation. With scale 2 and 90°, (1,0) becomes (2,0) and then (0,2).
    m_transform.rotZ(Math.toRadians(m_rotation));
    m_transform.mul(temptransform);
  }

  public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj) {
    try {
      if (!dxfDoc.getLayer(m_layer).isLayerOn())
        return false;
      initShape(dxfDoc.getDefaultGraphics2D(), DXFObj);
      Point3d location = ptransform.multPoint3D(m_point);

      // Only the first alignment point (code 10), transformed, goes into the translation column.
      m_transform.setTranslation(new Vector3d(location));
      Transform3D t3d = new Transform3D(m_transform);

      gc.addGroup(m_par.makeTransformGroup(t3d));

      return true;
    }
    catch (Exception ex) {
      ex.printStackTrace(System.err);
      return false;
    }
  }
}
