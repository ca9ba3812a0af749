/*
 * Static salted SHA-1 helpers that return lowercase hex. getScoreHash and getHash each digest
 * their input, append the digest of the fixed salt, and digest the combined hex string again,
 * sharing one MessageDigest through getHash1 and bytesToHex.
 */
package com.obbevel.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	private static final String SALT_PASSWORD = "SCORE_HASH_SALT_PLACEHOLDER";
	
	public static String getScoreHash(final String game, String addon, final int val, final String id) throws NoSuchAlgorithmException {
		// A null addon adds nothing, so the joined text does not contain "null".
		if (addon == null) addon = "";
		MessageDigest md = MessageDigest.getInstance("SHA-1");
	    // The int is joined as decimal text: game "g", addon "", val 12 and id "x" give "g12x".
	    return getHash1(getHash1(game + addon + val + id, md) + getHash1(SALT_PASSWORD, md), md);
    }
    
    /**
     * Generates a simple hash string for the passed in string.
     */
    private static String getHash1(final String val, final MessageDigest md) {
        // getBytes uses the platform default charset.
        return bytesToHex(md.digest(val.getBytes()));
    }
    
    public static String bytesToHex(final byte[] bytes) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    StringBuffer buff = new StringBuffer();
	    for (int i=0; i<bytes.length; i++) {
	    	// Each byte gives two hex characters, high nibble first.
	    	buff.append(hexArray[(bytes[i] >> 4) & 0x0f]);
	    	buff.append(hexArray[bytes[i] & 0x0f]); 
	    }

	    return buff.toString().toLowerCase();
    }
    
    public static String getHash(final String toHash) throws NoSuchAlgorithmException {
    	MessageDigest md = MessageDigest.getInstance("SHA-1");
        
        return getHash1(getHash1(toHash, md) + getHash1(SALT_PASSWORD, md), md);
    }
    
    public static void main(String[] args) {
	}

}
