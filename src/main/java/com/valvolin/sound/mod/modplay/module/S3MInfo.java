package com.valvolin.sound.mod.modplay.module;

import com.valvolin.sound.mod.modplay.loader.InvalidFormatException;
import com.valvolin.sound.mod.modplay.loader.S3MLoader;
import com.valvolin.sound.mod.util.io.RandomAccess;
import com.valvolin.sound.mod.util.io.RandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* Gather all necessary information for general display. Works on a low level
* to be able to process corrupt and unusual modules.
*/

class S3MInfo extends ModuleInfo
{
    // extends ModuleInfo

	/**
		Loads the basic statistics of an S3M module.
		@param	file	filename of the module which is being loaded
		@throws	InvalidFormatException	when the module is invalid or corrupted
		@throws	FileNotFoundException	when the desired module was not found
	*/

	@Override
	protected void load( String file ) throws InvalidFormatException, FileNotFoundException
	{
		// Set file details

		setFileName( new File( file ).getAbsolutePath() );
		setType( "S3M" );

		// Open module

		RandomAccess raf = new RandomAccessFile( new File( file ) );

		try
        {
            // Load module statistics

			raf.seek( 0L );
            // Each field is read after its own seek, so reading them out of file order does not
            // depend on where the previous read left the position.
            setName( readStringZ( raf, 28 ) );
            raf.seek( 44L );
            setId( readStringZ( raf, 4 ) );
			raf.seek( 40L );
			setTracker( "ScreamTracker " + S3MLoader.parseTrackerVersion( readShort( raf ) ) );
			setTrackCount( 32 );
			// The position, instrument and pattern counts are read back to back from 32 onward,
			// with no seek between them.
			raf.seek( 32L );
			setPositionCount( readShort( raf ) );
			setInstrumentCount( readShort( raf ) );
			setPatternCount( readShort( raf ) );
		}
		catch ( IOException e )
		{
			// Any read failure, including a file too short for these offsets, is reported as an
			// invalid format.
			throw new InvalidFormatException ( "Could not load module: " + file );
		}
		finally
		{
			try { raf.close(); } catch ( IOException e ) {}
		}
	}
}
