/*
 * XORs text bytes with SPEC_CODE's bytes repeated to the text's length. decrypt applies the same
 * XOR, so decrypt(encrypt(s)) returns s when both use the same default charset.
 */
package com.obbevel.common.util;

public class Xor {
	public final static String SPEC_CODE = "somespeccode";

	public static byte[] encrypt (String text) {
		byte[] text_bytes = text.getBytes();
		byte[] spec_bytes = SPEC_CODE.getBytes();
		byte[] result = new byte[text_bytes.length];
		for (int i = 0; i < text_bytes.length; i++) {
			// The key wraps around: with a 12-byte key, text byte 12 uses key byte 0.
			int index = i % spec_bytes.length;
			result[i] = (byte) (text_bytes[i] ^ spec_bytes[index]);
		}
		return result;
	}

	public static String decrypt (byte[] text) {
		byte[] result = new byte[text.length];
		byte[] spec_bytes = SPEC_CODE.getBytes();
		for (int i = 0; i < text.length; i++) {
			int index = i % spec_bytes.length;
			result[i] = (byte) (text[i] ^ spec_bytes[index]);
		}
		return new String(result);
	}
}
