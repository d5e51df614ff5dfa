/*
 * A plain text document that refuses any insertion that would push its length past maxChars.
 */
package com.valvolin.swing.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class ExtendedDocument extends PlainDocument {


  private int maxChars;

  public ExtendedDocument(int maxChars) {

      super();
      this.maxChars = maxChars;
  }

  public ExtendedDocument(Document doc, int maxChars) {

      super();

      this.maxChars = maxChars;

      try {
          String text = doc.getText(0, doc.getLength());

          // Text copied from another document is cut to its first maxChars characters, so the
          // insert below fits.
          if( text.length() > maxChars)
              text = text.substring(0, maxChars);

          insertString(0, text, null);
      }
      catch(BadLocationException e) {}
  }

  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

      if (str == null) {
          return;
      }


      // The whole string is rejected with a beep, not trimmed: with maxChars 5 and 3 characters
      // held, inserting "abc" gives 6, so nothing is added.
      if((getLength() + str.length()) > maxChars) {
          Toolkit.getDefaultToolkit().beep();
          return;
      }

      super.insertString(offs, str, a);
  }
}
