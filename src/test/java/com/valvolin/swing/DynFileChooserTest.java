/*
 * Checks the file filters DynFileChooser builds from its flag bitmask and custom extension, then
 * runs a directories-only dialog end to end. A Swing Timer drives that dialog because openDialog
 * blocks while the window is open: once the window shows, the timer selects a folder and clicks
 * approve, or cancels after about 3 s so the test ends either way.
 */
package com.valvolin.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynFileChooserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void presetFiltersAcceptTheirExtensionsAndFolders() throws Exception {
        File dir = tmp.newFolder( "d" );
        DynFileChooser fc = new DynFileChooser( DynFileChooser.FC_TEXT | DynFileChooser.FC_IMG );
        FileFilter[] ff = fc.getChoosableFileFilters();
        assertEquals( 3, ff.length );                       // accept-all, text, pictures
        FileFilter text = ff[1], img = ff[2];
        assertEquals( "Plain text files", text.getDescription() );
        // Matching goes by extension without regard to case: "b.PNG" passes the picture filter.
        assertTrue( text.accept( new File( "a.txt" ) ) );
        assertFalse( text.accept( new File( "b.PNG" ) ) );
        assertTrue( img.accept( new File( "b.PNG" ) ) );
        assertFalse( text.accept( new File( "c.obj" ) ) || img.accept( new File( "c.obj" ) ) );
        // Folders pass every filter.
        assertTrue( text.accept( dir ) && img.accept( dir ) );

        // The custom extension heads the added filters; without a description one is made from it.
        fc = new DynFileChooser( DynFileChooser.FC_TEXT, "rshape", null );
        // Index 0 is accept-all, so 1 is the custom filter.
        FileFilter custom = fc.getChoosableFileFilters()[1];
        assertTrue( custom.accept( new File( "m.RShape" ) ) );
        assertFalse( custom.accept( new File( "a.txt" ) ) );
        assertTrue( custom.getDescription().contains( "rshape" ) );
    }

    @Test(timeout = 20000)
    public void dirOnlyDialogApprovesAFolder() throws Exception {
        final File dir = tmp.newFolder( "pick" );
        File file = tmp.newFile( "f.txt" );
        final DynFileChooser fc = new DynFileChooser( DynFileChooser.FC_DIRONLY );
        assertEquals( JFileChooser.DIRECTORIES_ONLY, fc.getFileSelectionMode() );
        // Index 1 is the folder filter, which rejects plain files.
        FileFilter dirs = fc.getChoosableFileFilters()[1];
        assertFalse( dirs.accept( file ) );
        assertTrue( dirs.accept( dir ) );

        // Starts in the temporary root, where "pick" is a child.
        fc.setCurrentDirectory( tmp.getRoot() );
        // A one-element array, because the lambda may only capture an effectively final variable.
        final int[] ticks = { 0 };
        // Fires on the event thread every 100 ms; ticks only count while the dialog window is
        // showing.
        final Timer timer = new Timer( 100, null );
        timer.addActionListener( e -> {
            Window w = SwingUtilities.getWindowAncestor( fc );
            if ( w == null || !w.isShowing() ) {
                return;
            }
            if ( ++ticks[0] == 1 ) {
                // Select the folder and press the dialog's own approve button.
                fc.setSelectedFile( dir );
                // The approve text comes from the chooser's UI, so the lookup follows the look and
                // feel.
                findButton( w, fc.getUI().getApproveButtonText( fc ) ).doClick();
            }
            else if ( ticks[0] > 30 ) {
                fc.cancelSelection();                      // bounded: give up after ~3 s
            }
        } );
        // Started before openDialog, which does not return until the dialog closes.
        timer.start();
        try {
            // True only on approve; the timer's cancel turns a stuck dialog into a failed
            // assertion instead of a hang.
            assertTrue( fc.openDialog( "Pick" ) );
        }
        finally {
            timer.stop();
        }
        assertEquals( dir, fc.getSelectedFile() );
    }

    /**
     * Depth-first search for the first button with exactly this text, or null.
     */
    private static AbstractButton findButton( Container c, String text ) {
        for ( Component k : c.getComponents() ) {
            if ( k instanceof AbstractButton && text.equals( ( (AbstractButton) k ).getText() ) ) {
                return (AbstractButton) k;
            }
            if ( k instanceof Container ) {
                AbstractButton b = findButton( (Container) k, text );
                if ( b != null ) {
                    return b;
                }
            }
        }
        return null;
    }
}
