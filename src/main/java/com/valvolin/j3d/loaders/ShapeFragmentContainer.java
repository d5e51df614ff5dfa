/*
 * Carries one polygon fragment in package-visible fields: vertex and texture coordinate arrays,
 * triangle and quad index arrays for positions and for UVs, their counts, a chunk number and a
 * material index. The constructor keeps each array reference as given, without copying.
 */
package com.valvolin.j3d.loaders;

import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;

//========================================================
// Polygon container
//========================================================

class ShapeFragmentContainer
{
  int ChunkID;
  int matIndex;

  /**
   * The counts are stored apart from the arrays, and the constructor does not check them against
   * the array lengths.
   */
  int TriNum;
  int QuadNum;

  int TriUVNum;
  int QuadUVNum;

  Point3f[]    Vertices;
  TexCoord2f[] UVCoords;

  int[] TriUVIndices;
  int[] QuadUVIndices;

  int[] QuadIndices;
  int[] TriIndices;

  ShapeFragmentContainer(final int ChunkID, final int matIndex, final int TriNum, final int QuadNum,
                         final int TriUVNum, final int QuadUVNum,
                         final Point3f[] Vertices, final TexCoord2f[] UVCoords,
                         final int[] TriIndices, final int[] QuadIndices,
                         final int[] TriUVIndices, final int[] QuadUVIndices)
  {
    this.ChunkID = ChunkID;

    this.matIndex = matIndex;

    this.TriNum = TriNum;
    this.QuadNum = QuadNum;
    this.TriUVNum = TriUVNum;
    this.QuadUVNum = QuadUVNum;

    this.Vertices = Vertices;
    this.UVCoords = UVCoords;

    this.QuadUVIndices = QuadUVIndices;
    this.TriUVIndices  = TriUVIndices;

    this.QuadIndices = QuadIndices;
    this.TriIndices  = TriIndices;
  }
}
