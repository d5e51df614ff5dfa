package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Create an ellipse as a DxfLineStrip
 */
class DxfE_Ellipse extends DxfEntity
    {

    Point3d m_center;
    Vector3d m_endMajorAxis;
    Vector3d m_endMinorAxis;
    double m_ratioMinorAxis;
    double m_majorRadius;
    double m_minorRadius;
    Vector3d m_extrusion;
    double m_startParam;
    double m_endParam;
  
    DxfE_Ellipse(DxfDocument pdoc,PairContainer pc,String entityType)
        {
        super(pdoc,pc,entityType);
        parse(pc);
        return;
        }//DxfE_Ellipse

    private void parse(PairContainer pc)
        {
        double x = new Double(pc.getValue(Dxf.CODE10)).doubleValue();//center X
        double y = new Double(pc.getValue(Dxf.CODE20)).doubleValue();//center Y
        double z = new Double(pc.getValue(Dxf.CODE30,"0")).doubleValue();//center Z
        Point3d l_center = new Point3d(x,y,z);


        // The major axis end is used as an offset from the center, and it is not
        // coordinate-converted.
        x = new Double(pc.getValue(Dxf.CODE11)).doubleValue();//end of major axis X
        y = new Double(pc.getValue(Dxf.CODE21)).doubleValue();//end of major axis Y
        z = new Double(pc.getValue(Dxf.CODE31,"0")).doubleValue();//end of major axis Z
        Point3d l_MajorAxis = new Point3d(x,y,z);

        //extrusion vector
        x = new Double(pc.getValue(Dxf.CODE210, "0")).doubleValue();//extrusion X
        y = new Double(pc.getValue(Dxf.CODE220, "0")).doubleValue();//extrusion Y
        z = new Double(pc.getValue(Dxf.CODE230, "1")).doubleValue();//extrusion Z
        Vector3d l_extr = new Vector3d(x,y,z);

        // Ratio of minor to major axis length; it has no default and must parse as a number.
        double l_ratioMinorAxis = new Double(pc.getValue(Dxf.CODE40)).doubleValue();
        double l_start =  new Double(pc.getValue(Dxf.CODE41)).doubleValue();//start parameter
        double l_end =  new Double(pc.getValue(Dxf.CODE42)).doubleValue();//end parameter


        initEllipse(l_center,l_MajorAxis,l_ratioMinorAxis,l_start,l_end,l_extr);
        return;
        
        }//parse()


    private void initEllipse(Point3d pcenter,Point3d pendMajorAxis,double pratioMinorAxis,double pstartParam,double pendParam,Vector3d pextrusion)
        {
        //the length of the Vector EndMajorAxis determines the major radius
        //the length of the minor axis is given by
        //ratioMinorAxis * majorRadius

        CoordConversionManager.getInstance().processCoord(pcenter);

        m_center = pcenter;
        m_endMajorAxis = new Vector3d(pendMajorAxis);
        m_ratioMinorAxis = pratioMinorAxis;
        m_startParam = pstartParam;
        m_endParam = pendParam;
        m_extrusion = pextrusion;

        //compute endMinor axis, 90 degree rotation of endMajorAxis around extrusion

        //minor axis can always be calculated, because extrusion will always be defined
        //or used, if not set = (0.0,0.0,1.0)

        double extrX = pextrusion.x;
        double extrY = pextrusion.y;
        double extrZ = pextrusion.z;

        Transform3D rot90= new Transform3D();
        //do the rotation around the extrusion vector
        rot90.setRotation(new AxisAngle4d(extrX, extrY, extrZ, java.lang.Math.PI / 2.0));

        double rotvec[] = new double[16];

        // The new Transform3D has zero translation, so the rotated point equals the rotated
        // vector.
        rot90.get(rotvec);
        Matrix rotmat = new Matrix(4, 4, rotvec);

        Point3d endMinorAxis = rotmat.multPoint3D(pendMajorAxis);

        m_endMinorAxis = new Vector3d(endMinorAxis);

        // Scaling by the ratio sets the minor length. With ratio 0.5, (0,2,0) becomes (0,1,0), and
        // the minor length is 2 * 0.5 = 1.
        m_endMinorAxis.scale(m_ratioMinorAxis);

        double majorLength = m_endMajorAxis.length();
        double minorLength = majorLength * m_ratioMinorAxis;

        //set majorRadius and minorRadius as objectvariables
        m_majorRadius = majorLength;
        m_minorRadius = minorLength;

        return;
        }//initEllipse



    public boolean vectorize3D(GeometryContainer gc,Matrix ptransform,DXFObjects DXFObj)
        {

        if( !dxfDoc.getLayer(m_layer).isLayerOn() )
            {
            return false;
            }

        double grads = 5.0; //5 degrees per segment

        // The parameter runs from the start to the end parameter (radians; 0 to 2 pi closes the
        // ellipse, and a smaller end wraps through 0) in steps of about 5 degrees, both ends kept.
        double sweep = Math.toDegrees(m_endParam - m_startParam);
        if( sweep <= 0 )
            {
            sweep += 360;
            }
        int vertices = Math.max(1, (int) Math.round(sweep / grads)) + 1;
        grads = sweep / (vertices - 1);

        double cx =  m_center.x;
        double cy =  m_center.y;
        double cz =  m_center.z;

        double minorX = m_endMinorAxis.x;
        double minorY = m_endMinorAxis.y;
        double minorZ = m_endMinorAxis.z;

	double majorX = m_endMajorAxis.x;
        double majorY = m_endMajorAxis.y;
        double majorZ = m_endMajorAxis.z;

        Point3d[] verts = new Point3d[vertices];

        double r,x,y,z;
        double g = Math.toDegrees(m_startParam);

        for(int i = 0; i < vertices; i++,g+=grads )
            {
            r = Math.toRadians(g);
            // Each point is center + cos*major + sin*minor. The angle is the ellipse parameter,
            // not the polar angle of the point.
            x = cx + (majorX*Math.cos(r)) + (minorX*Math.sin(r));
            y = cy + majorY*Math.cos(r) + minorY*Math.sin(r);
            z = cz + majorZ*Math.cos(r) + minorZ*Math.sin(r);
            
            // The transform is applied after each point is built in the ellipse's own frame.
            verts[i] = ptransform.multPoint3D(x,y,z);
            }
        DxfLineType linetype = getLineType();

        LinestripSimple linestrip = new LinestripSimple(verts,getColoring(DXFObj),DXFObj);
        linestrip.setLineType(linetype,dxfDoc.getGlobalLinetypeScale() * m_linetypeScale);

        linestrip.addGeometry(gc);
        return true;
        }//vectorize3D()

    }//class DxfE_Ellipses
