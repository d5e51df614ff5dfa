package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

class DxfE_Circle extends DxfEntity
    {

    double m_thickness;
    Point3d m_center;
    double m_radius;

    Vector3d m_extrusion;
    Vector3d m_vx;
    Vector3d m_vy;


    DxfE_Circle(DxfDocument pdoc,PairContainer pc,String entityType)
        {
        super(pdoc,pc,entityType);
        parse(pc);
        return;
        }

    private void parse(PairContainer pc)
        {
        double x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();//center X
        double y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();//center Y
        double z = new Double(pc.getValue(Dxf.CODE30,"0")).doubleValue();//center Z
        Point3d l_center = new Point3d(x,y,z);

        double l_thick = new Double(pc.getValue(Dxf.CODE39, "0")).doubleValue();
        double l_radius = new Double(pc.getValue(Dxf.CODE40)).doubleValue();

        x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();//extrusion X
        y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();//extrusion Y
        // Missing extrusion components give the default normal (0,0,1).
        z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();//extrusion Z
        Vector3d l_extr = new Vector3d(x,y,z);

        initCircle(l_center,l_radius,l_thick,l_extr );
        return;
        }//parse()

	// should this routine go in Matrix.Java where it can then be used by other routines?
	// put on TODO list
    private void initCircle(Point3d pcenter,double pradius,double pthickness,Vector3d pextrusion)
        {

        // Only the center is converted; the radius is kept as read.
        CoordConversionManager.getInstance().processCoord(pcenter);
        m_thickness = pthickness;
        m_center = pcenter;
        m_radius = pradius;
        m_extrusion = pextrusion;

        //compute m_vx and m_vy from the extrusion direction
       
        m_vx = new Vector3d();
        m_vy = new Vector3d();


        //arbitrary axis algorithm: use the Y axis when the extrusion is nearly parallel to Z
        if ((java.lang.Math.abs(pextrusion.x) < 0.015625) && (java.lang.Math.abs(pextrusion.y) < 0.015625))
            {
            m_vx.cross(new Vector3d(0.0,1.0,0.0), m_extrusion); 
            }
        else
            {
            m_vx.cross(new Vector3d(0.0,0.0,1.0), m_extrusion); 
            }

        // The extrusion is not normalized, so the cross product has its length and needs
        // normalizing. Continuing the example, m_vy = (0,0,1) x (1,0,0) = (0,1,0).
        m_vx.normalize();

        m_vy.cross(m_extrusion,m_vx); //since |m_vx|= 1 our m_vy will have mag of m_extrusion
        //normalize m_vy so that it has mag of  m_vx
        m_vy.normalize();

        return;
        }//initcircle()


    public boolean vectorize3D(GeometryContainer gc,Matrix ptransform,DXFObjects DXFObj)
        {
        //if the layer of the thing is off then just skip creating it!
        if( !dxfDoc.getLayer(m_layer).isLayerOn() )
            {
            return false;
            }

        double grads = 5.0; //5 degrees per segment
        // 72 steps of 5 degrees cover 360 degrees. The 73rd vertex repeats the first and closes
        // the strip.
        int vertices = (int)Math.round(72.0) + 1; //start at 0 go 72 times so add one more for index

        //allocate the array
        Point3d[] verts = new Point3d[vertices];

        double cx =  m_center.x;
        double cy =  m_center.y;
        double cz =  m_center.z;


        //go around the circle in the plane spanned by m_vx and m_vy
        double r,x,y,z;

        double g = 0.0;
        double vyX = m_vy.x;
        double vyY = m_vy.y;
        double vyZ = m_vy.z;

        double vxX = m_vx.x;
        double vxY = m_vx.y;
        double vxZ = m_vx.z;


        for(int i = 0; i < vertices; i++,g+=grads )
            {
            r = Math.toRadians(g);
            // Each point is center + radius*(cos*m_vx + sin*m_vy), so the circle lies in the plane
            // normal to the extrusion.
            x = cx + m_radius*(0+ vxX*Math.cos(r) + vyX*Math.sin(r));
            y = cy + m_radius*(0+ vxY*Math.cos(r) + vyY*Math.sin(r));
            z = cz + m_radius*(0+ vxZ*Math.cos(r) + vyZ*Math.sin(r));

            // The transform is applied only after the point is placed in the circle's own plane.
            verts[i] = ptransform.multPoint3D(x,y,z);
            }


        DxfLineType linetype = getLineType();

        LinestripSimple linestrip = new LinestripSimple(verts,getColoring(DXFObj),DXFObj);
        linestrip.setLineType(linetype,dxfDoc.getGlobalLinetypeScale() * m_linetypeScale);

        linestrip.addGeometry(gc);

        return true;
        }//vectorize3D()

    }//class DxfE_circle
