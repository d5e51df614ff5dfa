/*
 * Entity parser that turns a text entity's group-code pairs into a DxfE_Text; DXFObj is not used.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

//DXF text parser
class TextParser implements EParser
{
	@Override
	public DxfEntity Parse(DxfDocument pdoc,PairContainer pc, String entityType, DXFObjects DXFObj)
	{
		return new DxfE_Text(pdoc, pc, entityType);
	}
}
