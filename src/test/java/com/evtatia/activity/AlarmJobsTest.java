/*
 * Robolectric tests that drive the alarm, puzzle and delay-reason screens through their views.
 * They check the shadow media player, vibrator, airplane-mode setting, scheduled AlarmManager
 * alarms and the local server reached through Host. Most tests first save alarm plan 0 through
 * plan, then start screens with intents shaped like AlermReceiver's. player always holds the last
 * MediaPlayer created, so the assertions read the most recent ring. tearDown stops any ring and
 * removes the aj folder so the tests stay independent.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PRingtone;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The morning and night alarms, the puzzle, delay reasons and the "my" data page. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * ShadowMediaPlayer can only play a data source it has media info for, which setUp registers
	 * for this uri.
	 */
	private static final String RING = "content://media/external/audio/media/41";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The create listener sets this to the shadow of each new MediaPlayer.
	 */
	private ShadowMediaPlayer player;

	@Before
	public void setUp() throws Exception {
		// Server and storage come up before each test; startServer also gives the base URL that
		// serve builds on.
		Host.startServer();
		Host.mountStorage();
		// As on the host, a text file is no picture (pic.txt lies beside the pictures).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A 1000 ms track with no preparation delay, so playback can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, Uri.parse(RING)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
	}

	@After
	public void tearDown() {
		// Stops any ring a test left running, so the next test's player starts fresh.
		GetupUtil.StopAlarmRing();
		ShadowMediaPlayer.setCreateListener(null);
		// The files go first, because File.delete removes only an empty directory.
		File folder = new File(GetupUtil.HOME_DIRECTORY, "aj");
		for (String name : folder.exists() ? folder.list() : new String[0]) {
			new File(folder, name).delete();
		}
		folder.delete();
	}

	/** Stores plan 0 as the editor does: ring minutes 0 unless a test wants the timer. */
	private PAlerm plan(int delay, int duration, boolean vibrate, boolean airplane) {
		PAlerm plan = new PAlerm("早起");
		plan.setRingtone(new PRingtone("铃", RING));
		// 30 percent is what the 0.3 player volume checks rely on; delay is the snooze or reminder
		// minutes, and duration the ring minutes.
		plan.setVolume(30);
		plan.setDelay(delay);
		plan.setDuration(duration);
		plan.setVibrateState(vibrate);
		plan.setAirplaneState(airplane);
		plan.setFolderName("aj");
		GetupUtil.saveAlerm(ctx, 0, plan);
		return plan;
	}

	/** Intent as AlermReceiver forwards it. */
	private static Intent alarm(int type) {
		// type picks the screen: 1 morning, 2 night, 3 morning snooze, 4 night reminder, as the
		// tests below open them.
		return new Intent().putExtra("type", type).putExtra("alerm_index", 0);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs create, start and resume and makes the activity visible, so its views are
		// laid out and take clicks.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private ScheduledAlarm scheduled(int type) {
		// The type is read from each PendingIntent's saved intent; the first match wins, and null
		// means none is scheduled.
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("type", 0) == type) {
				return a;
			}
		}
		return null;
	}

	/** Fires every pending alarm of the type: the screens and plans that they open, in order. */
	private List<String> fire(int type) throws Exception {
		List<String> opened = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("type", 0) == type) {
				// Host.fire gives a label naming the screen and plan the alarm opens, for example
				// ".MorningAlermActivity0".
				opened.add(Host.fire(a.operation));
			}
		}
		// Sorting makes the result independent of the order AlarmManager lists alarms in.
		Collections.sort(opened);
		return opened;
	}

	private static void airplane(int on) {
		// Writes the system flag directly, without the broadcast a real toggle sends.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
	}

	private static int airplane() {
		// -1 when the setting was never written.
		return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
	}

	@Test
	public void morningRingsAtThePlanAndStopsAfterItsMinutes() throws Exception {
		// Snooze 10, ring 5 minutes, vibrate on, airplane handling on.
		plan(10, 5, true, true);
		airplane(1);
		MorningAlermActivity morning = start(MorningAlermActivity.class, alarm(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(ctx, Uri.parse(RING)), player.getDataSource());
		// The plan's volume of 30 percent becomes 0.3 on the player.
		assertEquals(0.3f, player.getLeftVolume(), 1e-6);
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Airplane mode started on, and the morning alarm turned it off.
		assertEquals(0, airplane());
		// The ring minutes run on the screen's own timer thread: let them pass at once.
		Thread timer = ReflectionHelpers.getField(morning, "thread");
		// The interrupt ends the wait early; the checks below expect the ring and vibration
		// stopped as if the minutes had run out.
		timer.interrupt();
		timer.join(5000);
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(shadowOf(vibrator).isVibrating());
		// Running out only silences the alarm; the screen stays open.
		assertFalse(morning.isFinishing());
	}

	@Test
	public void snoozeSchedulesTypeThreeAfterThePlanMinutes() throws Exception {
		// Snooze 7 minutes, no ring timer, no vibration, airplane handling off.
		plan(7, 0, false, false);
		airplane(1);
		MorningAlermActivity morning = start(MorningAlermActivity.class, alarm(1));
		// With airplane handling off, the setting stays at 1.
		assertEquals(1, airplane());
		assertFalse(shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Zero ring minutes means no timer thread at all.
		assertNull(ReflectionHelpers.getField(morning, "thread"));
		// Read just before the click; the 3000 ms tolerance below covers the time in between.
		long now = System.currentTimeMillis();
		morning.findViewById(R.id.delay).performClick();
		ScheduledAlarm snooze = scheduled(3);
		assertEquals(AlarmManager.RTC_WAKEUP, snooze.type);
		// 7 * 60000 = 420000 ms after the click.
		assertEquals(now + 7 * 60000, snooze.triggerAtTime, 3000);
		// Firing the snooze opens the morning screen for plan 0 again.
		assertEquals(".MorningAlermActivity0", Host.fire(snooze.operation));
		assertEquals("闹铃延迟7分钟后再响", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(morning.isFinishing());
		// A second plan's snooze keeps the first one's.
		GetupUtil.saveAlerm(ctx, 1, GetupUtil.loadAlerm(ctx, 0));
		start(MorningAlermActivity.class, alarm(1).putExtra("alerm_index", 1)).findViewById(R.id.delay).performClick();
		// Sorted labels show that both plans' snoozes are pending, 0 and 1.
		assertEquals(Arrays.asList(".MorningAlermActivity0", ".MorningAlermActivity1"), fire(3));
		// Type 3 brings the same screen back; with no snooze minutes the row is hidden.
		plan(0, 0, false, false);
		// Starts the screen with the snooze alarm's own saved intent, type 3, instead of one built
		// by alarm.
		morning = start(MorningAlermActivity.class, shadowOf(snooze.operation).getSavedIntent());
		// The whole row is hidden, so the check reads the button's parent.
		assertEquals(View.GONE, ((View) morning.findViewById(R.id.delay).getParent()).getVisibility());
		// Getting up also releases the player and closes the screen.
		morning.findViewById(R.id.getup).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(morning.isFinishing());
	}

	/** A 3x3 picture whose piece k is red k * 20, and its text, in plan folder "aj". */
	private static void picture() throws Exception {
		File folder = new File(GetupUtil.HOME_DIRECTORY, "aj");
		folder.mkdirs();
		BufferedImage img = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 30; x++) {
			for (int y = 0; y < 30; y++) {
				// The piece is row * 3 + column of 10-pixel cells, shifted into the red byte:
				// pixel (25, 12) is row 1, column 2, piece 5, red 100.
				img.setRGB(x, y, (y / 10 * 3 + x / 10) * 20 << 16);
			}
		}
		// The file name sun.png matches the name "sun" in pic.txt.
		ImageIO.write(img, "png", new File(folder, "sun.png"));
		FileOutputStream out = new FileOutputStream(new File(folder, "pic.txt"));
		// A JSON list pairing a picture name with its text, which the solved puzzle shows.
		out.write("[{\"name\":\"sun\",\"content\":\"日出的故事\"}]".getBytes("UTF-8"));
		out.close();
	}

	private static void touch(View v, int action, int x, int y) {
		// Down time, event time and meta state are all 0; idling the main looper runs anything the
		// touch posted.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View piece(Activity puzzle, int i) {
		// Pieces 0 to 4 sit in the first tray row and 5 to 8 in the second; piece 7 is child 2 of
		// pic_select_layout1.
		return ((LinearLayout) puzzle.findViewById(i < 5 ? R.id.pic_select_layout0 : R.id.pic_select_layout1)).getChildAt(i % 5);
	}

	private static ImageView place(Activity puzzle, int j) {
		return (ImageView) ((ViewGroup) puzzle.findViewById(R.id.pic_put_layout)).getChildAt(j);
	}

	/** Drags the piece onto place j and lets it go. */
	private static void drop(Activity puzzle, View piece, int j) {
		View board = puzzle.findViewById(R.id.pic_put_layout);
		View move = puzzle.findViewById(R.id.pic_move);
		ImageView place = place(puzzle, j);
		touch(piece, MotionEvent.ACTION_DOWN, 0, 0);
		// Place j's position in the board's parent, less the move view's position, gives the
		// distance to drag.
		int dx = place.getLeft() + board.getLeft() - move.getLeft(), dy = place.getTop() + board.getTop() - move.getTop();
		touch(piece, MotionEvent.ACTION_MOVE, dx, dy);
		touch(piece, MotionEvent.ACTION_MOVE, dx, dy);
		touch(piece, MotionEvent.ACTION_UP, dx, dy);
	}

	/** Drags every piece onto each place in turn until one takes it; wrong places send it back. */
	private static void solve(Activity puzzle) {
		// Tries places 0, 1, 2 and on for each piece until it leaves the tray.
		for (int i = 0; i < 9; i++) {
			View piece = piece(puzzle, i);
			for (int j = 0; piece.getVisibility() == View.VISIBLE; j++) {
				boolean empty = place(puzzle, j).getDrawable() == null;
				drop(puzzle, piece, j);
				// A piece leaves the tray exactly when its place was empty before and shows a
				// picture after.
				assertEquals(empty && place(puzzle, j).getDrawable() != null, piece.getVisibility() != View.VISIBLE);
			}
		}
	}

	/** Holds the finger on the view until the long press fires, lifts it, and answers the dialog asked. */
	private static void longPress(View v, int button) {
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		// Two seconds of main-looper time pass the system long-press timeout, so the long press
		// fires before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(v, MotionEvent.ACTION_UP, 1, 1);
		// button is an AlertDialog.BUTTON_ constant: POSITIVE confirms, NEGATIVE cancels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SensorEvent shake(float x) {
		// The event is made through its hidden constructor with three values: x as given, y 0, and
		// z 9.8, the pull of gravity.
		SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class, ReflectionHelpers.ClassParameter.from(int.class, 3));
		event.values[0] = x;
		event.values[2] = 9.8f;
		return event;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void puzzleFromTheMorningFinishesWithTheLocalPicture() throws Exception {
		plan(10, 0, false, false);
		picture();
		// With a saved group id, my_group is expected to open MyGroupActivity at the end.
		ctx.getSharedPreferences("Getup", Context.MODE_PRIVATE).edit().putInt("group_id", 9).commit();
		SensorManager sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Gives the puzzle an accelerometer to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MorningAlermActivity morning = start(MorningAlermActivity.class, alarm(1));
		morning.findViewById(R.id.puzzle).performClick();
		// Starts the puzzle with the intent the morning screen launched.
		PuzzleActivity puzzle = start(PuzzleActivity.class, shadowOf(morning).getNextStartedActivity());
		// The ring keeps playing while the puzzle is open.
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// An event with x 0 leaves the volume at 0.3, and one with x 20 lowers it to 0.1.
		shadowOf(sensors).sendSensorEventToListeners(shake(0));
		assertEquals(0.3f, player.getLeftVolume(), 1e-6);
		shadowOf(sensors).sendSensorEventToListeners(shake(20));
		assertEquals(0.1f, player.getLeftVolume(), 1e-6);
		View origin = puzzle.findViewById(R.id.origin);
		// Holding show_origin shows the whole 30 px picture, and lifting hides it.
		touch(puzzle.findViewById(R.id.show_origin), MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(View.VISIBLE, origin.getVisibility());
		assertEquals(30, ((BitmapDrawable) ((ImageView) origin).getDrawable()).getBitmap().getWidth());
		touch(puzzle.findViewById(R.id.show_origin), MotionEvent.ACTION_UP, 0, 0);
		assertEquals(View.GONE, origin.getVisibility());
		solve(puzzle);
		// Place k must show piece k: red k * 20 at its pixel (5, 5).
		for (int k = 0; k < 9; k++) {
			Bitmap piece = ((BitmapDrawable) ((ImageView) ((ViewGroup) puzzle.findViewById(R.id.pic_put_layout)).getChildAt(k)).getDrawable()).getBitmap();
			assertEquals(k * 20, Color.red(piece.getPixel(5, 5)));
		}
		// Solving stops the ring.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals("日出的故事", ((TextView) puzzle.findViewById(R.id.pic_content)).getText().toString());
		assertTrue(puzzle.findViewById(R.id.pic_content).isShown());
		assertEquals(View.GONE, puzzle.findViewById(R.id.change).getVisibility());
		puzzle.findViewById(R.id.share).performClick();
		Intent share = shadowOf(puzzle).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Folder, file name with .png, and text are joined with slashes so one assert checks all
		// three.
		assertEquals("aj/sun.png/日出的故事", share.getStringExtra("folder_name") + "/" + share.getStringExtra("pic_name") + "/" + share.getStringExtra("pic_content"));
		puzzle.findViewById(R.id.my_group).performClick();
		assertEquals(MyGroupActivity.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void puzzleDefaultPictureAndThreeChanges() {
		// A folder that does not exist makes the puzzle fall back to its built-in picture, 300 px
		// wide.
		Intent intent = new Intent().putExtra("change_count", 2).putExtra("folder_name", "none");
		PuzzleActivity puzzle = start(PuzzleActivity.class, intent);
		assertEquals(300, ((BitmapDrawable) ((ImageView) puzzle.findViewById(R.id.origin)).getDrawable()).getBitmap().getWidth());
		// Changing starts a new puzzle with the count raised to 3 and an empty folder name.
		puzzle.findViewById(R.id.change).performClick();
		Intent next = shadowOf(puzzle).getNextStartedActivity();
		assertEquals(3, next.getIntExtra("change_count", 0));
		assertEquals("", next.getStringExtra("folder_name"));
		puzzle = start(PuzzleActivity.class, next.putExtra("folder_name", "none"));
		// At 3 changes the change button is gone.
		assertEquals(View.GONE, puzzle.findViewById(R.id.change).getVisibility());
		// After a drop on a wrong place, the piece of that place, only tapped, goes back.
		ArrayList<Integer> order = ReflectionHelpers.getField(puzzle, "randomIntList");
		// One past piece 0's place, wrapping at 9, so it is always wrong; place 8 gives 0.
		int wrong = (order.get(0) + 1) % 9;
		drop(puzzle, piece(puzzle, 0), wrong);
		// The tray piece whose own place is the wrong one.
		View owner = piece(puzzle, order.indexOf(wrong));
		touch(owner, MotionEvent.ACTION_DOWN, 0, 0);
		touch(owner, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(View.VISIBLE, owner.getVisibility());
		// The wrong place is empty again.
		assertNull(place(puzzle, wrong).getDrawable());
		solve(puzzle);
		assertTrue(puzzle.findViewById(R.id.pic_content).isShown());
		// Unlike the morning run, which had a saved group and a picture folder, share and my_group
		// stay hidden here.
		assertFalse(puzzle.findViewById(R.id.share).isShown());
		assertFalse(puzzle.findViewById(R.id.my_group).isShown());
	}

	@Test
	public void nightRingsThenDelayOpensReasonsAndSleepTurnsAirplaneOn() {
		// Vibrate and airplane handling on; airplane mode starts off.
		plan(10, 0, true, true);
		airplane(0);
		NightAlermActivity night = start(NightAlermActivity.class, alarm(2));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(0.3f, player.getLeftVolume(), 1e-6);
		assertTrue(shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Delaying stops the ring and opens the reason screen for the same plan index.
		night.findViewById(R.id.delay).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		Intent next = shadowOf(night).getNextStartedActivity();
		assertEquals(NightDelayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("alerm_index", -1));
		// Delaying leaves airplane mode off.
		assertEquals(0, airplane());
		// Type 4, the reminder, opens the night screen again; choosing sleep turns airplane mode
		// on, stops the ring and closes.
		night = start(NightAlermActivity.class, alarm(4));
		night.findViewById(R.id.sleep).performClick();
		assertEquals(1, airplane());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(night.isFinishing());
	}

	/** Each shown reason: name, percent and bar width. */
	private static String reasons(Activity screen) {
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.delay_reason_stat);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (item.getVisibility() == View.VISIBLE) {
				// Each entry reads name, percent, ':' and bar width, for example 影视100%: followed
				// by full.
				s.append(((TextView) item.findViewById(R.id.name)).getText()).append(((TextView) item.findViewById(R.id.percent)).getText())
						.append(':').append(item.findViewById(R.id.bar).getLayoutParams().width).append(' ');
			}
		}
		return s.toString().trim();
	}

	private static JsonNode serve(String query) throws Exception {
		// Calls the test server's action endpoint directly and parses its JSON reply.
		InputStream in = new URL(Host.startServer() + "/GetupServer/getupAction?action=" + query).openStream();
		JsonNode answer = new ObjectMapper().readTree(in);
		in.close();
		return answer;
	}

	/** Width of the server's delay reason chart: 44 px a reason (one at least). */
	private static int chartWidth() throws Exception {
		// Fetches the chart image from the url in the reply and reads its width.
		return ImageIO.read(new URL(serve("get_delay_reason_pic").get("url").asText())).getWidth();
	}

	@Test
	public void delayReasonsCountedRemindedReportedAndShownOnMyPage() throws Exception {
		DataActivity data = start(DataActivity.class, new Intent());
		// A fresh data page shows the six built-in reasons, each at 0% with a 2 px bar.
		assertEquals("聚会0%:2 充电0%:2 影视0%:2 游戏0%:2 加班0%:2 其他0%:2", reasons(data));
		// The width the bar of the most-picked reason reaches: display width less 160 dp, plus 2.
		// Bars scale to the top count, so two reasons at 50% both get it.
		int full = data.getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(ctx, 160) + 2;
		NightDelayActivity delay = start(NightDelayActivity.class, new Intent().putExtra("alerm_index", 0));
		LinearLayout list = (LinearLayout) delay.findViewById(R.id.delay_reason_stat);
		// A second pick replaces the first: only 影视, child 2, ends up picked, at 100%.
		list.getChildAt(1).performClick();
		list.getChildAt(2).performClick();
		assertEquals("聚会0%:2 充电0%:2 影视100%:" + full + " 游戏0%:2 加班0%:2 其他0%:2", reasons(delay));
		// A long press only asks to delete: cancelled, tonight's pick stays; confirmed, the reason goes.
		longPress(list.getChildAt(3), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("聚会0%:2 充电0%:2 影视100%:" + full + " 游戏0%:2 加班0%:2 其他0%:2", reasons(delay));
		longPress(list.getChildAt(0), AlertDialog.BUTTON_POSITIVE);
		// A new reason is picked as soon as it is added, so it takes the 100% from 影视.
		String mine = add(delay, "熬");
		// Added reasons come after the built-in ones.
		assertEquals("充电0%:2 影视0%:2 游戏0%:2 加班0%:2 其他0%:2 " + mine + "100%:" + full, reasons(delay));
		// With remind set, ok schedules a type 4 reminder.
		delay.findViewById(R.id.remind).performClick();
		// Reporting 其他 first means the chart already has one reason, so the new one later widens
		// it by exactly 44 px instead of staying at the one-reason minimum.
		serve("report_delay_reason&delay_reason_name=" + URLEncoder.encode("其他", "UTF-8"));
		int chart = chartWidth();
		long now = System.currentTimeMillis();
		delay.findViewById(R.id.ok).performClick();
		ScheduledAlarm remind = scheduled(4);
		// 10 * 60000 = 600000 ms after ok, within 3 s.
		assertEquals(now + 10 * 60000, remind.triggerAtTime, 3000);
		assertEquals(".NightAlermActivity0", Host.fire(remind.operation));
		assertTrue(delay.isFinishing());
		// A second plan's reminder keeps the first one's.
		delay = start(NightDelayActivity.class, new Intent().putExtra("alerm_index", 1));
		delay.findViewById(R.id.remind).performClick();
		delay.findViewById(R.id.ok).performClick();
		// Both reminders are pending, for plans 0 and 1.
		assertEquals(Arrays.asList(".NightAlermActivity0", ".NightAlermActivity1"), fire(4));
		// The report runs in the background, so this polls until one more 44 px column appears.
		Host.waitUntil(() -> chartWidth() == chart + 44);
		// Counts are kept: the next evening and the "my" page start from them.
		delay = start(NightDelayActivity.class, new Intent().putExtra("alerm_index", 0));
		((LinearLayout) delay.findViewById(R.id.delay_reason_stat)).getChildAt(0).performClick();
		// Saved counts are 1 each for 充电 (picked tonight) and the added reason, so each shows 50%.
		assertEquals("充电50%:" + full + " 影视0%:2 游戏0%:2 加班0%:2 其他0%:2 " + mine + "50%:" + full, reasons(delay));
		data = start(DataActivity.class, new Intent());
		// Without ok, tonight's 充电 pick is not saved, so the data page still shows only the added
		// reason.
		assertEquals("充电0%:2 影视0%:2 游戏0%:2 加班0%:2 其他0%:2 " + mine + "100%:" + full, reasons(data));

		// A reason added, so picked, then deleted, is neither kept nor reported.
		add(delay, "删");
		// Child 6, after the five built-in reasons and the first added one, is the reason just
		// added.
		longPress(((LinearLayout) delay.findViewById(R.id.delay_reason_stat)).getChildAt(6), AlertDialog.BUTTON_POSITIVE);
		// Lets pending requests finish before the baseline width is read.
		Host.joinRequests();
		int before = chartWidth();
		delay.findViewById(R.id.ok).performClick();
		Host.joinRequests();
		// Nothing was reported for the deleted pick, so the chart width is unchanged.
		assertEquals(before, chartWidth());
		data = start(DataActivity.class, new Intent());
		assertEquals("充电0%:2 影视0%:2 游戏0%:2 加班0%:2 其他0%:2 " + mine + "100%:" + full, reasons(data));
	}

	/** Adds a reason of a name new to the server through the add dialog; gives the name. */
	private static String add(Activity delay, String prefix) {
		delay.findViewById(R.id.add).performClick();
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		// A nanoTime suffix below 100000 gives a name the server has not seen, for example 熬42317.
		String name = prefix + System.nanoTime() % 100000;
		((EditText) shadowOf(add).getView()).setText(name);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the add takes effect before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
		return name;
	}
}
