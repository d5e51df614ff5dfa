/*
 * Holds the DXF group codes as shared Integer constants. Codes parsed from the file are separate
 * Integer objects, so they are matched with equals, as PairContainer.getValue and DxfReader do,
 * never with ==. Callers pass these constants to PairContainer to pick values from a record.
 */
package com.valvolin.j3d.loaders.DXF;

/**
 * DXF group codes. They are Integer objects, so pair codes are matched with equals.
 */
final class Dxf {
  static final Integer CODE1 = new Integer(1);
  /**
   * DxfReader reads this code for the section name after SECTION, the table name after TABLE, and
   * the name passed to BlockStarted.
   */
  static final Integer CODE2 = new Integer(2);
  static final Integer CODE3 = new Integer(3);
  static final Integer CODE5 = new Integer(5);
  static final Integer CODE6 = new Integer(6);
  static final Integer CODE7 = new Integer(7);
  static final Integer CODE8 = new Integer(8);
  static final Integer CODE9 = new Integer(9);
  /**
   * DxfBlock reads this code together with CODE20 and CODE30 as the x, y and z of a block's base
   * point, with "0" as the default for each.
   */
  static final Integer CODE10 = new Integer(10);
  static final Integer CODE11 = new Integer(11);
  static final Integer CODE12 = new Integer(12);
  static final Integer CODE13 = new Integer(13);
  static final Integer CODE20 = new Integer(20);
  static final Integer CODE21 = new Integer(21);
  static final Integer CODE22 = new Integer(22);
  static final Integer CODE23 = new Integer(23);
  static final Integer CODE30 = new Integer(30);
  static final Integer CODE31 = new Integer(31);
  static final Integer CODE32 = new Integer(32);
  static final Integer CODE33 = new Integer(33);
  static final Integer CODE38 = new Integer(38);
  static final Integer CODE39 = new Integer(39);
  static final Integer CODE40 = new Integer(40);
  static final Integer CODE41 = new Integer(41);
  static final Integer CODE42 = new Integer(42);
  static final Integer CODE43 = new Integer(43);
  static final Integer CODE44 = new Integer(44);
  static final Integer CODE45 = new Integer(45);
  static final Integer CODE48 = new Integer(48);
  static final Integer CODE50 = new Integer(50);
  static final Integer CODE51 = new Integer(51);
  static final Integer CODE53 = new Integer(53);
  static final Integer CODE60 = new Integer(60);
  static final Integer CODE62 = new Integer(62);
  static final Integer CODE67 = new Integer(67);
  static final Integer CODE70 = new Integer(70);
  static final Integer CODE71 = new Integer(71);
  static final Integer CODE72 = new Integer(72);
  static final Integer CODE73 = new Integer(73);
  static final Integer CODE74 = new Integer(74);
  static final Integer CODE75 = new Integer(75);
  static final Integer CODE90 = new Integer(90);
  static final Integer CODE210 = new Integer(210);
  static final Integer CODE220 = new Integer(220);
  static final Integer CODE230 = new Integer(230);
  static final Integer CODE330 = new Integer(330);
}
