package com.valvolin.j3d.loaders.DXF;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.valvolin.j3d.loaders.DXFObjects;

import java.util.Iterator;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * 3DFACE<br>
 * represents a 3dface.<br>
 * The following codes are used.<br>
 * <ul>
 * <li>10: First Point X (double)
 * <li>20: First Point Y (double)
 * <li>30: First Point Z (double)
 * <li>11: Second Point X (double)
 * <li>21: Second Point Y (double)
 * <li>31: Second Point Z (double)
 * <li>12: Third Point X (double)
 * <li>22: Third Point Y (double)
 * <li>32: Third Point Z (double)
 * <li>13: Fourth Point X (double)
 * <li>23: Fourth Point Y (double)
 * <li>33: Fourth Point Z (double)
 * <li>70: invisible edge flags (int, default 0)
 * </ul>
 */
class DxfE_Face3D extends DxfEntity {

  /**
   * face whose third and fourth points are equal
   */
  static final int TRIANGLE = 1;
  /**
   * face with four distinct corners
   */
  private static final int QUAD = 2;
  /**
   * Holds TRIANGLE or QUAD. It is set once in initFace3D from whether the third and fourth points
   * are equal.
   */
  private int polygon;

  /**
   * the 4 points of the face
   */
  Point3d m_points[] = new Point3d[4];
  /**
   * invisible edge flags, not used
   */
  private int m_invisibleFlags;

