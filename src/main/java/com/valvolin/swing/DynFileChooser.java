/*
 * Extends JFileChooser with constructors that install file filters picked by a bit mask, and with
 * true/false wrappers around the open and save dialogs. jbInit fixes the size and then takes one
 * of two paths. If Mode is exactly FC_DIRONLY it limits the chooser to directories; otherwise it
 * adds an optional custom-extension filter, then one ExtendedFileFilter for each set bit of Mode.
 * The filters are always added in the same order, text first, whatever the bit values. After
 * construction the caller shows the chooser with openDialog or saveDialog and reads the selection
 * through the usual JFileChooser getters.
 */
package com.valvolin.swing;

import com.valvolin.swing.filechooser.ExtendedFileFilter;

import java.awt.Dimension;

import javax.swing.JFileChooser;

/**
*  <B>DynFileChooser</B> Extension on JFileChooser that's really quick and
* 	simple to use.
*
*
*/

public class DynFileChooser extends JFileChooser
{
    // Default defined filters

    public static final int FC_HF        		= 1;
    /**
     * The single-bit flags can be OR-ed together: FC_IMG | FC_TEXT is 66 and adds both the picture
     * filter and the text filter.
     */
    public static final int FC_IMG	        	= 2;
    public static final int FC_IMGPNG			= 8;
    public static final int FC_VUHMAP			= 4;
    public static final int FC_COB	        	= 16;
    public static final int FC_SCN        		= 32;
    public static final int FC_TEXT       		= 64;
    public static final int FC_RSHAPE			= 128;

    // Special filters

    public static final int FC_DIRONLY      	= 0xFFFF;
    /**
     * With no bit set, jbInit adds no type filter, which leaves only the custom filter (if one is
     * given) and the chooser's own accept-all filter.
     */
    public static final int FC_ALL              = 0;


    /**
     * Reused for each filter in turn, so after jbInit it holds the last filter that was added.
     */
    private ExtendedFileFilter MyFF;

    // Extension definitions

    public static final String EXT_RSHAPE		= "rshape";

	/**
	 * Same as the three-argument form without a custom extension.
	 */
	public DynFileChooser( int Mode )
    {
		super();
        try {
            jbInit( Mode, null, null );
        }
        catch ( Exception e ) {
			e.printStackTrace();
        }
	}

	/**
	 * A non-null CustomExt adds its filter ahead of every filter taken from the mask.
	 */
	public DynFileChooser( int Mode, String CustomExt, String CustomExtDescr )
    {
		super();
        try {
            jbInit( Mode, CustomExt, CustomExtDescr );
        }
        catch ( Exception e ) {
			e.printStackTrace();
        }
	}

    /**
    * Returns true if user pressed OK.
    */
    public boolean saveDialog( String title ){
        // The title is set before the dialog is shown, so it appears on this save dialog and stays
        // for later ones.
        setDialogTitle( title );
        return( saveDialog() );
    }

    public boolean saveDialog(){
        // The chooser itself is the parent component; cancelling, closing the window or an error
        // all give false.
        if ( showSaveDialog( this ) == APPROVE_OPTION ) {
            return( true );
        }
        else {
            return( false );
        }
    }

    /**
    * Returns true if user pressed OK.
    */
    public boolean openDialog( String title ){
        setDialogTitle( title );
        return( openDialog() );
    }

    public boolean openDialog(){
        // Same as saveDialog: true only when the user approves a selection.
        if ( showOpenDialog( this ) == APPROVE_OPTION ) {
            return( true );
        }
        else {
            return( false );
        }
    }

	private void jbInit( int Mode, String CustomExt, String CustomExtDescr ) throws Exception
	{
        // showOpenDialog and showSaveDialog pack the dialog they build, so the 480 by 700
        // preferred size decides the dialog's size on screen.
        this.setBounds( 10, 10, 450, 700 );
        this.setPreferredSize( new Dimension( 480, 700 ) );

        // Check if only directories have to be shown.

        if ( Mode == FC_DIRONLY ) {
            // FC_DIRONLY sets all of the low 16 bits, so it would match every flag if used as a
            // mask; the equality test sends it to a separate path.
            MyFF = new ExtendedFileFilter();
            MyFF.setType( FC_DIRONLY );
            MyFF.addExtension( null );
            addChoosableFileFilter( MyFF );
            setFileSelectionMode( DIRECTORIES_ONLY );
        }
        else {

            // Add custom extension first.

            if ( CustomExt != null ) {
                // Added first, so it appears in the filter list before the filters taken from the
                // mask.
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_HF );
                MyFF.addExtension( CustomExt );
                MyFF.setDescription( CustomExtDescr );
                addChoosableFileFilter( MyFF );
            }

            // Check for each mode if it's present in the variable.

            if ( ( Mode & FC_TEXT ) != 0 ) {
                // For Mode 66 this branch adds text, the FC_HF test fails (66 & 1 is 0), the
                // FC_IMG test passes (66 & 2 is 2), and every later test fails.
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_TEXT );
                MyFF.addExtension( "txt" );
                MyFF.setDescription( "Plain text files" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_HF ) != 0 ) {
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_HF );
                MyFF.addExtension( "hf" );
                MyFF.setDescription( "Bryce heights files" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_IMG ) != 0 ) {
                // One filter accepts all four extensions; png is also offered alone by the
                // FC_IMGPNG filter.
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_IMG );
                MyFF.addExtension( "gif" );
                MyFF.addExtension( "jpg" );
                MyFF.addExtension( "jpeg" );
                MyFF.addExtension( "png" );
                MyFF.setDescription( "Pictures" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_IMGPNG ) != 0 ) {
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_IMGPNG );
                MyFF.addExtension( "png" );
                MyFF.setDescription( "Portable Network Graphics picture" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_SCN ) != 0 ) {
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_IMGPNG );
                MyFF.addExtension( "scn" );
                MyFF.setDescription( "Caligari TrueSpace 3D scene" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_COB ) != 0 ) {
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_IMGPNG );
                MyFF.addExtension( "cob" );
                MyFF.setDescription( "Caligari TrueSpace 3D object" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_VUHMAP ) != 0 ) {
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_VUHMAP );
                MyFF.addExtension( "vuhmap" );
                MyFF.setDescription( "Virtual Universe map" );
                addChoosableFileFilter( MyFF );
            }
            if ( ( Mode & FC_RSHAPE ) != 0 ) {
                MyFF = new ExtendedFileFilter();
                MyFF.setType( FC_VUHMAP );
                MyFF.addExtension( EXT_RSHAPE );
                MyFF.setDescription( "Virtual Universe Rotation Shape" );
                addChoosableFileFilter( MyFF );
            }
        }

        setVisible( true );
	}
}
