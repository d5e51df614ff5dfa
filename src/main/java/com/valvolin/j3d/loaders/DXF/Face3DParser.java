package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

import javax.vecmath.Point3d;

class Face3DParser implements EParser{
	
	/**
	 * Highest Z seen by this parser instance. faceDirection changes only on a strictly higher Z,
	 * so on a tie the earlier face stays.
	 */
	double maxz = -Double.MAX_VALUE;
	
	public DxfEntity Parse(DxfDocument pdoc, PairContainer pc, String entityType, DXFObjects DXFObj){
		
		// создаем 3dFace:
		DxfE_Face3D newent = new DxfE_Face3D(pdoc, pc, entityType);
		// добавляем 3dFace в список 3dFace документа:
		pdoc.faces3D.add(newent);
		// считаем треугольники и четырехугольники:
		if(newent.getPolygonType() == DxfE_Face3D.TRIANGLE){
			// A polygon type of 1 counts as a triangle; every other value counts as a quad.
			pdoc.faces3D.triangles++;
		}else{		
			pdoc.faces3D.quads++;
		}
		// учитываем только грани, не вырожденные по X и по Y:
		if((newent.m_points[0].x != newent.m_points[1].x || newent.m_points[1].x != newent.m_points[2].x) && 
			(newent.m_points[0].y != newent.m_points[1].y || newent.m_points[1].y != newent.m_points[2].y)){
			// теперь посмотрим, содержит ли оно любое Z - значение, которое превалирует над ранее найденными:
			for(int i = 0; i < 4; i++){
				// All four points are read, so m_points needs at least four entries even for a
				// triangle.
				Point3d ptemp = newent.m_points[i];
				if(ptemp.z > maxz){
					maxz = ptemp.z;
					pdoc.faces3D.faceDirection = newent;
				}
			}
		}
		return newent;
	}
}
