package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

//Child entity parser
class VertexParser implements EParser
{
	@Override
	public DxfEntity Parse(DxfDocument pdoc,PairContainer pc, String entityType, DXFObjects DXFObj)
	{
		// Code 71 absent or 0 gives a plain vertex, and any other value gives a face definition.
		int test = new Integer(pc.getValue(Dxf.CODE71,"0")).intValue();		
		DxfEntity newent;
		if (test == 0)
			newent = new DxfE_Vertex(pdoc, pc, entityType);
		else
			newent = new DxfE_FaceDef(pdoc, pc, entityType);
		
		String handle = newent.getParentHandle();
		if (handle != null) {
			//Entity belongs to the parent entity with this handle
			DxfEntityContainer vxc = (DxfEntityContainer)pdoc.getEntityByRef(handle);
			vxc.addEntity(newent, DXFObj);
		} else {
			//No parent handle: attach to the last added entity
			DxfEntityContainer vxc = (DxfEntityContainer)pdoc.getLastAddedEntity();
			vxc.addEntity(newent, DXFObj);			
		}

		// The entity is already attached to its container, so null tells the caller there is
		// nothing to add.
		return null;
	}
}
