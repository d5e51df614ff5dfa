package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

/*
 Класс, осуществляющий непрямую обработку DXF-сущности POLYLINE. По флагам
 группы 70 выбирается конкретный вид сущности: трехмерная полигональная
 сеть, многогранная сеть или обычная полилиния.*/
class PolylineParser implements EParser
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
		// A missing group 70 defaults to 0, an ordinary polyline. 0x10 is tested before 0x40, so a
		// value with both flags yields a polygon mesh. A non-numeric value throws
		// NumberFormatException.
		final int flags = new Integer(pc.getValue(Dxf.CODE70, "0"));
		final DxfEntity newent;
		if ((flags & DxfE_Polyline.FLAG_3DPOLYGON) != 0)
		{
			newent = new DxfE_Polygon3D(pdoc, pc, entityType);
		}
		else if ((flags & DxfE_Polyline.FLAG_3DPOLYFACE) != 0)
		{
			newent = new DxfE_Polyface3D(pdoc, pc, entityType);
		}
		else
		{
			newent = new DxfE_Polyline(pdoc, pc, entityType);
		}

		return newent;
	}
}
