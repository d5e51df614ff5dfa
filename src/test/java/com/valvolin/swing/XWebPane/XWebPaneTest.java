/*
 * Loads resource pages in an XWebPane and checks the document text and the rendered image. It then
 * follows a link and steps back and forward through the history, checking the current, preceding
 * and next addresses.
 */
package com.valvolin.swing.XWebPane;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

public class XWebPaneTest {

    private static String text( XWebPane p ) throws Exception {
        return p.getDocText( 0, p.getDocument().getLength() );
    }

    @Test(timeout = 20000)
    public void blockingModeLoadsFollowsLinksAndRenders() throws Exception {
        URL a = getClass().getResource( "/xwebpane/a.html" );
        URL b = new URL( a, "b.html" );
        XWebPane pane = new XWebPane( "test", true, true );
        // Gives the page image a 400×200 area.
        pane.setSize( 400, 200 );

        pane.setNewAddress( a.toString() );
        assertTrue( text( pane ).contains( "PAGE ALPHA" ) );

        BufferedImage img = pane.getPageImage();
        int dark = 0;
        for ( int y = 0; y < img.getHeight(); y++ ) {
            for ( int x = 0; x < img.getWidth(); x++ ) {
                // The low byte is the blue channel; under 100 counts as a dark, text-like pixel.
                if ( ( img.getRGB( x, y ) & 0xFF ) < 100 ) {
                    dark++;
                }
            }
        }
        // Of 80,000 pixels, 200 to 8,000 dark means text was drawn without the page being dark
        // throughout.
        assertTrue( "text pixels: " + dark, dark > 200 && dark < 8000 );

        // An ACTIVATED event with b's URL makes the pane load b.html.
        pane.fireHyperlinkUpdate( new HyperlinkEvent( pane, HyperlinkEvent.EventType.ACTIVATED, b ) );
        assertTrue( text( pane ).contains( "PAGE BETA" ) );
        assertEquals( b.toString(), pane.getActualAddress() );
        assertEquals( a.toString(), pane.getPrecedingAddress() );

        pane.gotoPrecedingAddress();
        assertTrue( text( pane ).contains( "PAGE ALPHA" ) );
        assertEquals( b.toString(), pane.getNextAddress() );

        pane.gotoNextAddress();
        assertTrue( text( pane ).contains( "PAGE BETA" ) );
        assertEquals( a.toString(), pane.getPrecedingAddress() );
    }
}
