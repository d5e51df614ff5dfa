package com.valvolin.j3d.loaders.DXF;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.valvolin.j3d.loaders.DXFObjects;

import java.util.ArrayList;
import java.util.Iterator;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

class DxfE_Polyface3D extends DxfE_Polyline {
	
    /**
     * These are face definitions in the order they were added. Their vertices are 1-based indices
     * into the inherited vertex list.
     */
    ArrayList faces = new ArrayList(50); 
    int triangleCount;
    int quadCount;

    Color3f black = new Color3f(0.0f, 0.0f, 0.0f);
    Color3f white = new Color3f(1.0f, 1.0f, 1.0f);

    DxfE_Polyface3D(DxfDocument pdoc, PairContainer pc, String entityType) {
		super(pdoc, pc, entityType);
	}
	

	@Override
	public void addEntity(DxfEntity pentity, DXFObjects DXFObj){
		// Face definitions are collected here. Any other entity, such as a vertex, goes to the
		// polyline.
		if(pentity instanceof DxfE_FaceDef){
			faces.add(pentity);
			DxfE_FaceDef face = (DxfE_FaceDef)pentity;
			
			// Every face type other than TRIANGLE is counted as a quad.
			if(face.getFaceType() == DxfE_FaceDef.TRIANGLE)
				triangleCount++;
			else
				quadCount++;
		}
		else
			super.addEntity(pentity, DXFObj);
	}
	

