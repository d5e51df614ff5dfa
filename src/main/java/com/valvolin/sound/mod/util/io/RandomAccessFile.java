package com.valvolin.sound.mod.util.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
* Read-only random access to a file.
*/

public class RandomAccessFile implements RandomAccess
{
	private final java.io.RandomAccessFile raf;

	/**
		Opens the file for reading.
		@throws	FileNotFoundException	when the file was not found
	*/

	public RandomAccessFile( File file ) throws FileNotFoundException
	{
		raf = new java.io.RandomAccessFile( file, "r" );
	}

	@Override
	public void seek( long pos ) throws IOException
	{
		raf.seek( pos );
	}

	@Override
	public int readUnsignedByte() throws IOException
	{
		return raf.readUnsignedByte();
	}

	@Override
	public void close() throws IOException
	{
		raf.close();
	}
}
