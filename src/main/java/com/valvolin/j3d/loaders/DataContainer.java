/*
 * Wraps one DataCache entry: an identifier plus one payload, a branch group, texture, shape or
 * byte array, chosen by the constructor used, with the other payloads left null. The setters let
 * DataCache put clones in place or clear references without rebuilding the entry.
 */
package com.valvolin.j3d.loaders;

import com.valvolin.j3d.XBranchGroup;

import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;

class DataContainer
{
  private Texture MyTex;
  private Shape3D MyShape;
  private XBranchGroup Branch;
  /**
   * Shared scratch branch used by DataCache.removeData, which replaces it with a new one whenever
   * it has become live or compiled.
   */
  static XBranchGroup EmptyBranch = new XBranchGroup();
  private String Ident;
  private byte[] buffer;

  DataContainer(final XBranchGroup Branch, final String Ident)
  {
    this.Branch = Branch;
    this.Ident  = Ident;
  }

  DataContainer(final Texture MyTex, final String Ident)
  {
    this.MyTex = MyTex;
    this.Ident = Ident;
  }

  DataContainer(final Shape3D MyShape, final String Ident)
  {
    this.MyShape = MyShape;
    this.Ident   = Ident;
  }

  DataContainer(final byte[] buffer, final String Ident)
  {
    this.buffer = buffer;
    this.Ident  = Ident;
  }

  String getIdentifier()
  {
    return Ident;
  }

  Texture getTexture()             { return MyTex; }
  XBranchGroup getBranchGroup()    { return Branch; }
  Shape3D getShape()               { return MyShape; }
  byte[] getData()                 { return buffer; }

  void setBranchGroup(final XBranchGroup Branch) { this.Branch = Branch; }
  void setShape(final Shape3D MyShape)           { this.MyShape = MyShape; }
  void setTexture(final Texture MyTex)           { this.MyTex = MyTex; }
  void setData(final byte[] buffer)              { this.buffer = buffer; }
}
