package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

class DefaultParser implements EParser{
	
	/**
	 * Unknown and ignored entity types (SEQEND, 3DSOLID) make no entity, so they are dropped.
	 */
	public DxfEntity Parse(DxfDocument pdoc, PairContainer pc, String entityType, DXFObjects DXFObj){
		return null;
	}
}
