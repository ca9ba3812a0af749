package com.obbevel.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.security.MessageDigest;

import org.junit.Test;

public class UtilTest {

	private static String sha1(String s) throws Exception {
		return HashUtil.bytesToHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes()));
	}

	@Test
	public void scoreHashSignsGameAddonValueAndIdWithTheSalt() throws Exception {
		String salt = sha1("SCORE_HASH_SALT_PLACEHOLDER");
		assertEquals(sha1(sha1("g1207") + salt), HashUtil.getScoreHash("g", null, 120, "7"));
		assertEquals(HashUtil.getScoreHash("g", "", 120, "7"), HashUtil.getScoreHash("g", null, 120, "7"));
		assertNotEquals(HashUtil.getScoreHash("g", "", 121, "7"), HashUtil.getScoreHash("g", "", 120, "7"));
		assertEquals(sha1(sha1("abc") + salt), HashUtil.getHash("abc"));
		assertEquals(40, HashUtil.getHash("abc").length());
	}

	@Test
	public void xorRoundTripsAndHidesTheText() {
		byte[] enc = Xor.encrypt("12345 a longer text than the key");
		assertNotEquals("12345 a longer text than the key", new String(enc));
		assertEquals("12345 a longer text than the key", Xor.decrypt(enc));
		assertArrayEquals(new byte[0], Xor.encrypt(""));
	}
}
