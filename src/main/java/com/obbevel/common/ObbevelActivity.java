/*
 * Base activity that sets up the saves, data provider and event tracker before the billing layer
 * starts, then runs the update check, the ad-removal handlers, a single records load and, where
 * supported and allowed, the record push service. Both the launch intent and later intents pass
 * through trackPushOpen, so a game opened from a push is counted whether or not it was already
 * running. It also offers static view helpers, button helpers for text fitting and a press
 * animation, and default answers a game can override: fonts, no video offers, hints or record
 * push, a classic-only start and no CPU level.
 */
package com.obbevel.common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.RemoveAdHandler;
import com.obbevel.common.ad.RemoveForDownloadHandler;
import com.obbevel.common.ad.UpdateChecker;
import com.obbevel.common.animation.AnimationUtil;
import com.obbevel.common.billing.ObbevelBillingActivity;
import com.obbevel.common.duel.GameMode;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.notification.NotificationService;
import com.obbevel.notification.RecordPush;

/**
 * The framework's base activity: a game's main activity extends it (or ObbevelActivityNoAds).
 */
public abstract class ObbevelActivity extends ObbevelBillingActivity {

	/**
	 * Ads removed (paid or a no-ads build): no ads, house links or prompts.
	 */
	public static boolean NO_AD_NO_LINKS = false;
	/**
	 * No banner slot.
	 */
	public static boolean NO_BANNER = false;
	/**
	 * Set once the update dialog has been shown.
	 */
	public static boolean UPDATE_SHOWN = false;

	/**
	 * Built in onCreate; onResume uses it, which relies on onCreate having run first.
	 */
	RemoveForDownloadHandler removeForDownloadHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate: the billing client connected there may answer at once, and
		// its answers use the saves and the event tracker.
		saves = new SavesHandler(this, getGameName());
		DataProvider.initInstance(this, getGameName());
		EventTracker.initInstance(this);
		super.onCreate(savedInstanceState);
		// These helpers are handed the saves created above, so they must come after that
		// assignment.
		new UpdateChecker(saves, this).load();
		new RemoveAdHandler(saves, this);
		removeForDownloadHandler = new RemoveForDownloadHandler(saves, this);
		removeForDownloadHandler.load();
		GlobalPositionServiceOptimal.loadRecordsOnce(getGameName());
		// The push service is started only when the game supports record pushes and the saves
		// allow notifications; it is told the game name and this activity's class name.
		if (isRecordPushSupported() && saves.canPushNotif()) {
			Intent push = new Intent(this, RecordPush.class);
			push.putExtra(NotificationService.gameParam, getGameName());
			push.putExtra(NotificationService.classParam, getClass().getName());
			startService(push);
		}
		// The launch intent is checked here; onNewIntent covers intents that arrive while the
		// activity already exists.
		trackPushOpen(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		trackPushOpen(intent);
	}

	/**
	 * A game opened from the record push notification reports it.
	 */
	private void trackPushOpen(Intent intent) {
		// The record flag is tested first, so an intent that carries both flags is counted as
		// RECORD.
		if (intent.getBooleanExtra(NotificationService.pushRecord, false)) {
			TrackingHelper.pushGameOpen(EventTracker.TrackerLabel.RECORD);
		} else if (intent.getBooleanExtra(NotificationService.pushSimple, false)) {
			TrackingHelper.pushGameOpen(EventTracker.TrackerLabel.INFO);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only the first one, so an install made while
		// the game was paused is seen.
		removeForDownloadHandler.verifyGameInstall();
	}

	/**
	 * The name the saves, the data provider and the servers know this game by.
	 */
	protected String getGameName() {
		// Defaults to the package name; a subclass overrides this to share saves or records under
		// another name.
		return getPackageName();
	}

	/**
	 * Raw resource id of the main music.
	 */
	protected abstract int getMusicMainResource();

	/**
	 * The flags value 0 asks for no extra package data; an unknown name throws
	 * NameNotFoundException, which is turned into false.
	 */
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Drops the drawables' callbacks of the view and its children, and empties its groups.
	 */
	public static void unbindDrawables(View view) {
		// Clearing the callback stops the drawable from holding a reference back to the view.
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Recurses into every child before the group is emptied, so nested backgrounds are
		// released as well.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews, so adapter-backed groups keep their
			// children.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * The largest text size (sp) at which the button's label fits the width and height of the
	 * layout params it has. Without fixed params the button's own size is kept.
	 */
	public float getButtonTextSize(Button button) {
		// spPx is the number of pixels in one sp; dividing a pixel size by it gives sp. With a
		// density of 2 and font scale 1, a 40 px result becomes 20 sp.
		float spPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
				getResources().getDisplayMetrics());
		ViewGroup.LayoutParams lp = button.getLayoutParams();
		// WRAP_CONTENT and MATCH_PARENT are negative, so only fixed pixel sizes reach the fitting
		// below.
		if (lp == null || lp.width <= 0 || lp.height <= 0) {
			return button.getTextSize() / spPx;
		}
		int width = lp.width - button.getCompoundPaddingLeft() - button.getCompoundPaddingRight();
		int height = lp.height - button.getCompoundPaddingTop() - button.getCompoundPaddingBottom();
		// The box height is passed as the upper bound, because text can never be taller than the
		// box; the fitted size comes back in pixels.
		return AutoResizeTextViewNew.fitTextSize(button, height, width, height) / spPx;
	}

	/**
	 * Plays the press animation when the button is touched; the click listener stays in place.
	 */
	public void animateButton(Button button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The animation starts only on a press, not on release or movement.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.startAnimation(AnimationUtil.getBulbAnimation());
				}
				// Returning false leaves the event to the button, so its normal press handling and
				// click still happen.
				return false;
			}
		});
	}

	@Override
	public Typeface getFont() {
		return Typeface.DEFAULT_BOLD;
	}

	@Override
	public Typeface getDialogFont() {
		return Typeface.DEFAULT;
	}

	@Override
	public boolean isVideoOfferSupported() {
		return false;
	}

	@Override
	public boolean isHintSupported() {
		return false;
	}

	@Override
	public boolean isRecordPushSupported() {
		return false;
	}

	/**
	 * Only the classic mode is played here: every mode starts a classic game.
	 */
	@Override
	public void start(GameMode mode, String gameName) {
		// mode and gameName are ignored; every call hands over to start(boolean) with true.
		start(true);
	}

	/**
	 * No game here has a CPU opponent.
	 */
	@Override
	public GameLevel getCurrentLevel() {
		// A new GameLevel with strength 0 is returned on every call.
		return new GameLevel(0);
	}
}
