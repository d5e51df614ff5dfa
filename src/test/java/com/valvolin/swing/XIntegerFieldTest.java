/*
 * Checks that XIntegerField keeps only digits and minus signs from inserted text and clamps to its
 * bounds, 0..100 here, when built and on focus loss.
 */
package com.valvolin.swing;

import static org.junit.Assert.assertEquals;

import java.awt.event.FocusEvent;

import org.junit.Test;

public class XIntegerFieldTest {

	@Test
	public void keepsDigitsAndMinus() {
		XIntegerField field = new XIntegerField(7, 0, 100);
		field.clearValue();
		// Only '4' and '2' stay, giving 42.
		field.replaceSelection("4a2 !");
		assertEquals(42, field.getValue());
		field.clearValue();
		// -5 is below the minimum but is read unclamped until focus is lost.
		field.replaceSelection("x-5");
		assertEquals(-5, field.getValue());
	}

	@Test
	public void clampsToMinAndMax() {
		assertEquals(100, new XIntegerField(500, 0, 100).getValue());

		XIntegerField field = new XIntegerField(50, 0, 100);
		field.setValue(250);
		field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		assertEquals(100, field.getValue());
		field.setValue(-8);
		field.processFocusEvent(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		assertEquals(0, field.getValue());
	}
}
