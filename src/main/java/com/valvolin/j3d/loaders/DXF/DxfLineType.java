/*
 * Holds a linetype's dash pattern and lays it out along a route. design resets the pattern state
 * through patternInit, then repeatedly takes the next element from patternGet and spreads it over
 * the route's sections. Positive elements become lines, negative ones spaces and zero ones points.
 * The pattern state fields are shared between these calls, so patternInit must run before
 * patternGet.
 */
package com.valvolin.j3d.loaders.DXF;

final class DxfLineType {
  public static final int POINT = 0;
  public static final int LINE = 1;
  public static final int SPACE = 2;

  String name;
  String desc;
  double[] pattern;
  double patternLength;
  int numItems;
  int flags;
  int complexFlags;

  int patternIndex;
  // Variables for scaling and distance
  double lScale;
  double totalLength;
  double distance;
  boolean prolong;
  double offset;
  double X;
  double S;

  protected DxfLineType() {

  }

  DxfLineType(String pName, int pFlags, int pComplexFlags, String pDesc,
      int pNumItems, double[] pPattern, double pPatternLength) {
    name = pName;
    flags = pFlags;
    complexFlags = pComplexFlags;
    desc = pDesc;
    numItems = pNumItems;
    pattern = pPattern;
    patternLength = pPatternLength;
  }

  boolean isContinuous() {
    if (numItems == 0)
      return true;
    else
      return false;
  }

  void design(GeometrySource source, double scale) {
    int operation;
    source.start();
    double routelen = source.getRouteLength();
    patternInit(scale, routelen);
    while (!source.endOfRoute()) {
      double distancia = patternGet();
      if (distancia < 0) {
        operation = SPACE;
        distancia = Math.abs(distancia);
      }
      else if (distancia == 0)
        operation = POINT;
      else
        operation = LINE;
      // Spread the pattern element over as many route sections as needed
      double restante = distancia;
      do {
        double seclen = source.getSectionLength();
        if (restante >= seclen) {
          source.operateSection(operation, seclen);
          restante -= seclen;
        }
        else {
          source.operateSection(operation, restante);
          restante = 0;
        }
      } while (restante > 0 && !source.endOfRoute());
    }
  }

  void patternInit(double plScale, double ptotalLength) {
    patternIndex = 0;
    lScale = plScale;
    totalLength = ptotalLength;
    offset = 0;
    prolong = false;
    distance = 0;
    // X is what remains after whole scaled repeats. For example, route 8.2, pattern length 1 and
    // scale 2 give X 0.2; a first element of 0.5 gives S 1, so offset is 0.3 and the first dash
    // shrinks to 0.7.
    X = totalLength % (patternLength * lScale);
    // Needs at least one pattern element; a first element that is a space or a point skips both
    // end adjustments.
    S = pattern[0] * lScale;
    if (S <= 0)
      return;
    // When the leftover exceeds one first element, the final stretch of length X is drawn as a
    // single element.
    if (X > S)
      prolong = true;
    if (X < (S / 2))
      offset = (S / 2) - X;
  }

  /**
   * Order matters: the end-of-route prolongation is checked first, and the shortened first element
   * is used only while distance, the route covered so far, is still 0.
   */
  private double patternGet() {
    double val;
    if (prolong)
      if ( (totalLength - distance) <= X) {
        distance = totalLength;
        return X;
      }
    if ( (offset > 0) && (distance == 0)) {
      distance = S - offset;
      patternIndex = (patternIndex + 1) % numItems;
      return distance;
    }
    val = pattern[patternIndex] * lScale;
    distance += Math.abs(val);
    patternIndex = (patternIndex + 1) % numItems;
    return val;
  }
}
