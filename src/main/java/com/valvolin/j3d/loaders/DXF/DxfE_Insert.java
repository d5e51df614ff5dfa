/*
 * Represents a block insertion. parse reads the block name, insertion point, scale, rotation,
 * thickness and extrusion from the pairs. initInsert then folds the rotation, the scale and the
 * converted insertion point into one 4x4 matrix. Attribute entities passed to addEntity are
 * collected in a list. In vectorize3D that matrix is combined with the caller's transform, and the
 * named block is drawn with this insert's line type, color and attributes.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.LinkedList;

import javax.vecmath.Point3d;

class DxfE_Insert extends DxfEntity implements DxfEntityContainer {

    double m_thickness;
    double m_rotation;
    String m_blockName;
    Point3d m_insert;
    Point3d m_scale;
    Point3d m_extrusion;
    LinkedList attributes;
    Matrix blockTransform=new Matrix(4,4);
    DxfE_Insert( DxfDocument pdoc,
                  PairContainer pc,
                  String entityType ) {

        super( pdoc, pc, entityType );
        parse( pc );
    }

    private void parse( PairContainer pc ) {
        String l_name;
        double l_thick;
        double l_rotation;

        double x, y, z;

        // The block name (code 2) and the point's X and Y (codes 10, 20) have no default. A
        // missing Z, thickness or rotation falls back to 0, the scale factors to 1, and the
        // extrusion to (0, 0, 1).
        l_name = pc.getValue( Dxf.CODE2 );
        l_thick = new Double( pc.getValue( Dxf.CODE39, "0" ) ).doubleValue();
        l_rotation = new Double( pc.getValue( Dxf.CODE50, "0" ) ).doubleValue();

        x = new Double( pc.getValue( Dxf.CODE10 ) ).doubleValue();
        y = new Double( pc.getValue( Dxf.CODE20 ) ).doubleValue();
        z = new Double( pc.getValue( Dxf.CODE30, "0" ) ).doubleValue();
        Point3d l_insert = new Point3d( x, y, z );

        x = new Double( pc.getValue( Dxf.CODE41, "1" ) ).doubleValue();
        y = new Double( pc.getValue( Dxf.CODE42, "1" ) ).doubleValue();
        z = new Double( pc.getValue( Dxf.CODE43, "1" ) ).doubleValue();
        Point3d l_scale = new Point3d( x, y, z );

        x = new Double( pc.getValue( Dxf.CODE210, "0" ) ).doubleValue();
        y = new Double( pc.getValue( Dxf.CODE220, "0" ) ).doubleValue();
        z = new Double( pc.getValue( Dxf.CODE230, "1" ) ).doubleValue();
        Point3d l_extr = new Point3d( x, y, z );

        initInsert( l_name, l_insert, l_scale, l_rotation, l_thick, l_extr );
    }

    private void initInsert( String pblock,
                             Point3d pinsert,
                             Point3d pscale,
                             double  protation,
                             double  pthickness,
                             Point3d pextrusion ) {
    // Only the insertion point goes through coordinate conversion; scale and extrusion are kept as
    // read.
    CoordConversionManager.getInstance().processCoord(pinsert);
        m_blockName = pblock;
        m_rotation = protation;
        m_insert = pinsert;
        m_scale = pscale;
        m_thickness = pthickness;
        m_extrusion = pextrusion;
        // rotation, then scale, then translation to the insertion point
        blockTransform.setToRotatedOZ_3D(protation%360);
        Matrix scaleT=new Matrix(4,4);
        scaleT.setToScaled3D(pscale.x,pscale.y,pscale.z);
        blockTransform.concatenate(scaleT);
        // setValue counts from 1, so column 4 of rows 1 to 3 receives the insertion point as the
        // translation part of the 4x4 matrix.
        blockTransform.setValue(1, 4, pinsert.x);
        blockTransform.setValue(2, 4, pinsert.y);
        blockTransform.setValue(3, 4, pinsert.z);
    }

    @Override
    public void addEntity( DxfEntity pentity, DXFObjects DXFObj ) {
        // Any entity other than an attribute is ignored. The list is created on the first
        // attribute, so it stays null for an insert without attributes and is passed on as null.
        if( pentity instanceof DxfE_Attrib ) {
            if( attributes == null ) {
                attributes = new LinkedList();
            }
            attributes.add( pentity );
            pentity.initialize( DXFObj );
        }
    }
  @Override
  public boolean vectorize3D(GeometryContainer gc, Matrix  ptransform, DXFObjects DXFObj) {
      if(dxfDoc.getLayer(m_layer).isLayerOn()==false)return false;
      DxfBlock blk;
      blk=dxfDoc.getBlock(m_blockName);
      // The caller's transform is multiplied with this insert's own, and the result is handed to
      // the block, so inserts inside a block accumulate their placements.
      Matrix resultante=ptransform.multMatrix(blockTransform);
      // These values are stored on the block as its current settings. They must be set before
      // blk.vectorize3D, and every insert of the same block overwrites them.
      blk.setCurrentLineType(getLineType());
      blk.setCurrentColor(getRealColorIndex());
      blk.setCurrentAttributes(attributes);
      blk.vectorize3D(gc, resultante,DXFObj);
      return true;
    }
}
