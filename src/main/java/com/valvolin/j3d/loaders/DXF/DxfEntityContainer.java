/*
 * Receiver for parsed entities, called once per entity with the import context.
 */
package com.valvolin.j3d.loaders.DXF;

import com.valvolin.j3d.loaders.DXFObjects;

interface DxfEntityContainer {
  abstract void addEntity(DxfEntity newent, DXFObjects DXFObj);
}
