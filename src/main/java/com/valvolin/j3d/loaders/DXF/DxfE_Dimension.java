package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.vecmath.Point3d;

class DxfE_Dimension extends DxfEntity
    {
    String m_block;
    String m_dimStyle;

    Point3d m_defPoint;
    Point3d m_textPoint;

    int m_dimType;
    double m_actualMeasurement;
    String m_text;
    double m_textRotation;
    double m_horzDirection;
    Point3d m_extrusion;


    DxfE_Dimension(DxfDocument pdoc,PairContainer pc,String entityType)
        {
        super(pdoc,pc,entityType);
        parse(pc);
        return;
        }

    private void parse(PairContainer pc)
        {
        // Falls back to the whole pair list when the AcDbDimension group is absent (R12).
        PairContainer pcdim = pc.getSubclassPairs("AcDbDimension");

        if( pcdim == null )
            {
            pcdim = pc;
            }


        double x = new Double(pcdim.getValue(Dxf.CODE10)).doubleValue();//definition point X
        double y = new Double(pcdim.getValue(Dxf.CODE20)).doubleValue();//definition point Y
        double z = new Double(pcdim.getValue(Dxf.CODE30,"0")).doubleValue();//definition point Z
        Point3d l_defPoint = new Point3d(x,y,z);

        x = new Double(pcdim.getValue(Dxf.CODE11)).doubleValue();//text point X
        y = new Double(pcdim.getValue(Dxf.CODE21)).doubleValue();//text point Y
        z = new Double(pcdim.getValue(Dxf.CODE31,"0")).doubleValue();//text point Z
        Point3d l_textPoint = new Point3d(x,y,z);



        x = new Double(pcdim.getValue(Dxf.CODE210, "0")).doubleValue();//extrusion X
        y = new Double(pcdim.getValue(Dxf.CODE220, "0")).doubleValue();//extrusion Y
        z = new Double(pcdim.getValue(Dxf.CODE230, "1")).doubleValue();//extrusion Z
        Point3d l_extr = new Point3d(x,y,z);


        // Dimension type has no default and must parse as an integer.
        int l_dimType = new Integer(pcdim.getValue(Dxf.CODE70)).intValue();

        // Text, block name and style may be null when absent.
        String l_text = pcdim.getValue(Dxf.CODE1);
        String l_block = pcdim.getValue(Dxf.CODE2);
        String l_dimStyle = pcdim.getValue(Dxf.CODE3);

        double l_measurement = new Double(pcdim.getValue(Dxf.CODE42,"0")).doubleValue();
        double l_rotation = new Double(pcdim.getValue(Dxf.CODE53,"0")).doubleValue();
        // Horizontal direction comes from code 51 and text rotation from code 53, both defaulting
        // to 0.
        double l_horzDir  = new Double(pcdim.getValue(Dxf.CODE51,"0")).doubleValue();

        initDimension(l_dimType,l_defPoint,l_textPoint,l_block,l_dimStyle,l_measurement,l_text,l_rotation,l_horzDir,l_extr );
        return;
        }//parse()

	// should this routine go in Matrix.Java where it can then be used by other routines?
	// put on TODO list
    private void initDimension(int pdimType,Point3d pdefPoint,Point3d ptextPoint,String pblock,String pdimStyle,double pmeasurement,String ptext,double protation,double phorzDir,Point3d pextrusion)
        {

        // Both points are converted; the extrusion is kept as read.
        CoordConversionManager.getInstance().processCoord(pdefPoint);
        CoordConversionManager.getInstance().processCoord(ptextPoint);

        
        m_extrusion = pextrusion;


        m_dimType = pdimType;
        m_block = pblock;
        m_dimStyle = pdimStyle;
        m_defPoint = pdefPoint;
        m_textPoint = ptextPoint;

        m_actualMeasurement = pmeasurement;
        m_text = ptext;
        m_textRotation = protation;
        m_horzDirection = phorzDir;

        return;
        }//initDimension


    public boolean vectorize3D(GeometryContainer gc,Matrix ptransform,DXFObjects DXFObj)
        {
        if( !dxfDoc.getLayer(m_layer).isLayerOn() )
            {
            return false;
            }

        // The drawing comes only from the block named by code 2; the stored points, text and
        // measurement are not drawn here.
        DxfBlock blk = dxfDoc.getBlock(m_block);


        //NOTE the color index of the dimension is used for to override the color
        //index of its vectorize3D() owned dxfblocks entities.
        blk.setCurrentColor( getRealColorIndex() );

        blk.vectorize3D(gc, ptransform,DXFObj);
        // Always true, whatever the block returned.
        return true;
        }//vectorize3d();
    }//class DxfE_dimension
