/*
 * Robolectric tests that follow the record push through its steps: the game start queues
 * RecordPush, RecordPush schedules a repeating alarm, the alarm's broadcast makes AlarmReceiver
 * queue NotificationService, and that service posts the notification whose tap opens TilerMaster.
 * Queued service intents are taken from Robolectric's started-service list and run by hand, since
 * nothing runs them here on its own. NotificationService works on another thread and asks the stub
 * server for a place, so awaitNotification and logged poll with sleeps. Other tests cover the
 * record text from a server ranking, offline use, the push setting and an incomplete alarm.
 */
package com.obbevel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreService;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily record push, from the game's start to the notification that opens it again. */
@RunWith(RobolectricTestRunner.class)
public class RecordPushTest {

	Application app;
	/**
	 * Number of events logged before the test, skipped by logged.
	 */
	int logMark;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		logMark = FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
	}

	@Test
	public void startSchedulesDailyAlarmWhoseBroadcastPostsNotificationThatOpensTheGame() throws Exception {
		// Wall time before the start, the lower bound for the alarm's first trigger.
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(TilerMaster.class).setup();
		// Idling lets work posted during the start run, including the request for RecordPush.
		shadowOf(Looper.getMainLooper()).idle();
		// The game passes on its name and activity class, which the later steps use to post and to
		// open.
		Intent push = startedService(RecordPush.class);
		assertEquals(TilerMaster.GAME_NAME, push.getStringExtra(NotificationService.gameParam));
		assertEquals(TilerMaster.class.getName(), push.getStringExtra(NotificationService.classParam));

		// The service is run by hand with the queued intent; exactly one alarm is then expected.
		Robolectric.buildService(RecordPush.class, push).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// RTC_WAKEUP with a day's interval, first firing no earlier than a day after the start.
		assertTrue(alarm.getTriggerAtMs() >= start + AlarmManager.INTERVAL_DAY);

		// The alarm goes off: the system hands its broadcast to the receiver.
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		// The PendingIntent's saved intent names AlarmReceiver explicitly.
		assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
		// onReceive is called directly in place of delivery; it is expected to queue
		// NotificationService.
		new AlarmReceiver().onReceive(app, broadcast);
		Intent work = startedService(NotificationService.class);
		Robolectric.buildService(NotificationService.class, work).create().startCommand(0, 1);

		// Waits for the service's own thread to post.
		Notification notification = awaitNotification();
		assertEquals(R.drawable.trophy, notification.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.push_text), notification.extras.getString(Notification.EXTRA_TEXT));
		// Posting also saves a place above zero for the game.
		assertTrue(new SavesHandler(app, TilerMaster.GAME_NAME).getSavedPosition() > 0);
		assertTrue(logged("Push", "Sent", "Info"));

		// The player taps it: the game opens and reports the opening.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TilerMaster.class.getName(), open.getComponent().getClassName());
		// pushSimple marks the plain push, as opposed to pushRecord.
		assertTrue(open.getBooleanExtra(NotificationService.pushSimple, false));
		// Building the activity with that intent is expected to report the opening as Push, Open,
		// Info.
		TilerMaster game = Robolectric.buildActivity(TilerMaster.class, open).setup().get();
		assertTrue(game.findViewById(R.id.board).isShown());
		assertTrue(logged("Push", "Open", "Info"));
	}

	@Test
	public void knownEarlierPlaceGivesRecordTextWithTheDropAndSavesTheNewPlace() throws Exception {
		// A new game name per run gives the server an empty ranking, so the place below comes only
		// from these two records.
		String gameName = "push" + System.nanoTime();
		// Scores 500 and 400 rank first and second.
		assertTrue(new ScoreService(gameName, "classic", "a" + gameName, "A", 500).submitRecord());
		assertTrue(new ScoreService(gameName, "classic", "b" + gameName, "B", 400).submitRecord());
		SavesHandler saves = new SavesHandler(app, gameName);
		// A local score of 100 ranks third behind them; saved position 1 is the earlier place.
		saves.setSavedScore(100);
		saves.setSavedPosition(1);

		Robolectric.buildService(NotificationService.class, work(gameName)).create().startCommand(0, 1);

		Notification notification = awaitNotification();
		// Place 3 and the change from 1 to 3, written -2, fill the record text.
		assertEquals(app.getString(R.string.push_record_text, "3 (-2)"), notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra(NotificationService.pushRecord, false));
		// The new place replaces the earlier one in the saves.
		assertEquals(3, saves.getSavedPosition());
		assertTrue(logged("Push", "Sent", "Record"));
	}

	@Test
	public void offlineStillPostsTheSimplePush() {
		// No active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// onHandleIntent runs on the test thread, so the notification exists when it returns and
		// no polling is needed.
		service.onHandleIntent(work("offline" + System.nanoTime()));
		List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(app.getString(R.string.push_text), posted.get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void pushSwitchedOffInSettingsSchedulesAndPostsNothing() {
		// Push switched off in the saves before the start.
		new SavesHandler(app, TilerMaster.GAME_NAME).setPushNotif(false);
		Robolectric.buildActivity(TilerMaster.class).setup();
		Intent started;
		// Drains every service the start queued; none may be RecordPush.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			assertTrue(!RecordPush.class.getName().equals(started.getComponent().getClassName()));
		}
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		// Even when run directly, the service posts nothing for this game.
		service.onHandleIntent(work(TilerMaster.GAME_NAME));
		assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
	}

	@Test
	public void alarmWithoutGameOrClassStartsNothing() {
		// Only the game extra, no class extra; the receiver is expected to queue no service.
		Intent broadcast = new Intent(app, AlarmReceiver.class).putExtra(NotificationService.gameParam, TilerMaster.GAME_NAME);
		new AlarmReceiver().onReceive(app, broadcast);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The intent AlarmReceiver gives NotificationService. */
	Intent work(String gameName) {
		return new Intent(app, NotificationService.class)
				.putExtra(NotificationService.gameParam, gameName)
				.putExtra(NotificationService.classParam, TilerMaster.class.getName());
	}

	Intent startedService(Class<?> service) {
		Intent started;
		// Takes queued services in order; those before the match are consumed and not seen by
		// later calls.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (service.getName().equals(started.getComponent().getClassName())) {
				return started;
			}
		}
		throw new AssertionError(service.getSimpleName() + " not started");
	}

	NotificationManager notificationManager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** NotificationService works on its own thread and asks the server stand-in for the place. */
	Notification awaitNotification() throws InterruptedException {
		// Up to 200 rounds of 50 ms, 10 s; once any notification appears, exactly one is allowed.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
			if (!posted.isEmpty()) {
				assertEquals(1, posted.size());
				return posted.get(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no notification posted");
	}

	/** Whether this test logged the event; the service logs it just after posting. */
	boolean logged(String category, String action, String label) throws InterruptedException {
		// Up to 100 rounds of 50 ms, 5 s, rescanning events since logMark; a match needs the
		// category as the event name and the bundle's action and label.
		for (int i = 0; i < 100; i++) {
			List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
			for (Pair<String, Bundle> event : events.subList(logMark, events.size())) {
				if (event.first.equals(category) && event.second != null
						&& action.equals(event.second.getString("action")) && label.equals(event.second.getString("label"))) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}
}
