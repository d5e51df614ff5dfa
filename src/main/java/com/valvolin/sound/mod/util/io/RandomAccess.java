package com.valvolin.sound.mod.util.io;

import java.io.IOException;

/**
* Random access to the bytes of a module.
*/

public interface RandomAccess
{
	void seek( long pos ) throws IOException;

	/**
		@return	the next byte, 0 to 255
		@throws	IOException	when reading past the end
	*/

	int readUnsignedByte() throws IOException;

	void close() throws IOException;
}
