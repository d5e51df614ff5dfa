package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

//Child entity parser: an ATTRIB belongs to the INSERT before it
class AttribParser implements EParser
{
	@Override
	public DxfEntity Parse(DxfDocument pdoc,PairContainer pc, String entityType, DXFObjects DXFObj)
	{
		DxfEntity newent = new DxfE_Attrib(pdoc, pc, entityType);
		
		String handle = newent.getParentHandle();
		if (handle != null) {
			//Entity belongs to the parent entity with this handle
			DxfEntityContainer insc = (DxfEntityContainer)pdoc.getEntityByRef(handle);
			insc.addEntity(newent, DXFObj);
		} else {
			//No parent handle: attach to the last added entity
			DxfEntityContainer insc = (DxfEntityContainer)pdoc.getLastAddedEntity();
			insc.addEntity(newent, DXFObj);
		}

		// The attribute is drawn through its INSERT's block, so null keeps it out of the block.
		return null;
	}
}
