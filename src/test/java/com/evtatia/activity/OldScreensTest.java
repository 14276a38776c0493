/*
 * Exercises the ringing screen, delay reasons, the old dial time setter, the settings tabs and
 * update downloads, each built from its intent. Every test starts the server, mounts storage,
 * registers Media under the "media" authority and gives ShadowMediaPlayer information for the
 * default alarm sound and BELL so playback can start. Screens open through start(), which records
 * their controllers. tearDown destroys those controllers, stops GetupUtil's ring and clears its
 * static toast and vibrator, so one test's players and threads do not reach the next.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The older screens: ringing, delay, time setter, settings and update, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("Getup", Context.MODE_PRIVATE);
	/**
	 * This must match the URI the app builds from Media's single row, whose _id is "1". The
	 * ringtone test expects it to be saved.
	 */
	private static final String BELL = "content://media/internal/audio/media/1";
	/**
	 * Holds the controller of every screen opened through start(), in order, for tearDown.
	 */
	private final ArrayList<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.startServer(); // first to touch GetupUtil fixes its addresses for the JVM
		Host.mountStorage();
		Robolectric.setupContentProvider(Media.class, "media");
		for (String sound : new String[] { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), BELL })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started)
			c.destroy();// stops the screens' tick threads
		GetupUtil.StopAlarmRing();
		// Robolectric gives each test a new application, so the static objects GetupUtil kept are
		// dropped between tests.
		ReflectionHelpers.setStaticField(GetupUtil.class, "toast", null);
		ReflectionHelpers.setStaticField(GetupUtil.class, "vibrator", null);
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass lets the tests build intents that carry only extras. setup() takes the screen
		// through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup();
		started.add(c);
		return c.get();
	}

	private static MediaPlayer ring() {
		// Reads GetupUtil's static player; null means no ring was started or the ring was stopped.
		return ReflectionHelpers.getStaticField(GetupUtil.class, "mediaPlayer");
	}

	private Intent alarm(int type) {
		// The type extra picks the ringing kind; types 1, 2 and 3 show different buttons, as the
		// assertions below show.
		return new Intent().putExtra("type", type);
	}

	@Test
	public void ringingScreenShowsTheButtonsOfItsType() throws Exception {
		AlermActivity morning = start(AlermActivity.class, alarm(1));
		assertTrue(ring().isPlaying());
		assertEquals(View.VISIBLE, morning.findViewById(R.id.alarm_puzzle).getVisibility());
		assertEquals(View.GONE, morning.findViewById(R.id.alarm_stop).getVisibility());
		// The countdown text is set from the screen's tick thread, so the test polls the main
		// looper until it appears.
		Host.waitUntil(() -> morning.messageView.getText().toString().endsWith("秒后停止响铃"));
		morning.findViewById(R.id.alarm_puzzle).performClick();
		Intent puzzle = shadowOf(morning).getNextStartedActivity();
		assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
		// Opening the puzzle finishes the ringing screen.
		assertTrue(morning.isFinishing());
		start(PuzzleActivity.class, puzzle);

		AlermActivity night = start(AlermActivity.class, alarm(2));
		assertEquals(View.VISIBLE, night.findViewById(R.id.alarm_stop).getVisibility());
		night.findViewById(R.id.alarm_delay).performClick();
		// Delay stops the ring, and GetupUtil's player becomes null.
		assertNull(ring());
		assertEquals(DelayActivity.class.getName(), shadowOf(night).getNextStartedActivity().getComponent().getClassName());

		// The airplane setting is written before the screen opens because it is read when the
		// ringing screen starts.
		prefs.edit().putBoolean("airplane_state", true).commit();
		AlermActivity again = start(AlermActivity.class, alarm(3));
		assertNull(ring());// asleep in airplane mode: no ring
		assertEquals(View.GONE, again.findViewById(R.id.alarm_delay).getVisibility());
		again.findViewById(R.id.alarm_stop).performClick();
		assertEquals("闹钟已关闭", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
	}

	@Test
	public void delayCountsTheReasonAndSchedulesTheReminder() {
		prefs.edit().putInt("reason0_day", 1).commit();
		DelayActivity delay = start(DelayActivity.class, new Intent());
		delay.findViewById(R.id.reason_layout3).performClick();
		delay.findViewById(R.id.reason_layout2).performClick();// a second pick moves the vote
		// Reason 0 was seeded with one vote, so two votes exist. The first pick went to
		// reason2_day and the second moved it to reason1_day, so layout 2 shows 1 vote, which is 1
		// of 2, or 50%.
		assertEquals(0, prefs.getInt("reason2_day", -1));
		assertEquals(1, prefs.getInt("reason1_day", 0));
		assertEquals("50%", ((TextView) delay.findViewById(R.id.percent2)).getText().toString());
		assertEquals("1", ((TextView) delay.findViewById(R.id.reason_text2)).getText().toString());
		delay.findViewById(R.id.slide_board).performClick();
		assertEquals(View.VISIBLE, delay.findViewById(R.id.question_panel).getVisibility());
		((SeekBar) delay.findViewById(R.id.delay_time)).setProgress(3);
		assertEquals("15分钟后", ((TextView) delay.findViewById(R.id.delay_time_text)).getText().toString());
		long now = System.currentTimeMillis();
		delay.findViewById(R.id.retract_button).performClick();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Allows 5 seconds of slack between reading now and the click. The scheduled intent must
		// carry type 3 so the reminder rings as a type 3 alarm.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 15 * 60000) < 5000);
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("type", 0));
		assertTrue(delay.isFinishing());
		// Stopping a type 3 ring leaves no scheduled alarm, so the delay reminder is cancelled.
		start(AlermActivity.class, alarm(3)).findViewById(R.id.alarm_stop).performClick();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());// stop cancels the reminder
	}

	/** Touches the clock at the given angle (degrees clockwise from 12) on its face. */
	private static void touch(View clock, int action, int degrees) {
		double r = Math.toRadians(degrees);
		// The point lies 50 px from the centre, with 0 degrees straight up. For example, 90
		// degrees on a 200x200 view gives (150, 100).
		float x = clock.getWidth() / 2f + (float) (50 * Math.sin(r)), y = clock.getHeight() / 2f - (float) (50 * Math.cos(r));
		clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, Math.round(x), Math.round(y), 0));
	}

	private static void drag(View clock, int... degrees) {
		// Down at the first angle, a move at every angle including the first, then up at the last,
		// so the dial follows the path in order.
		touch(clock, MotionEvent.ACTION_DOWN, degrees[0]);
		for (int d : degrees)
			touch(clock, MotionEvent.ACTION_MOVE, d);
		touch(clock, MotionEvent.ACTION_UP, degrees[degrees.length - 1]);
	}

	@Test
	public void oldClockSetsMorningAndNightByDragging() {
		SetTimeActivity set = start(SetTimeActivity.class, new Intent().putExtra("alerm_index", 1));
		set.findViewById(R.id.clock_help_view).performClick();
		View clock = set.findViewById(R.id.customClock1);
		// The assertions show six degrees per minute, with the hour kept as set: 90 gives :15, 90
		// to 180 gives :30 on the night time, and 90 to 270 gives :45.
		drag(clock, 90);
		assertEquals("07:15", set.morningTime.getText().toString());
		set.findViewById(R.id.night_button).performClick();
		drag(clock, 90, 180);
		assertEquals("22:30", set.nightTime.getText().toString());
		set.findViewById(R.id.morning_button).performClick();
		drag(clock, 90, 180, 270);
		assertEquals("07:45", set.morningTime.getText().toString());

		set.findViewById(R.id.rename_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("上班");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler run before the name is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("上班", set.nameView.getText().toString());
		set.findViewById(R.id.alerm_info_button).performClick();
		String info = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
		assertTrue(info, info.startsWith("【闹钟时间】\n　早起：07:45\n　早睡：22:30\n"));
		set.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// After a delete, alarm index 1 gets its default name on screen and in alerm_name1.
		assertEquals("闹钟2", set.nameView.getText().toString());
		assertEquals("闹钟2", prefs.getString("alerm_name1", ""));

		// Back keeps every edit: the screen opens again with them.
		set.findViewById(R.id.day3).performClick();
		set.findViewById(R.id.alerm_state_button).performClick();
		// Back saves the day, switch and time edits, and the new screen reads them back. Day 3
		// toggles off, day 4 stays on and the alarm is switched off.
		set.findViewById(R.id.set_time_back).performClick();
		assertTrue(set.isFinishing());
		set = start(SetTimeActivity.class, new Intent().putExtra("alerm_index", 1));
		assertEquals("闹钟2", set.nameView.getText().toString());
		assertEquals("07:45", set.morningTime.getText().toString());
		assertEquals("22:30", set.nightTime.getText().toString());
		assertFalse(set.dayOn[3]);
		assertTrue(set.dayOn[4]);
		assertFalse(set.alarmOn);
	}

	/** The clock face drawn at its size: the colour at the given angle and share of the size from the centre. */
	private static int colourAt(View view, int degrees, float radius) {
		Bitmap face = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(face));
		double r = Math.toRadians(degrees);
		// Both axes scale the radius by the width, so on a square view 0.38 means 38 percent of
		// the side from the centre.
		return face.getPixel(Math.round(view.getWidth() / 2f + (float) (radius * view.getWidth() * Math.sin(r))),
				Math.round(view.getHeight() / 2f - (float) (radius * view.getWidth() * Math.cos(r))));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void oldClockHandPointsAtTheMinute() {
		SetTimeActivity set = start(SetTimeActivity.class, new Intent().putExtra("alerm_index", 0));
		View clock = set.findViewById(R.id.customClock1);
		drag(clock, 90);
		int hand = 0xff616161;
		// After dragging to 90 degrees, the hand colour covers the point 0.38 out at 90 degrees
		// but not at 0 degrees.
		assertEquals(hand, colourAt(clock, 90, 0.38f));
		assertNotEquals(hand, colourAt(clock, 0, 0.38f));
	}

	@Test
	public void clocksAndSwitchMadeInCodeDraw() {
		// Two CustomClock classes from different packages and a Switch are built in code. Each is
		// measured and laid out at exactly 200x200 before drawing, and the test passes if none of
		// them throws.
		for (View view : new View[] { new CustomClock(app), new com.evtatia.view.CustomClock(app), new Switch(app) }) {
			view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 200, 200);
			view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		}
	}

	@Test
	public void oldClockCarriesTheHourAcrossTwelve() {
		SetTimeActivity set = start(SetTimeActivity.class, new Intent().putExtra("alerm_index", 0));
		View clock = set.findViewById(R.id.customClock1);
		// Going all the way round to 0 crosses twelve and moves the hour on, from 07 to 08:00.
		// Dragging back from 0 to 270 crosses twelve the other way and restores 07:45.
		drag(clock, 90, 180, 270, 0);
		assertEquals("08:00", set.morningTime.getText().toString());
		drag(clock, 0, 270);
		assertEquals("07:45", set.morningTime.getText().toString());
	}

	@Test
	public void settingsTabsShowTheirPanelsAndSave() {
		PreferenceActivity pref = start(PreferenceActivity.class, new Intent());
		int[][] tabs = { { R.id.general_tab, R.id.general }, { R.id.ringtone_tab, R.id.ringtone },
				{ R.id.volume_tab, R.id.volume }, { R.id.vibrate_tab, R.id.vibrate_set }, { R.id.airplane_tab, R.id.airplane_set } };
		// Each tab click leaves only its own panel visible.
		for (int[] tab : tabs) {
			pref.findViewById(tab[0]).performClick();
			for (int[] other : tabs)
				assertEquals(other == tab, pref.findViewById(other[1]).getVisibility() == View.VISIBLE);
		}
		pref.findViewById(R.id.auto_option).performClick();
		assertEquals(1, prefs.getInt("update_state", 0));

		pref.findViewById(R.id.vibrate_state).performClick();
		assertTrue(prefs.getBoolean("vibrate_state", false));
		assertEquals("开启", ((TextView) pref.findViewById(R.id.vibrate_text)).getText().toString());
		pref.findViewById(R.id.airplane_state).performClick();
		// Two clicks turn the airplane setting back off, which lands false.
		pref.findViewById(R.id.airplane_state).performClick();
		assertFalse(prefs.getBoolean("airplane_state", true));

		pref.findViewById(R.id.volume_tab).performClick();
		// Idling runs the work posted by the tab switch before the bar is touched.
		shadowOf(getMainLooper()).idle();
		View bar = pref.findViewById(R.id.volume_seekbar);
		// Pressing at the bar's full width sets the maximum, which is saved as 100.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
		assertEquals(100, prefs.getInt("volume_state", 0));
		assertEquals("100%", ((TextView) pref.findViewById(R.id.volume_label)).getText().toString());

		pref.findViewById(R.id.ringtone_tab).performClick();
		shadowOf(getMainLooper()).idle();
		ListView list = pref.findViewById(R.id.ringtone_list);
		// The list holds the one row that Media returns for internal sounds.
		assertEquals(1, list.getCount());
		list.getChildAt(0).performClick();
		assertEquals(BELL, prefs.getString("ringtone_uri_state", ""));
		assertEquals("Bell", ((TextView) pref.findViewById(R.id.ringtone_name_text)).getText().toString());
		// Picking a ringtone plays it through GetupUtil's player.
		assertTrue(ring().isPlaying());
	}

	/** The host's media store: one alarm sound, Bell, among the internal ones. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			// Only internal media queries get a row. Each requested column is filled with "1" for
			// _id and "Bell" for every other column, so any name column reads Bell. Other URIs get
			// an empty cursor with the same columns.
			if (uri.toString().startsWith("content://media/internal")) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					row[i] = cols[i].equals("_id") ? "1" : "Bell";
				c.addRow(row);
			}
			return c;
		}

		/**
		 * The other provider operations do nothing, since the tests only query.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String w, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String w, String[] a) { return 0; }
	}

	@Test
	public void updateQueuesOneDownloadPerUrl() {
		String[] urls = { "http://127.0.0.1/Getup/a.png", "http://127.0.0.1/Getup/b.png" };
		// Two URLs give two DownloadManager requests, and then the update screen finishes.
		UpdateActivity update = start(UpdateActivity.class, new Intent().putStringArrayListExtra("update_array", new ArrayList<>(Arrays.asList(urls))));
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(2, shadowOf(dm).getRequestCount());
		assertTrue(update.isFinishing());
	}
}
