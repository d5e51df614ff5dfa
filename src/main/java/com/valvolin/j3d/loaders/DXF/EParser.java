/*
 * Contract for turning one entity's group-code pairs into a document entity.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

interface EParser{

	DxfEntity Parse(DxfDocument pdoc, PairContainer pc, String entityType, DXFObjects DXFObj);
}
