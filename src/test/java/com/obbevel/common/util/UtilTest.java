/*
 * Robolectric tests of the shared helpers: score and plain hashing, XOR encoding, the button pulse
 * animation, the connectivity check and the self-sizing text view. Expected hashes are recomputed
 * here with the JDK's SHA-1 and HashUtil.bytesToHex, so both sides use the same hex form. The
 * connectivity check answers through a callback, so checkConnection polls a static field while
 * idling the main looper. The text view test needs native graphics and a started TilerMaster to
 * get real font metrics and display sizes.
 */
package com.obbevel.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.obbevel.common.animation.AnimationUtil;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.TilerMaster;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * Hex SHA-1 of the string's bytes in the platform charset; SHA-1 gives 20 bytes, hence 40 hex
	 * characters.
	 */
	private static String sha1(String s) throws Exception {
		return HashUtil.bytesToHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes()));
	}

	@Test
	public void scoreHashSignsGameAddonValueAndIdWithTheSalt() throws Exception {
		// The salt is the hex SHA-1 of a fixed string.
		String salt = sha1("SCORE_HASH_SALT_PLACEHOLDER");
		// Game g, no addon, value 120 and id 7 concatenate to g1207; that is hashed, the salt
		// appended, and the result hashed again. A null addon is expected to act as an empty one.
		assertEquals(sha1(sha1("g1207") + salt), HashUtil.getScoreHash("g", null, 120, "7"));
		assertEquals(HashUtil.getScoreHash("g", "", 120, "7"), HashUtil.getScoreHash("g", null, 120, "7"));
		// Changing the value by one must change the hash.
		assertNotEquals(HashUtil.getScoreHash("g", "", 121, "7"), HashUtil.getScoreHash("g", "", 120, "7"));
		// getHash applies the same salted double hash to a plain string.
		assertEquals(sha1(sha1("abc") + salt), HashUtil.getHash("abc"));
		assertEquals(40, HashUtil.getHash("abc").length());
	}

	@Test
	public void xorRoundTripsAndHidesTheText() {
		// Encrypted bytes read as text must differ from the input, decrypt must restore it, and
		// empty input gives an empty array.
		byte[] enc = Xor.encrypt("12345 a longer text than the key");
		assertNotEquals("12345 a longer text than the key", new String(enc));
		assertEquals("12345 a longer text than the key", Xor.decrypt(enc));
		assertArrayEquals(new byte[0], Xor.encrypt(""));
	}

	/** A pressed button's pulse: 1.2 times its size after 100 ms, back to its size after 200. */
	@Test
	public void bulbAnimationGrowsThenShrinksBack() {
		Animation pulse = AnimationUtil.getBulbAnimation();
		// initialize takes the view's and parent's width and height, 100 each; scale animations
		// need it before getTransformation.
		pulse.initialize(100, 100, 100, 100);
		float[] values = new float[9];
		float[] scales = { 1f, 1.1f, 1.2f, 1.1f, 1f };
		for (int i = 0; i < scales.length; i++) {
			Transformation t = new Transformation();
			// Samples at 0, 50, 100, 150 and 200 ms; the scale is expected to rise linearly to 1.2
			// at 100 ms and fall back to 1 at 200, within 0.01.
			pulse.getTransformation(i * 50, t);
			// MSCALE_X in the 3x3 matrix values is the horizontal scale.
			t.getMatrix().getValues(values);
			assertEquals("at " + i * 50 + " ms", scales[i], values[Matrix.MSCALE_X], 0.01f);
		}
	}

	/**
	 * Callback result; null means no answer has arrived yet.
	 */
	static Boolean answer;

	static boolean checkConnection(Context ctx) throws Exception {
		// Cleared on each call so an earlier answer is not taken for this one.
		answer = null;
		new CheckInternetConnection(ctx) {
			@Override
			public void onResponseReceived(boolean response) {
				answer = response;
			}
		}.execute();
		// Up to 100 rounds of 20 ms, about 2 s; each round idles the main looper so a callback
		// posted there can run.
		for (int i = 0; i < 100 && answer == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer;
	}

	@Test
	public void checkInternetConnectionAnswersWhetherANetworkIsConnected() throws Exception {
		// Robolectric's default network state is expected to count as connected.
		TilerMaster app = Robolectric.buildActivity(TilerMaster.class).setup().get();
		assertTrue(checkConnection(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces all networks with one wifi network still connecting, for which the check must
		// answer false.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		assertFalse(checkConnection(app));
	}

	/** Measures text, which only the native graphics do. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void autoResizeTextShrinksToTheLargestSizeThatFitsItsBox() {
		TilerMaster app = Robolectric.buildActivity(TilerMaster.class).setup().get();
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// The end-of-game title's box and start size.
		int w = dm.widthPixels * 11 / 15, h = dm.widthPixels / 6;
		AutoResizeTextViewNew title = new AutoResizeTextViewNew(app);
		title.setSingleLine(true);
		// 200 sp starts far above what fits, forcing a shrink.
		title.setTextSize(200);
		title.setText("Game over");
		title.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		float size = title.getTextSize();
		TextPaint paint = new TextPaint(title.getPaint());
		// Smaller than the 200 sp start, converted to pixels with scaledDensity.
		assertTrue(size < 200 * dm.scaledDensity);
		assertTrue(paint.measureText("Game over") <= w);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		assertTrue(fm.bottom - fm.top <= h);
		// One pixel more must overflow the width or the height, so the size found is the largest
		// that fits to within a pixel.
		paint.setTextSize(size + 1);
		fm = paint.getFontMetricsInt();
		assertTrue(paint.measureText("Game over") > w || fm.bottom - fm.top > h);

		// A text of many words is broken between them within its box, not shrunk into one line.
		String words = "Could not reach the server. Check your internet connection and try again.";
		AutoResizeTextViewNew text = new AutoResizeTextViewNew(app);
		text.setTextSize(200);
		text.setText(words);
		text.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h * 2, MeasureSpec.EXACTLY));
		// Lays the words out at the chosen size, wrapping at the box width; several lines that
		// together fit in twice the title height show wrapping rather than a one-line shrink.
		StaticLayout lines = new StaticLayout(words, new TextPaint(text.getPaint()), w, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		assertTrue(lines.getLineCount() > 1);
		assertTrue(lines.getHeight() <= h * 2);

		// A box larger than the text keeps the size that was set.
		title.setTextSize(20);
		title.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		// 20 sp fits, so the pixel size stays 20 times scaledDensity.
		assertEquals(20 * dm.scaledDensity, title.getTextSize(), 0.01);
	}
}
