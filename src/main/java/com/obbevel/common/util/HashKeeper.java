/*
 * Stores hash strings under caller-chosen keys in a private preference file and builds salted
 * SHA-1 hex digests to store there. A single instance, made on the first getInstance call, holds
 * the preferences and one shared editor. generateItemHash digests game, tag and val joined
 * together, appends the digest of the fixed salt, and digests that combined hex string again.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashKeeper {
	private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private static final String HASH_PREFERENCES_FILE_NAME = "hash_prefs";
    private static HashKeeper INSTANCE;
    private static final String SALT_PASSWORD = "ajdfbksljbfkjbskfjksjfsdhfjhsdvbfj";
    
    private HashKeeper(Context ctx) {
    	mPreferences = ctx.getSharedPreferences(HASH_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }
    
    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static HashKeeper getInstance(Context ctx) {
    	if (INSTANCE == null)
    		INSTANCE = new HashKeeper(ctx);
    	return INSTANCE;
    }
    
    public String getItemHash(String nick) {
    	// A key with no stored hash gives "".
    	return mPreferences.getString(nick, "");
    }
    
    public void setItemHash(String nick, String val) {
    	mEditor.putString(nick, val);
    	// commit writes to disk before returning.
    	mEditor.commit();
    }
    
    public String generateItemHash(String game, String tag, String val) throws NoSuchAlgorithmException {
    	MessageDigest md = MessageDigest.getInstance("SHA-1");
    	
        // Each digest call resets md, so one MessageDigest serves all three digests in turn.
        return getHash1(getHash1(game + tag + val, md) + getHash1(SALT_PASSWORD, md), md);
    }
    
    /**
     * Generates a simple hash string for the passed in string.
     */
    private String getHash1(String val, MessageDigest md) {
        return bytesToHex(md.digest(val.getBytes()));
    }
    
    private String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    StringBuffer buff = new StringBuffer();
	    for (int i=0; i<bytes.length; i++) {
	    	// Masking after the shift drops sign-extended bits: byte 0xA3 (value -93) gives 'A'
	    	// then '3'.
	    	buff.append(hexArray[(bytes[i] >> 4) & 0x0f]);
	    	buff.append(hexArray[bytes[i] & 0x0f]); 
	    }

	    // For SHA-1 this is 40 lowercase hex characters.
	    return buff.toString().toLowerCase();
    }

}
