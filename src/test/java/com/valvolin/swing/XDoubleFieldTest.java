/*
 * Checks that XDoubleField shows values with two decimals, refuses letters and second signs or
 * points, and clamps to -1.0..5.0 on focus loss.
 */
package com.valvolin.swing;

import static org.junit.Assert.*;

import java.awt.event.FocusEvent;

import javax.swing.text.Document;

import org.junit.Test;

public class XDoubleFieldTest {

    /**
     * Reads the document text, not the parsed value.
     */
    private static String text( XDoubleField f ) throws Exception {
        Document d = f.getDocument();
        return d.getText( 0, d.getLength() );
    }

    @Test
    public void roundsRefusesLettersAndClampsOnFocusLoss() throws Exception {
        XDoubleField f = new XDoubleField( 0.0, 6, -1.0, 5.0, 2 );
        f.setValue( 0.29 );
        assertEquals( "0.29", text( f ) );
        assertEquals( 0.29, f.getValue(), 0.0 );

        // Trace: "x" refused, "-", "7" gives "-7", "a" and a second "-" refused, "." gives "-7.",
        // the second "." refused.
        f.clearValue();
        f.getDocument().insertString( 0, "x", null );
        f.getDocument().insertString( 0, "-", null );
        f.getDocument().insertString( 1, "7", null );
        f.getDocument().insertString( 2, "a", null );
        // A second minus sign or decimal point is refused.
        f.getDocument().insertString( 1, "-", null );
        f.getDocument().insertString( 2, ".", null );
        f.getDocument().insertString( 2, ".", null );
        assertEquals( "-7.", text( f ) );
        // "-7." reads as -7, below -1, so it clamps to -1.0.
        f.processFocusEvent( new FocusEvent( f, FocusEvent.FOCUS_LOST ) );
        assertEquals( "-1.0", text( f ) );

        f.clearValue();
        f.getDocument().insertString( 0, "9.5", null );
        // 9.5 exceeds 5.0 and clamps to it.
        f.processFocusEvent( new FocusEvent( f, FocusEvent.FOCUS_LOST ) );
        assertEquals( 5.0, f.getValue(), 0.0 );
    }
}
