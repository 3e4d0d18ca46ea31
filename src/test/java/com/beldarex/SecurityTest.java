/*
 * Checks that Security.secirotyInfo returns lowercase hex digests for MD5 and SHA-256, and that an
 * unrecognised type name gives the MD5 result.
 */
package com.beldarex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecurityTest {

	@Test
	public void digestsAsLowerCaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Security.secirotyInfo("abc", "MD5"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				Security.secirotyInfo("abc", "SHA-256"));
		// an unknown type is treated as MD5
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Security.secirotyInfo("abc", "CRC"));
	}
}
