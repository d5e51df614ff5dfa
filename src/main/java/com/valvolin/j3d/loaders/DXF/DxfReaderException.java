/*
 * Checked exception, with an optional message, for failures while reading.
 */
package com.valvolin.j3d.loaders.DXF;

public class DxfReaderException
    extends Exception {
  public DxfReaderException() {
  }

  public DxfReaderException(String message) {
    super(message);
  }
}
