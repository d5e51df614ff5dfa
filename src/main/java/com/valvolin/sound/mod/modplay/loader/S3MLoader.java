package com.valvolin.sound.mod.modplay.loader;

/**
* ScreamTracker 3 module loader.
*/

public class S3MLoader
{
	/**
		Turns the Cwt/v header word into "major.minor".
		@param	cwtv	major version in bits 8-11, minor version as two BCD digits in the low byte
		@return	the version, e.g. "3.20" for 0x1320
	*/

	public static String parseTrackerVersion( int cwtv )
	{
		return ( ( cwtv >> 8 ) & 0x0f ) + "." + ( ( cwtv >> 4 ) & 0x0f ) + ( cwtv & 0x0f );
	}
}
