/*
 * Wraps the app's default SharedPreferences with typed getters and setters. The editor is created
 * once in the constructor and reused by every update and remove. Each write commits right away, so
 * the value is on disk before the call returns.
 */
package com.obbevel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceUtil {

	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	
	public PreferenceUtil (Context context)
	{
		// Shares the default preference file with any other code that reads it.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit(); 
	}
	
	public void updatePreference(String prefName, String value)
	{
		editor.putString(prefName, value); 
	    editor.commit();
	}

	public void updatePreference(String prefName, Set<String> values) {
		editor.putStringSet(prefName, values);
		editor.commit();
	}
	
	public Set<String> getSetPreference(String prefName, Set<String> def) {
		// Returns def when the key is absent.
		return sharedPreferences.getStringSet(prefName, def);
	}
	
	public int getIntPreference(String prefName, int def)
	{
	    return sharedPreferences.getInt(prefName, def);
	}
	
	public boolean getBooleanPreference(String prefName, boolean def)
	{
	    return sharedPreferences.getBoolean(prefName, def);
	}

	public String getStringPreference(String prefName, String def)
	{
	    return sharedPreferences.getString(prefName, def);
	}
	
	/**
	 * The value is unboxed, so a null def throws NullPointerException.
	 */
	public Long getLongPreference(String prefName, Long def)
	{
	    return sharedPreferences.getLong(prefName, def);
	}
	
	public void updatePreference(String prefName, int value)
	{
	    editor.putInt(prefName, value); 
	    editor.commit();
	}
	
	public void updatePreference(String prefName, boolean value)
	{
	    editor.putBoolean(prefName, value); 
	    editor.commit();
	}
	
	public void updatePreference(String prefName, Long value)
	{
	    // A null value throws NullPointerException on unboxing.
	    editor.putLong(prefName, value); 
	    editor.commit();
	}
	
	public void removePreference(String prefName)
	{
	    // Removing a key that is not present changes nothing.
	    editor.remove(prefName); 
	    editor.commit();
	}
	
}
