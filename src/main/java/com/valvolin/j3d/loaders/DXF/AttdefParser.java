/*
 * Wraps a record's pairs and type in a new DxfE_Attdef bound to pdoc.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

class AttdefParser implements EParser{
	
	public DxfEntity Parse(DxfDocument pdoc, PairContainer pc, String entityType, DXFObjects DXFObj){
		return new DxfE_Attdef(pdoc, pc, entityType);
	}
}
