/*
 * Runs 200 rounds of random country and capital pairs, checking that every four-item option list
 * has four distinct entries with the right answer exactly once. The index where the right answer
 * lands is collected separately for capital lists and country lists. All four indexes, 0 to 3,
 * must appear over the rounds, so an answer always placed in the same slot fails.
 */
package com.obbevel.common.quiz.geo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obbevel.tile.master.TilerMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoQuizTest {

	/** Checks one option list and notes where its right answer stands. */
	static void check(ArrayList<String> options, String right, Set<Integer> positions) {
		assertEquals(4, options.size());
		assertEquals(4, new HashSet<String>(options).size());
		assertEquals(1, Collections.frequency(options, right));
		positions.add(options.indexOf(right));
	}

	@Test
	public void optionListsHoldTheRightAnswerOnceInAnyPosition() {
		Context context = Robolectric.buildActivity(TilerMaster.class).setup().get();
		Set<Integer> capitalPositions = new HashSet<Integer>();
		Set<Integer> countryPositions = new HashSet<Integer>();
		for (int round = 0; round < 200; round++) {
			String[] pair = GeoQuiz.getRandomPair(context);
			// Each pair must equal the CountryCapitals row found by its country, which ties
			// getRandomPair to getCapitalIndex.
			assertArrayEquals(pair, CountryCapitals.getArray(context)[GeoQuiz.getCapitalIndex(pair[0], context)]);
			check(GeoQuiz.getRandomCapitalArrayFor(pair, 4, context), pair[1], capitalPositions);
			check(GeoQuiz.getRandomCountriesArrayFor(pair, 4, context), pair[0], countryPositions);
		}
		Set<Integer> all = new HashSet<Integer>(java.util.Arrays.asList(0, 1, 2, 3));
		assertEquals(all, capitalPositions);
		assertEquals(all, countryPositions);
	}
}
