package com.valvolin.sound.mod.modplay.module;

import com.valvolin.sound.mod.modplay.loader.InvalidFormatException;
import com.valvolin.sound.mod.util.io.RandomAccess;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
* Basic statistics of a module, for general display.
*/

public abstract class ModuleInfo
{
	private String fileName;
	private String type;
	private String name;
	private String id;
	private String tracker;
	private int trackCount;
	private int positionCount;
	private int instrumentCount;
	private int patternCount;

	/**
		Loads the basic statistics of a module file.
		@param	file	filename of the module; an S3M module is recognized by its ".s3m" extension
		@return	the module's information
		@throws	InvalidFormatException	when the module is of an unknown type, invalid or corrupted
		@throws	FileNotFoundException	when the desired module was not found
	*/

	public static ModuleInfo getModuleInfo( String file ) throws InvalidFormatException, FileNotFoundException
	{
		if ( !file.toLowerCase().endsWith( ".s3m" ) )
			throw new InvalidFormatException( "Unknown module type: " + file );

		ModuleInfo info = new S3MInfo();
		info.load( file );
		return info;
	}

	protected abstract void load( String file ) throws InvalidFormatException, FileNotFoundException;

	/**
		Reads n bytes as a string which ends at the first NUL byte, if any.
	*/

	protected static String readStringZ( RandomAccess raf, int n ) throws IOException
	{
		StringBuilder s = new StringBuilder();
		boolean end = false;
		for ( int i = 0; i < n; i++ )
		{
			int c = raf.readUnsignedByte();
			if ( c == 0 ) end = true;
			if ( !end ) s.append( (char) c );
		}
		return s.toString();
	}

	/**
		Reads an unsigned little-endian 16 bit value.
	*/

	protected static int readShort( RandomAccess raf ) throws IOException
	{
		int lo = raf.readUnsignedByte();
		return lo | ( raf.readUnsignedByte() << 8 );
	}

	public String getFileName() { return fileName; }
	public String getType() { return type; }
	public String getName() { return name; }
	public String getId() { return id; }
	public String getTracker() { return tracker; }
	public int getTrackCount() { return trackCount; }
	public int getPositionCount() { return positionCount; }
	public int getInstrumentCount() { return instrumentCount; }
	public int getPatternCount() { return patternCount; }

	protected void setFileName( String fileName ) { this.fileName = fileName; }
	protected void setType( String type ) { this.type = type; }
	protected void setName( String name ) { this.name = name; }
	protected void setId( String id ) { this.id = id; }
	protected void setTracker( String tracker ) { this.tracker = tracker; }
	protected void setTrackCount( int trackCount ) { this.trackCount = trackCount; }
	protected void setPositionCount( int positionCount ) { this.positionCount = positionCount; }
	protected void setInstrumentCount( int instrumentCount ) { this.instrumentCount = instrumentCount; }
	protected void setPatternCount( int patternCount ) { this.patternCount = patternCount; }
}
