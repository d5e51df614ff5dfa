/*
 * Holds one named material with texture name, colors, transparency, shininess and an illumination
 * model number; colors start at zero and the fields are set directly.
 */
package com.valvolin.j3d.loaders;

import javax.vecmath.Color3f;

//========================================================
// Obj specific material descriptions and container
//========================================================

class ObjMtl
{
  String  Name;
  String  Texture      = null;
  Color3f Diffuse      = new Color3f();
  Color3f Ambient      = new Color3f();
  Color3f Specular     = new Color3f();
  float   Transparency = 1.0F;
  float   Shininess    = 1.0F;
  int     IllumModel   = 1;

  ObjMtl(String Name) { this.Name = Name; }
}
