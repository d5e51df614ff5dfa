/*
 * Parser that wraps one ellipse entity's pairs in a new DxfE_Ellipse bound to the document.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

class EllipseParser implements EParser{
	
	public DxfEntity Parse(DxfDocument pdoc, PairContainer pc, String entityType, DXFObjects DXFObj){
		return new DxfE_Ellipse(pdoc, pc, entityType);
	}
}
