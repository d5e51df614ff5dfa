/*
 * Holds a straight segment. parse reads the start point, end point, thickness and extrusion, and
 * initLine converts both end points. vectorize3D maps the points through the given transform and
 * draws them as a two-point strip with the entity's coloring and line type.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.vecmath.Point3d;

class DxfE_Line extends DxfEntity  {

    double m_thickness;
    Point3d m_start;
    Point3d m_end;
    Point3d m_extrusion;

    DxfE_Line( DxfDocument pdoc,
                  PairContainer pc,
                  String entityType ) {

        super( pdoc, pc, entityType );
        parse( pc );
    }

    private void parse( PairContainer pc ) {
        double l_thick;

        double x, y, z;

        // Thickness and each Z default to 0 and extrusion defaults to (0, 0, 1). X and Y of both
        // points (codes 10, 20, 11, 21) have no default.
        l_thick     = new Double( pc.getValue(  Dxf.CODE39, "0" ) ).doubleValue();

        x = new Double( pc.getValue(Dxf.CODE10) ).doubleValue();
        y = new Double( pc.getValue(Dxf.CODE20) ).doubleValue();
        z = new Double( pc.getValue(Dxf.CODE30, "0") ).doubleValue();
        Point3d l_start = new Point3d( x, y, z );

        x = new Double( pc.getValue(Dxf.CODE11) ).doubleValue();
        y = new Double( pc.getValue(Dxf.CODE21) ).doubleValue();
        z = new Double( pc.getValue(Dxf.CODE31, "0") ).doubleValue();
        Point3d l_end = new Point3d( x, y, z );

        x = new Double( pc.getValue(Dxf.CODE210, "0") ).doubleValue();
        y = new Double( pc.getValue(Dxf.CODE220, "0") ).doubleValue();
        z = new Double( pc.getValue(Dxf.CODE230, "1") ).doubleValue();
        Point3d l_extr = new Point3d( x, y, z );

        initLine( l_start, l_end, l_thick, l_extr );
    }

    private void initLine( Point3d pstart,
                           Point3d pend,
                           double  pthickness,
                           Point3d pextrusion ) {
        // Only the two end points pass through coordinate conversion; the extrusion is stored as
        // read.
        CoordConversionManager.getInstance().processCoord(pstart);
        CoordConversionManager.getInstance().processCoord(pend);
        m_thickness = pthickness;
        m_start = pstart;
        m_end = pend;
        m_extrusion = pextrusion;
    }

  @Override
  public boolean vectorize3D(GeometryContainer gc, Matrix  ptransform, DXFObjects DXFObj) {
    // An entity on a layer that is switched off produces no geometry and returns false.
    if(dxfDoc.getLayer(m_layer).isLayerOn()==false)return false;
    Point3d verts[];
        verts = new Point3d[]{ptransform.multPoint3D(m_start),
                                ptransform.multPoint3D(m_end)};        
    DxfLineType linetype=getLineType();
    LinestripSimple linestrip = new LinestripSimple(verts,getColoring(DXFObj), DXFObj);
    // The pattern scale is the document's global line type scale times this entity's own; for
    // example 2 and 0.5 give 1.
    linestrip.setLineType(linetype,dxfDoc.getGlobalLinetypeScale()*m_linetypeScale);
    linestrip.addGeometry(gc);
    
    return true;
  }

 }
