package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.media.j3d.Appearance;
import javax.media.j3d.LineArray;
import javax.vecmath.Point3d;

/**
 * Polygon mesh 3D object, drawn as a set of lines
 * along the M and N directions of the vertex matrix.
 */
class DxfE_Polygon3D extends DxfE_Polyline {

	
	// flags
	final static int FLAG_MCLOSED = 1; 
	/**
	 * Bit 1 closes each column along M and bit 32 closes each row along N. Both are read from
	 * m_polyFlags.
	 */
	final static int FLAG_NCLOSED = 32; 

    /** 
     * Indicate how many vertices compose the M side.
     */
	int m_MCount;
    /** 
     * Indicate how many vertices compose the N side.
     */
	int m_NCount;
	

	/**
	 * Constructor. 
	 * @param pdoc Document that contains this entity object.
	 * @param pc List of pairs (partition) for this entity.
	 * @param entityType Type of Dxf entity.
	 */
	DxfE_Polygon3D(DxfDocument pdoc, PairContainer pc, String entityType) {
		super(pdoc, pc, entityType);

		// define the vertex matrix 
		m_MCount = new Integer(pc.getValue(Dxf.CODE71)).intValue();
		m_NCount = new Integer(pc.getValue(Dxf.CODE72)).intValue();

	}
	

	/**
	 * Adds the geometry and shape information into the associated container.
	 * 
	 * @param gc Container to fill with geometry and shape information.
	 * @param ptransform Transformation accumulated by nested components of this object.
	 */
	@Override
	public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj){

		if(!dxfDoc.getLayer(m_layer).isLayerOn())	
			return false;

		// line counts for the M and N sides
		int mc = (m_MCount - 1) * m_NCount;
		int nc = (m_NCount - 1) * m_MCount;
		if((m_polyFlags & FLAG_NCLOSED) != 0) nc += m_MCount;
		if((m_polyFlags & FLAG_MCLOSED) != 0) mc += m_NCount;

		// The coordinates are used by reference, so newPoints must hold exactly two vertices per
		// line, three doubles each.
		LineArray	lines = new LineArray((mc + nc) * 2, LineArray.COORDINATES | LineArray.BY_REFERENCE);
		// build a set of lines
		double[] newPoints = new double[(mc + nc)*2*3];
		int ofst;
		int vix = 0;

		// M side
		ofst = 0;
		for(int n=0; n<m_NCount; n++){
			int m;
			for(m=0; m<m_MCount-1; m++){
				DxfE_Vertex vert1 = (DxfE_Vertex)vertices.get(m_NCount *  m    + n);
				DxfE_Vertex vert2 = (DxfE_Vertex)vertices.get(m_NCount * (m+1) + n);
				Point3d vp1 = ptransform.multPoint3D(vert1.getPoint());
				Point3d vp2 = ptransform.multPoint3D(vert2.getPoint());
					
				newPoints[vix*3  ] = vp1.x;
				newPoints[vix*3+1] = vp1.y;
				newPoints[vix*3+2] = vp1.z;
				vix++;
				newPoints[vix*3  ] = vp2.x;
				newPoints[vix*3+1] = vp2.y;
				newPoints[vix*3+2] = vp2.z;
				vix++;
			}
			
			// closing line from the last row back to the first
			if((m_polyFlags & FLAG_MCLOSED) != 0){
				// After the inner loop m equals m_MCount - 1, the last row. That row is joined to
				// row 0 of the same column.
				DxfE_Vertex vert1 = (DxfE_Vertex)vertices.get(m_NCount *  m    + n);
				DxfE_Vertex vert2 = (DxfE_Vertex)vertices.get(n);
				Point3d vp1 = ptransform.multPoint3D(vert1.getPoint());
				Point3d vp2 = ptransform.multPoint3D(vert2.getPoint());
					
				newPoints[vix*3  ] = vp1.x;
				newPoints[vix*3+1] = vp1.y;
				newPoints[vix*3+2] = vp1.z;
				vix++;
				newPoints[vix*3  ] = vp2.x;
				newPoints[vix*3+1] = vp2.y;
				newPoints[vix*3+2] = vp2.z;
				vix++;
			}
		}

		// N side
		for(int m=0; m<m_MCount; m++){
			int n;
			for(n=0; n<m_NCount-1; n++){
				DxfE_Vertex vert1 = (DxfE_Vertex)vertices.get(ofst+n);
				DxfE_Vertex vert2 = (DxfE_Vertex)vertices.get(ofst+n+1);
				Point3d vp1 = ptransform.multPoint3D(vert1.getPoint());
				Point3d vp2 = ptransform.multPoint3D(vert2.getPoint());
					
				newPoints[vix*3  ] = vp1.x;
				newPoints[vix*3+1] = vp1.y;
				newPoints[vix*3+2] = vp1.z;
				vix++;
				newPoints[vix*3  ] = vp2.x;
				newPoints[vix*3+1] = vp2.y;
				newPoints[vix*3+2] = vp2.z;
				vix++;
			}
			
			// closing line from the last column back to the first
			if((m_polyFlags & FLAG_NCLOSED) != 0){
				// After the inner loop n equals m_NCount - 1, the last vertex of the row. It is
				// joined to the row's first vertex.
				DxfE_Vertex vert1 = (DxfE_Vertex)vertices.get(ofst + n);
				DxfE_Vertex vert2 = (DxfE_Vertex)vertices.get(ofst);
				Point3d vp1 = ptransform.multPoint3D(vert1.getPoint());
				Point3d vp2 = ptransform.multPoint3D(vert2.getPoint());
					
				newPoints[vix*3  ] = vp1.x;
				newPoints[vix*3+1] = vp1.y;
				newPoints[vix*3+2] = vp1.z;
				vix++;
				newPoints[vix*3  ] = vp2.x;
				newPoints[vix*3+1] = vp2.y;
				newPoints[vix*3+2] = vp2.z;
				vix++;
			}
			
			ofst += m_NCount;
		}
		
		lines.setCoordRefDouble(newPoints);
		Appearance appear = DXFObj.createAppearance(0);
		float [] rgb = getColor().getRGBColorComponents(null);
		// This relies on the appearance carrying ColoringAttributes. Lines get a flat colour, not
		// a material.
		appear.getColoringAttributes().setColor(rgb[0],rgb[1],rgb[2]);

		gc.addShape3D(lines, appear);

		return true;
	}

}
