package com.valvolin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void hashIsCrc32AboveAdler32() {
		Tools tools = new Tools();
		tools.calculateHash("something else first");
		// CRC32("abc") = 0x352441C2, Adler32("abc") = 0x024D0127; the earlier call must not leak in.
		assertEquals(0x352441C2024D0127L, tools.calculateHash("abc"));
	}
}
