package com.valvolin.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Safe Buffered reader which reads lines from a character stream
 */
public class SafeBufferedReader extends BufferedReader{

	/**
	 * Set after a CR so that an LF directly following it is swallowed. This makes CR, LF and CRLF
	 * each end exactly one line.
	 */
	private boolean lookingForLineFeed = false;

	/**
	 * Constructor, creates a buffered character-input stream that uses an input buffer of 1024 characters
	 *
	 * @param in the underlying Reader
	 */
	public SafeBufferedReader(Reader in){
		this(in,1024);
	}

	/**
	 * Constructor, creates a buffered character-input stream that uses an input buffer of the specified size
	 *
	 * @param in the underlying Reader
	 * @param bufferSize the size of the buffer
	 */
	public SafeBufferedReader(Reader in, int bufferSize){
		super(in,bufferSize);
	}

	/**
	 * Reads the stream until a new line has been found
	 *
	 * @return String object containing the read line, null when the EOF has been found
	 * @throws IOException if something went wrong
	 */
	@Override
	public synchronized String readLine()throws IOException{
		StringBuffer sb = new StringBuffer("");
		while (true){
			int c = this.read();
			if (c == -1){
				// A final line with no terminator is still returned. A stream ending right after a
				// terminator gives null.
				if (sb.length() > 0){
					return sb.toString();
				}
				return null;
			}
			if (c == 10){
				if (lookingForLineFeed){
					lookingForLineFeed = false;
					// Skips the LF of a CRLF pair and keeps reading the next line.
					continue;
				}
				else{
					return sb.toString();
				}
			}
			else if (c == 13){
				lookingForLineFeed = true;
				return sb.toString();
			}
			else{
				lookingForLineFeed = false;
				sb.append((char)c);
			}
		}
	}

}//end of SafeBufferedReader
