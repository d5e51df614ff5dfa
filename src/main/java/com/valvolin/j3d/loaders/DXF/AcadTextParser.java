package com.valvolin.j3d.loaders.DXF;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an (M)TEXT string into tokens <code>Object[]{kind, payload}</code>: DATA with plain text,
 * METADATA with a format command (its letter and argument, without backslash and ';'), and
 * LEVEL_UP / LEVEL_DOWN for '{' and '}'. The kinds are compared by reference.
 */
final class AcadTextParser {
  static final String DATA = "DATA";
  static final String METADATA = "METADATA";
  static final String LEVEL_UP = "LEVEL_UP";
  static final String LEVEL_DOWN = "LEVEL_DOWN";
  /**
   * Commands whose argument runs up to a ';'. The others are a single letter.
   */
  private static final String ARG_COMMANDS = "ACcFfHQTWSp";

  private String text;
  private List parsed = new ArrayList();
  private StringBuffer data = new StringBuffer();

  AcadTextParser(String ptext) {
    text = ptext;
  }

  void parse() {
    int len = text.length();
    for (int i = 0; i < len; i++) {
      char c = text.charAt(i);
      if (c == '{') {
        add(LEVEL_UP, null);
      }
      else if (c == '}') {
        add(LEVEL_DOWN, null);
      }
      else if (c != '\\' || i + 1 == len) {
        data.append(c);
      }
      else {
        char cmd = text.charAt(++i);
        if (cmd == '\\' || cmd == '{' || cmd == '}') {
          data.append(cmd);
        }
        else if (cmd == '~') {
          data.append(' ');
        }
        else if (ARG_COMMANDS.indexOf(cmd) >= 0) {
          int end = text.indexOf(';', i);
          if (end < 0) end = len;
          add(METADATA, text.substring(i, end));
          i = end;
        }
        else {
          add(METADATA, String.valueOf(cmd));
        }
      }
    }
    flush();
  }

  List getParsedList() {
    return parsed;
  }

  private void add(String kind, String payload) {
    flush();
    parsed.add(new Object[] {kind, payload});
  }

  /**
   * Emits the collected plain text as one DATA token, if there is any.
   */
  private void flush() {
    if (data.length() > 0) {
      parsed.add(new Object[] {DATA, data.toString()});
      data.setLength(0);
    }
  }
}
