package com.valvolin.swing.filechooser;

import com.valvolin.swing.DynFileChooser;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
*  <B>ExtendedFileFilter</B> File filter on a list of extensions, used by
*   DynFileChooser. Directories are always accepted so the user can move
*   through folders; with type DynFileChooser.FC_DIRONLY only they are.
*/

public class ExtendedFileFilter extends FileFilter
{
    private int type;
    private Vector<String> extensions = new Vector<String>();
    private String description;

    public void setType( int type ) {
        this.type = type;
    }

    /**
    * Extension without the dot; null adds nothing.
    */
    public void addExtension( String ext ) {
        if ( ext != null ) {
            extensions.add( ext.toLowerCase() );
        }
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public boolean accept( File f ) {
        if ( f.isDirectory() ) {
            return( true );
        }
        if ( type == DynFileChooser.FC_DIRONLY ) {
            return( false );
        }
        String name = f.getName().toLowerCase();
        for ( int i = 0; i < extensions.size(); i++ ) {
            if ( name.endsWith( "." + extensions.elementAt( i ) ) ) {
                return( true );
            }
        }
        return( false );
    }

    public String getDescription() {
        if ( description != null ) {
            return( description );
        }
        String descr = "";
        for ( int i = 0; i < extensions.size(); i++ ) {
            descr += ( i > 0 ? ", *." : "*." ) + extensions.elementAt( i );
        }
        return( descr );
    }
}
