package com.valvolin.j3d.loaders.DXF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The group code/value pairs of one DXF record, in file order. Each pair is an
 * <code>Object[]{Integer code, String value}</code>; values are kept trimmed.
 */
class PairContainer {
  private List pairs;

  PairContainer() {
    pairs = new ArrayList();
  }

  private PairContainer(List ppairs) {
    pairs = ppairs;
  }

  void add(Integer code, String value) {
    pairs.add(new Object[] {code, value.trim()});
  }

  /**
   * The value of the first pair with this code, or null when there is none.
   */
  String getValue(Integer code) {
    return getValue(code, null);
  }

  String getValue(Integer code, String def) {
    for (Iterator it = pairs.iterator(); it.hasNext(); ) {
      Object[] pair = (Object[]) it.next();
      if (pair[0].equals(code)) return (String) pair[1];
    }
    return def;
  }

  /**
   * The pairs after (100, marker) up to the next code 100 pair, or null when the marker is absent
   * (R12 files have no subclass markers).
   */
  PairContainer getSubclassPairs(String marker) {
    Integer CODE100 = new Integer(100);
    for (int i = 0; i < pairs.size(); i++) {
      Object[] pair = (Object[]) pairs.get(i);
      if (pair[0].equals(CODE100) && marker.equals(pair[1])) {
        int end = i + 1;
        while (end < pairs.size() && !((Object[]) pairs.get(end))[0].equals(CODE100)) end++;
        return new PairContainer(pairs.subList(i + 1, end));
      }
    }
    return null;
  }

  Iterator iterator() {
    return pairs.iterator();
  }

  /**
   * Iterates over the pairs from the first pair with this code on (empty when there is none).
   */
  Iterator iterator(Integer code) {
    int i = 0;
    while (i < pairs.size() && !((Object[]) pairs.get(i))[0].equals(code)) i++;
    return pairs.subList(i, pairs.size()).iterator();
  }

  /**
   * Iterates over the values of every pair with this code, in order.
   */
  Iterator iteratorForValue(Integer code) {
    List values = new ArrayList();
    for (Iterator it = pairs.iterator(); it.hasNext(); ) {
      Object[] pair = (Object[]) it.next();
      if (pair[0].equals(code)) values.add(pair[1]);
    }
    return values.iterator();
  }
}
