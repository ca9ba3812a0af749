/*
 * Picks random rows from the country/capital table returned by CountryCapitals.getArray, where
 * column 0 is the country and column 1 the capital, and builds shuffled multiple-choice answer
 * lists from it. The two list builders fill size-1 distinct wrong answers through the random
 * getters, then insert the correct answer from currentPair at a random position.
 */
package com.obbevel.common.quiz.geo;

import android.content.Context;

import java.util.ArrayList;

public class GeoQuiz 
{
	public static String[] getRandomPair(Context context)
	{
		// Math.random() is in [0,1), so the floored product is a valid index from 0 to length-1;
		// with 3 rows, 0.7 gives 2.1, then 2.
		int randomPair = (int)Math.floor(Math.random() * (CountryCapitals.getArray(context).length));
		
		return CountryCapitals.getArray(context)[randomPair];
	}
	
	public static String getRandomCountry(Context context)
	{
		int randomCountry = (int)Math.floor(Math.random() * (CountryCapitals.getArray(context).length));
  		
		return CountryCapitals.getArray(context)[randomCountry][0];
	}
	
	public static String getRandomCapital(Context context)
	{
		int randomCapital = (int)Math.floor(Math.random() * (CountryCapitals.getArray(context).length));
  		
		return CountryCapitals.getArray(context)[randomCapital][1];
	}
	
	/**
	 * Returns the position of the first row whose first column equals country. When nothing
	 * matches, it returns the array length, which is not a valid index.
	 */
	public static int getCapitalIndex(String country, Context context) 
	{
		int index = 0;
		
		for (String[] pair : CountryCapitals.getArray(context))
		{
			if (pair[0].equals(country))
				return index;
			
			index++;
		}
		
		return index;			
	}
	
	public static ArrayList<String> getRandomCapitalArrayFor (String[] currentPair, int size, Context context) 
	{
		ArrayList<String> capitalArray = new ArrayList<String>(size);
		
		// The do-while retries until the pick is neither the correct capital nor already chosen,
		// so the table must hold at least size-1 other distinct capitals for the loop to finish.
		for (int i = 0; i < (size - 1); i++) 
		{
			String noDoublesCapital;
					
			do 
			{
				noDoublesCapital = getRandomCapital(context);
			} 
			while  (noDoublesCapital.equals(currentPair[1]) || capitalArray.contains(noDoublesCapital));
		
			capitalArray.add(noDoublesCapital);
		}

		// The list holds size-1 items here, so any position from 0 to size-1 is a legal insert
		// index; with size 4 and 0.9 the position is 3 and the answer is appended last.
		int correctAnswerPosition = (int)Math.floor(Math.random() * size);
		
		capitalArray.add(correctAnswerPosition, currentPair[1]);
		
		return capitalArray;
	}
	
	public static ArrayList<String> getRandomCountriesArrayFor (String[] currentPair, int size, Context context) 
	{
		ArrayList<String> countriesArray = new ArrayList<String>(size);	

		for (int i = 0; i < (size - 1); i++) 
		{
			String noDoublesCountry;
					
			do 
			{
				noDoublesCountry = getRandomCountry(context);
			} 
			while  (noDoublesCountry.equals(currentPair[0]) || countriesArray.contains(noDoublesCountry));
		
			countriesArray.add(noDoublesCountry);
		}

		int correctAnswerPosition = (int)Math.floor(Math.random() * size);
		
		countriesArray.add(correctAnswerPosition, currentPair[0]);

		return countriesArray;
	}
}
