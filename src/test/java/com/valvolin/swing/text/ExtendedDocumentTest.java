/*
 * Checks that ExtendedDocument refuses inserts past its maximum length and, when copying another
 * document, keeps only the first characters up to that length.
 */
package com.valvolin.swing.text;

import static org.junit.Assert.assertEquals;

import javax.swing.text.PlainDocument;

import org.junit.Test;

public class ExtendedDocumentTest {

	@Test
	public void refusesTextPastMaximum() throws Exception {
		ExtendedDocument doc = new ExtendedDocument(5);
		doc.insertString(0, "abc", null);
		// "def" would make 6 characters, over 5, so the whole insert is refused, not cut.
		doc.insertString(3, "def", null);
		assertEquals("abc", doc.getText(0, doc.getLength()));
		doc.insertString(0, "de", null);
		assertEquals("deabc", doc.getText(0, doc.getLength()));

		PlainDocument longer = new PlainDocument();
		longer.insertString(0, "0123456789", null);
		ExtendedDocument copy = new ExtendedDocument(longer, 4);
		// Only the first 4 of the 10 characters are copied.
		assertEquals("0123", copy.getText(0, copy.getLength()));
	}
}