	/**
	 * Adds the geometry and shape information into the associated container.
	 * 
	 * @param gc Container to fill with geometry and shape information.
	 * @param ptransform Transformation accumulated by nested components of this object.
	 */
	@Override
	public boolean vectorize3D(GeometryContainer gc, Matrix ptransform, DXFObjects DXFObj){

		// A layer that is off adds no geometry and returns false.
		if(!dxfDoc.getLayer(m_layer).isLayerOn())	
			return false;

		Point3f tempCoordinate1 = new Point3f(0.0f, 0.0f, 0.0f);
		Point3f tempCoordinate2 = new Point3f(0.0f, 0.0f, 0.0f);
		Vector3f tempVector1    = new Vector3f(0.0f, 0.0f, 0.0f);
		Vector3f tempVector2    = new Vector3f(0.0f, 0.0f, 0.0f);
		Vector3f normal         = new Vector3f(0.0f, 0.0f, 0.0f);

		GeometryArray geom = null;
		GeometryInfo geoInfo = null;
		Point3d[] vpoints;
		// any triangle makes the whole mesh a triangle array, each quad split into two triangles
		if(triangleCount > 0){
			// There are three slots per triangle and six per quad.
			vpoints = new Point3d[(triangleCount + 2 * quadCount) * 3];
			geoInfo = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
		}
		else{
			vpoints = new Point3d[faces.size() * 4];
			geoInfo = new GeometryInfo(GeometryInfo.QUAD_ARRAY);
		}

		Vector3f[] vnormals = new Vector3f[vpoints.length];
		Iterator it;
		int tiv=0, qiv=0;
		int tin=0, qin=0;
		it = faces.iterator();
		while(it.hasNext()){
			DxfE_FaceDef face = (DxfE_FaceDef)it.next();
			if(triangleCount > 0){
				// face vertex indices are 1-based
				DxfE_Vertex v1 = (DxfE_Vertex)vertices.get(face.m_iv[0]-1);
				DxfE_Vertex v2 = (DxfE_Vertex)vertices.get(face.m_iv[1]-1);
				DxfE_Vertex v3 = (DxfE_Vertex)vertices.get(face.m_iv[2]-1);
				Point3d vp1 = ptransform.multPoint3D(v1.getPoint());
				Point3d vp2 = ptransform.multPoint3D(v2.getPoint());
				Point3d vp3 = ptransform.multPoint3D(v3.getPoint());
								
				// add triangle
				vpoints[tiv++] = vp1;
				vpoints[tiv++] = vp2;
				vpoints[tiv++] = vp3;
				
				 // Add first index to coords set
		        tempCoordinate1.set(vp1);

		        // Calculate one direction vector for vnormals
		        tempCoordinate2.set(vp3);
		        tempVector1.sub(tempCoordinate2, tempCoordinate1);

		        // Calculate direction vector to a different vertex
		        tempCoordinate2.set(vp2);
		        tempVector2.sub(tempCoordinate2, tempCoordinate1);

		        // Get vnormals from their cross product
		        normal.cross(tempVector2,tempVector1);

		        // Remember to normalize!
		        normal.normalize();
		        
		        // add vnormals
		        vnormals[tin++] = normal;
		        vnormals[tin++] = normal;
		        vnormals[tin++] = normal;
		        if(face.m_iv.length == 4){
		        	// second triangle of the quad: v1, v3, v4
		        	vpoints[tiv++] = vp1;
		        	vpoints[tiv++] = vp3;
		        	vpoints[tiv++] = ptransform.multPoint3D(((DxfE_Vertex)vertices.get(face.m_iv[3]-1)).getPoint());
		        	vnormals[tin++] = normal;
		        	vnormals[tin++] = normal;
		        	vnormals[tin++] = normal;
		        }
			} 
			else{
				DxfE_Vertex v1 = (DxfE_Vertex)vertices.get(face.m_iv[0]-1);
				DxfE_Vertex v2 = (DxfE_Vertex)vertices.get(face.m_iv[1]-1);
				DxfE_Vertex v3 = (DxfE_Vertex)vertices.get(face.m_iv[2]-1);
				DxfE_Vertex v4 = (DxfE_Vertex)vertices.get(face.m_iv[3]-1);
				Point3d vp1 = ptransform.multPoint3D(v1.getPoint());
				Point3d vp2 = ptransform.multPoint3D(v2.getPoint());
				Point3d vp3 = ptransform.multPoint3D(v3.getPoint());
				Point3d vp4 = ptransform.multPoint3D(v4.getPoint());
				// add quad
				vpoints[qiv++] = vp1;
				// Quads keep the stored order v1..v4. Four slots per face, so 10 faces give 40
				// points.
				vpoints[qiv++] = vp2;
				vpoints[qiv++] = vp3;
				vpoints[qiv++] = vp4;
				
				 // Add first index to coords set
		        tempCoordinate1.set(vp1);

		        // Calculate one direction vector for vnormals
		        tempCoordinate2.set(vp3);
		        tempVector1.sub(tempCoordinate2, tempCoordinate1);

		        // Calculate direction vector to a different vertex
		        tempCoordinate2.set(vp2);
		        tempVector2.sub(tempCoordinate2, tempCoordinate1);

		        // Get vnormals from their cross product
		        normal.cross(tempVector2,tempVector1);

		        // Remember to normalize!
		        normal.normalize();
		        
		        // add normals
		        vnormals[qin++] = normal;
		        vnormals[qin++] = normal;
		        vnormals[qin++] = normal;
		        vnormals[qin++] = normal;
			}
		}

		geoInfo.setCoordinates(vpoints);
		geoInfo.setNormals(vnormals);
       
        NormalGenerator ng = new NormalGenerator();
        ng.setCreaseAngle(Math.toRadians(60.0));
        // Normals are regenerated with a 60-degree crease. Faces meeting at a sharper angle keep a
        // hard edge, flatter ones are smoothed.
        ng.generateNormals(geoInfo);
		geom = geoInfo.getGeometryArray();
		
		// This relies on the appearance carrying a Material. The entity colour sets both ambient
		// and diffuse.
		Appearance appear = DXFObj.createAppearance(0);
		float [] rgb = getColor().getRGBColorComponents(null);
		Color3f objColor =new Color3f(rgb[0], rgb[1], rgb[2]);
		appear.getMaterial().setAmbientColor(objColor);
		appear.getMaterial().setDiffuseColor(objColor);

		gc.addShape3D(geom, appear);
		
		return true;
	}

}