  /**
   * c'tor initializes the entity from the pair list.
   * @param pdoc the document to which the entity belongs
   * @param pc the pair list from which initilize the entity
   * @param entityType not used
   */
  DxfE_Face3D (DxfDocument pdoc, PairContainer pc, String entityType) {
    super (pdoc, pc, entityType);
    parse( pc );
  }
  /**
   * extracts the entry infos from the pair list.
   * @param pc the pair list containing the entity infos.
   */
  private void parse (PairContainer pc ) {
    double x;
    double y;
    double z;

    // The twelve coordinate codes are read with no default, unlike code 70. A value that is not a
    // number makes new Double throw NumberFormatException out of the constructor.
    x = new Double( pc.getValue( Dxf.CODE10 ) ).doubleValue();
    y = new Double( pc.getValue( Dxf.CODE20 ) ).doubleValue();
    z = new Double( pc.getValue( Dxf.CODE30 ) ).doubleValue();
    Point3d l_first = new Point3d( x, y, z );

    x = new Double( pc.getValue( Dxf.CODE11 ) ).doubleValue();
    y = new Double( pc.getValue( Dxf.CODE21 ) ).doubleValue();
    z = new Double( pc.getValue( Dxf.CODE31 ) ).doubleValue();
    Point3d l_second = new Point3d( x, y, z );

    x = new Double( pc.getValue( Dxf.CODE12 ) ).doubleValue();
    y = new Double( pc.getValue( Dxf.CODE22 ) ).doubleValue();
    z = new Double( pc.getValue( Dxf.CODE32 ) ).doubleValue();
    Point3d l_third = new Point3d( x, y, z );

    x = new Double( pc.getValue( Dxf.CODE13 ) ).doubleValue();
    y = new Double( pc.getValue( Dxf.CODE23 ) ).doubleValue();
    z = new Double( pc.getValue( Dxf.CODE33 ) ).doubleValue();
    Point3d l_fourth = new Point3d( x, y, z );

    // Code 70 falls back to "0" when absent, so no edge is flagged invisible.
    int l_flags = new Integer( pc.getValue( Dxf.CODE70, "0" ) ).intValue();

    initFace3D( l_first, l_second, l_third, l_fourth, l_flags );
  }
  /**
   * Initializes the face<br>
   * @param pfirst first point
   * @param psecond second point
   * @param pthird third point
   * @param pfourth fourth point
   * @param pinvisibleFlags invisible edge flags
   */
  private void initFace3D(Point3d pfirst,
                          Point3d psecond,
                          Point3d pthird,
                          Point3d pfourth,
                          int pinvisibleFlags) {
    // Coordinate conversion runs before the points are stored and before the triangle test, so the
    // comparison below sees the converted points.
    CoordConversionManager.getInstance().processCoord(pfirst);
    CoordConversionManager.getInstance().processCoord(psecond);
    CoordConversionManager.getInstance().processCoord(pthird);
    CoordConversionManager.getInstance().processCoord(pfourth);

    m_points[0] = pfirst;
    m_points[1] = psecond;
    m_points[2] = pthird;
    m_points[3] = pfourth;
    // Point3d.equals compares every component exactly. A fourth point that differs from the third
    // only by rounding still gives a QUAD.
    if (pthird.equals( pfourth )) {
      polygon = TRIANGLE;
    } else {
      polygon = QUAD;
    }
    m_invisibleFlags = pinvisibleFlags;
  }
  /**
   * determines the polygontype. Can be <code>TRIANGLE</code> or <code>QUAD</code>
   * @return the polygontype
   */
  int getPolygonType() {
    return polygon;
  }
  /**
   * creates the 3D geometry for this entity<br>
   * All 3dfaces of the document are vectorised together on the first call.
   * @param gc the GeometryContainer, the actual 3D shape is generated in.
   * @param ptransform the Tranformation Matrix for the entity.<br>
   * Used to transform the generated shape to the correct coordinates.
   * @return <code>true</code> if a shape was generated. When the faces were
   * already vectorised or the entity is on an invisible layer, no shape is generated.
   */
  @Override
  public boolean vectorize3D(GeometryContainer gc, Matrix  ptransform, DXFObjects DXFObj) {
    // All faces of the document share one Face3DContainer. The first visible face to get here
    // emits one triangle shape and one quad shape for every face in it, and later calls return
    // false. The layer test comes before the flag is set, so a face on a switched-off layer does
    // not use up the pass.
    if(dxfDoc.faces3D.vectorizationDone==true||dxfDoc.getLayer(m_layer).isLayerOn()==false)return false;
    Point3f tempCoordinate1=new Point3f(0,0,0),tempCoordinate2=new Point3f(0,0,0);
    Vector3f tempVector1=new Vector3f(0,0,0), tempVector2=new Vector3f(0,0,0),tempVector3=new Vector3f(0,0,0);
    dxfDoc.faces3D.vectorizationDone=true;
    // The winding of faceDirection, taken before any transform, decides the vertex order of every
    // face. The test computes (p2-p1) x (p3-p1). For p1=(0,0,0), p2=(0,1,0), p3=(1,0,0) this is
    // (0,0,-1), so z<0 and all faces are emitted in reverse order.
    DxfE_Face3D face1,face = dxfDoc.faces3D.faceDirection;
    Point3d vp1=face.m_points[0],vp2=face.m_points[1],vp3=face.m_points[2];
    tempCoordinate1.set(vp1);tempCoordinate2.set(vp3);
    tempVector1.sub(tempCoordinate2, tempCoordinate1);tempCoordinate2.set(vp2);
    tempVector2.sub(tempCoordinate2, tempCoordinate1);
    tempVector3.cross(tempVector2,tempVector1);
    boolean changeDirection=tempVector3.z<0?true:false;
    GeometryArray geomTri = null, geomQuad = null;
    GeometryInfo geomTriInfo = null, geomQuadInfo=null;
    Face3DContainer faces = dxfDoc.faces3D;
    // The arrays are sized from the triangles and quads counts. These must match the faces the
    // iterator returns, or the write indexes run past the end or leave null entries.
    Point3d tpoints[] =new Point3d[faces.triangles*3];
    geomTriInfo = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
    Vector3f tnormals[] = new Vector3f[tpoints.length];
    Point3d qpoints[] = new Point3d[faces.quads*4];
    geomQuadInfo = new GeometryInfo(GeometryInfo.QUAD_ARRAY);
    Vector3f qnormals[] = new Vector3f[qpoints.length];
    
    
    int tiv = 0, qiv = 0,tin=0,qin=0;
    Iterator itface = faces.iterator();
    while (itface.hasNext()==true) {
        face1 = (DxfE_Face3D)itface.next();
        if(face1.getPolygonType() == DxfE_Face3D.TRIANGLE){
          Point3d vp11,vp21,vp31;
        if(changeDirection==true){
            // Reversing the corner order flips which side the face presents, keeping all faces
            // consistent with faceDirection.
            vp11=ptransform.multPoint3D(face1.m_points[2]);
            vp21=ptransform.multPoint3D(face1.m_points[1]);
            vp31=ptransform.multPoint3D(face1.m_points[0]);
        }else{
            vp11=ptransform.multPoint3D(face1.m_points[0]);
            vp21=ptransform.multPoint3D(face1.m_points[1]);
            vp31=ptransform.multPoint3D(face1.m_points[2]);
        }
        tpoints[tiv++]=vp11;tpoints[tiv++]=vp21;tpoints[tiv++]=vp31;
        tempCoordinate1.set(vp11);tempCoordinate2.set(vp31);
        tempVector1.sub(tempCoordinate2, tempCoordinate1);
        tempCoordinate2.set(vp21);
        tempVector2.sub(tempCoordinate2, tempCoordinate1);
        tempVector3.cross(tempVector2,tempVector1);
        tempVector3.normalize();
        tnormals[tin++] = tempVector3;
        tnormals[tin++] = tempVector3;
        tnormals[tin++] = tempVector3;
      }else{
          Point3d vp11,vp21,vp31,vp41;
        if(changeDirection==true){
            vp11=ptransform.multPoint3D(face1.m_points[3]);
            vp21=ptransform.multPoint3D(face1.m_points[2]);
            vp31=ptransform.multPoint3D(face1.m_points[1]);
            vp41=ptransform.multPoint3D(face1.m_points[0]);
        }else{
            vp11=ptransform.multPoint3D(face1.m_points[0]);
            vp21=ptransform.multPoint3D(face1.m_points[1]);
            vp31=ptransform.multPoint3D(face1.m_points[2]);
            vp41=ptransform.multPoint3D(face1.m_points[3]);            
        }
        qpoints[qiv++]=vp11;qpoints[qiv++]=vp21;qpoints[qiv++]=vp31;qpoints[qiv++]=vp41;
        // A quad's normal is taken from its first three corners only, (v2-v1) x (v3-v1) on the
        // transformed, reordered points.
        tempCoordinate1.set(vp11);tempCoordinate2.set(vp31);
        tempVector1.sub(tempCoordinate2, tempCoordinate1);
        tempCoordinate2.set(vp21);
        tempVector2.sub(tempCoordinate2, tempCoordinate1);
        tempVector3.cross(tempVector2,tempVector1);
        tempVector3.normalize();
        qnormals[qin++] = tempVector3;
        qnormals[qin++] = tempVector3;
        qnormals[qin++] = tempVector3;
        qnormals[qin++] = tempVector3;
      }
    }

    //create the current material for all shapes created by this entity inside this block
    Appearance appear=DXFObj.createAppearance(0);    
    // The combined shapes use this entity's colour, so every face in the document gets the colour
    // of the face that triggered the pass.
    float[] rgb = getColor().getRGBColorComponents(null);
    Color3f objColor = new Color3f(rgb[0], rgb[1], rgb[2]);
    appear.getMaterial().setAmbientColor(objColor);
    appear.getMaterial().setDiffuseColor(objColor);
    // A shape is added only for a non-empty kind. The method still returns true when both counts
    // are zero.
    if(faces.triangles>0){
        geomTriInfo.setCoordinates(tpoints);
        geomTriInfo.setNormals(tnormals);
        NormalGenerator ng = new NormalGenerator();
        // NormalGenerator recomputes the normals. Where neighbouring faces differ by more than 60
        // degrees the edge stays sharp; below that the normals are smoothed.
        ng.setCreaseAngle(Math.toRadians(60));
        ng.generateNormals(geomTriInfo);
        geomTri = geomTriInfo.getGeometryArray();
        gc.addShape3D(geomTri, appear);
    }
    if(faces.quads>0){
        geomQuadInfo.setCoordinates(qpoints);
        geomQuadInfo.setNormals(qnormals);
        NormalGenerator ng = new NormalGenerator();
        ng.setCreaseAngle(Math.toRadians(60));
        ng.generateNormals(geomQuadInfo);
        geomQuad = geomQuadInfo.getGeometryArray();
        gc.addShape3D(geomQuad, appear);
    }
    return true;
  }
}
