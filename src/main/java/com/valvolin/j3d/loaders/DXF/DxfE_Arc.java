package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.vecmath.Point3d;

class DxfE_Arc extends DxfEntity
    {

	double m_thickness;
	MathArc arc;
	Point3d m_extrusion;


    DxfE_Arc(DxfDocument pdoc,PairContainer pc,String entityType)
        {
        super(pdoc,pc,entityType);
        parse(pc);
        return;
        }//DxfE_Arc()


    private void parse(PairContainer pc)
        {
        // Center X and Y, radius and both angles have no default and must parse as numbers; Z and
        // thickness default to 0.
        double x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();//center X
        double y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();//center Y
        double z = new Double(pc.getValue(Dxf.CODE30,"0")).doubleValue();//center Z
        Point3d l_center = new Point3d(x,y,z);

        double l_thick = new Double(pc.getValue(Dxf.CODE39, "0")).doubleValue();
        double l_radius = new Double(pc.getValue(Dxf.CODE40)).doubleValue();
        double l_start = new Double(pc.getValue(Dxf.CODE50)).doubleValue();
        double l_end =  new Double(pc.getValue(Dxf.CODE51)).doubleValue();

        x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();//extrusion X
        y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();//extrusion Y
        // Missing extrusion components give the default normal (0,0,1).
        z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();//extrusion Z
        Point3d l_extr = new Point3d(x,y,z);

        initArc(l_center,l_radius,l_start,l_end,l_thick,l_extr );
        return;
        }//parse()

    private void initArc(Point3d pcenter,double pradius,double pstartAngle,double pendAngle,double pthickness,Point3d pextrusion)
        {

        // Only the center goes through coordinate conversion; radius and angles are passed on
        // unchanged.
        CoordConversionManager.getInstance().processCoord(pcenter);
        m_thickness = pthickness;


        arc = new MathArc(pcenter,pradius,pstartAngle,pendAngle,pextrusion);
        return;
        }//initarc()

    public boolean vectorize3D(GeometryContainer gc,Matrix ptransform,DXFObjects DXFObj)
        {
        try
            {
            //if the layer of the thing is off then just skip creating it!
            if( !dxfDoc.getLayer(m_layer).isLayerOn() )
                {
                return false;
                }


            //XXX TODO at this point 5.0 should be set to a "metric" from the atlas
            Point3d[] verts = arc.vectorize(5.0);

            //transfrom each of the points in the array.
            for(int i =0; i < verts.length; i++ )
                {
                // The result is not kept, so each vertex is transformed in place before the strip
                // is built from the same array.
                ptransform.multPoint3D_Static(verts[i]);
                }

            DxfLineType linetype = getLineType();

            LinestripSimple linestrip = new LinestripSimple(verts,getColoring(DXFObj),DXFObj);
            // The effective scale is global times entity scale, e.g. 2.0 * 0.5 = 1.0.
            linestrip.setLineType(linetype,dxfDoc.getGlobalLinetypeScale() * m_linetypeScale);

	    // TODO: add both sides of the arc (is it ok to both ways?)
            linestrip.addGeometry(gc);


            }
        catch( Exception ex )
            {
                // Any failure while drawing is printed and reported as false rather than thrown.
                ex.printStackTrace(System.err);
                return false;
            }
        return true;
        }//vectorize()

    }//class DxfE_Arc
