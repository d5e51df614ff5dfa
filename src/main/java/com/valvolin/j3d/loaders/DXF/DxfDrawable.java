/*
 * Contract for entities that add matrix-transformed geometry to a container.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

interface DxfDrawable
{
    boolean vectorize3D(GeometryContainer gc,Matrix m,DXFObjects DXFObj);
}
