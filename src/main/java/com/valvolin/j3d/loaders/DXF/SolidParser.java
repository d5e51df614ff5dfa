package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

/*
 * Класс, осуществляющий непрямую обработку DXF-сущности, представляющей
 * сплошную заливку (SOLID).
 *          */
class SolidParser implements EParser
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvolin.j3d.loaders.DXF.EParser#Parse(com.valvolin.j3d.loaders.DXF.DxfDocument,
	 *      com.valvolin.j3d.loaders.DXF.PairContainer, java.lang.String,
	 *      com.valvolin.j3d.loaders.DXFObjects)
	 */
	@Override
	public DxfEntity Parse(DxfDocument pdoc, PairContainer pc,
			String entityType, DXFObjects DXFObj)
	{
		// As with the other parsers, the entity reads its own fields from pc. DXFObj is not used
		// here.
		return new DxfE_Solid(pdoc, pc, entityType);
	}
}
