/*
 * Checks that SafeBufferedReader ends lines at CR, LF or CRLF.
 */
package com.valvolin.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

public class SafeBufferedReaderTest {

	@Test
	public void linesEndOnCrLfAndCrlf() throws Exception {
		SafeBufferedReader in = new SafeBufferedReader(new StringReader("a\rb\nc\r\n\r\n\rd"));
		// CRLF counts once: "c\r\n\r\n\r" gives "c", "", "" before "d", then null.
		for (String expected : new String[]{"a", "b", "c", "", "", "d"}) {
			assertEquals(expected, in.readLine());
		}
		assertNull(in.readLine());
	}
}
