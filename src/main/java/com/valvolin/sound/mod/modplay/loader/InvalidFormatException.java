package com.valvolin.sound.mod.modplay.loader;

/**
* Thrown when a module is invalid or corrupt.
*/

public class InvalidFormatException extends Exception
{
	public InvalidFormatException( String message )
	{
		super( message );
	}
}
