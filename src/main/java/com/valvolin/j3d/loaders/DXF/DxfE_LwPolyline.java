/*
 * Holds a lightweight polyline whose vertices carry a 2D position, a start and end width, and a
 * bulge. parse reads the header codes and then walks the vertex pairs into PolyVertex2D objects.
 * vectorize3D has PolylineUtil expand those vertices into a vertex list and transforms each one.
 * It draws the result as a plain strip, or as a strip with width when any width was found.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;

class DxfE_LwPolyline extends DxfEntity {

    public static final int FLAG_CLOSED = 1;

    ArrayList m_vertices;
    Point3d m_extrusion;
    int m_flags;
    double m_constantWidth;
    double m_elevation;
    double m_thickness;
    boolean hasWidth;
   
    DxfE_LwPolyline( DxfDocument pdoc,
                     PairContainer pc,
                     String entityType ) {

        super( pdoc, pc, entityType );
        parse( pc );
    }

    private void parse( PairContainer pc ) {
        int l_numverts;
        int l_flags;
        double l_thick;

        l_numverts = new Integer( pc.getValue( Dxf.CODE90 ) ).intValue();

        l_thick = new Double( pc.getValue( Dxf.CODE39, "0" ) ).doubleValue();

        // A constant width (code 43) above 0 replaces every per-vertex width and also turns
        // hasWidth on.
        double l_constWidth = new Double( pc.getValue( Dxf.CODE43, "0" ) ).doubleValue();
        double l_eleva = new Double( pc.getValue( Dxf.CODE38, "0" ) ).doubleValue();
        l_flags = new Integer( pc.getValue( Dxf.CODE70, "0" ) ).intValue();

        double x = new Double( pc.getValue( Dxf.CODE210, "0" ) ).doubleValue();
        double y = new Double( pc.getValue( Dxf.CODE220, "0" ) ).doubleValue();
        double z = new Double( pc.getValue( Dxf.CODE230, "1" ) ).doubleValue();
        Point3d l_extr = new Point3d( x, y, z );
      
        ArrayList l_verts = new ArrayList();

        // walk the pairs from the first vertex on; each code 10 starts a new vertex
        Iterator it = pc.iterator( Dxf.CODE10 );
        double xv = 0, yv = 0;
        double width1 = 0.0; // Start width
        double width2 = 0.0; // End width
        double bulge = 0.0; // bulge
        // vindex indexes the vertex being read. A vertex is only stored when the next code 10
        // arrives or after the loop, because its Y, widths and bulge follow its X. With no code 10
        // at all, vindex stays -1 and the final add throws IndexOutOfBoundsException.
        int vindex = -1;
        while (it.hasNext()) {
          Object[] pair = (Object[])it.next();
          // Each pair is an Object array holding an Integer code and a String value. Codes other
          // than 10, 20, 40, 41 and 42 are skipped.
          switch ((Integer) pair[0]) {
            case 10:
              if (vindex >=0 ) {
                Point3d pTemp = new Point3d( xv, yv, 0 );
                l_verts.add( vindex, new PolyVertex2D(pTemp.x, pTemp.y, width1,
                                                      width2, bulge) );
                // Reset so that a vertex without its own width or bulge pair gets 0 instead of the
                // previous vertex's value.
                xv=yv=0;width1=width2=bulge=0;
              }
              vindex++;
              xv = new Double((String) pair[1]).doubleValue();
              break;
            case 20:
              yv = new Double((String) pair[1]).doubleValue();
              break;
            case 40:
              width1 = new Double((String) pair[1]).doubleValue();
              hasWidth |= width1>0;
              break;
            case 41:
              width2 = new Double((String) pair[1]).doubleValue();
              hasWidth |= width2>0;
              break;
            case 42:
              bulge = new Double((String) pair[1]).doubleValue();
              break;
          }
          // This runs after every pair, including the code 10 that just zeroed the widths. With a
          // constant width of 0.5, each vertex therefore ends with both widths at 0.5.
          if(l_constWidth>0)
            width2 = width1 =l_constWidth;
        }
        hasWidth|=l_constWidth>0;
        // Stores the last vertex, since no following code 10 flushes it.
        Point3d pTemp = new Point3d( xv, yv, 0 );
        l_verts.add( vindex, new PolyVertex2D(pTemp.x, pTemp.y, width1,
          width2, bulge) );

        initLwPolyline( l_verts, l_flags, l_constWidth, l_eleva, l_thick, l_extr );
    }

    private void initLwPolyline( ArrayList pverts,
                                 int pflags,
                                 double pconstantWidth,
                                 double pelevation,
                                 double pthickness,
                                 Point3d pextrusion ) {

        m_thickness = pthickness;
        m_vertices = pverts;
        m_extrusion = pextrusion;
        m_flags = pflags;
        m_constantWidth = pconstantWidth;
        m_elevation = pelevation;
    }

    boolean isClosed() {
        // Bit 1 of code 70 marks the polyline closed; for example, flags 129 gives closed.
        if( (m_flags & FLAG_CLOSED) != 0 ) {
            return true;
        }
        return false;
    }
    boolean needClose() {
        // An extra closing segment is needed only when the polyline is closed and
        // PolylineUtil.compare finds the first and last vertices different.
        if( ((m_flags & FLAG_CLOSED) != 0) &&
            (PolylineUtil.compare(m_vertices.get(0),m_vertices.get(m_vertices.size()-1))!=0))
          return true;
        return false;
    }


    int getVertexCount() {
        return m_vertices.size();
    }

  @Override
  public boolean vectorize3D(GeometryContainer gc, Matrix  ptransform, DXFObjects DXFObj) {
    Point3d vertarray[]=null;
    try{
    // Fewer than two vertices give no segment, so nothing is drawn. Any exception below is printed
    // to standard error and also yields false.
    if(getVertexCount() < 2) return false;
    if(dxfDoc.getLayer(m_layer).isLayerOn()==false)return false;
    
    double grads = 5;
    Vectorization vec = new Vectorization();
    vec.setGrads(grads);
    List vlist = PolylineUtil.vectorize(vec,m_vertices,
                                        needClose(),hasWidth);
   
    if(!hasWidth)
      vertarray=new Point3d[vlist.size()];
    Iterator it = vlist.iterator();
    int i=0;
    while(it.hasNext()){
        Vertex nv = (Vertex)it.next();
        // The return value is ignored; the vertex's own coord is what gets stored and passed on.
        ptransform.multPoint3D_Static(nv.coord);
        if(!hasWidth)
          vertarray[i++] = nv.coord;
    }
    DxfLineType linetype=getLineType();
    if(hasWidth){
      // The width variant receives the whole vertex list and isClosed. The plain variant receives
      // only the array of transformed coordinates, which is built only when there is no width.
      LinestripComplex linestrip = new LinestripComplex(vlist,isClosed(),getColoring(DXFObj), DXFObj);
      linestrip.setLineType(linetype,dxfDoc.getGlobalLinetypeScale()*m_linetypeScale);
      linestrip.addGeometry(gc);
    }else{
      LinestripSimple linestrip = new LinestripSimple(vertarray,getColoring(DXFObj), DXFObj);
      linestrip.setLineType(linetype,dxfDoc.getGlobalLinetypeScale()*m_linetypeScale);
      linestrip.addGeometry(gc);
    }
    return true;
    }catch(Exception ex){ex.printStackTrace(System.err);}
    return false;
  }
}
