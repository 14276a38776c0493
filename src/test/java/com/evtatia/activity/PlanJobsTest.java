/*
 * Drives the plan screens under Robolectric from start to finish. Plans are written straight to
 * storage with GetupUtil.saveAlerm, a screen is built over them, and taps and dial drags are
 * played into its views. The outcome is then read back from storage, from the shadow AlarmManager
 * and, for reports, from the HTTP server that setUp starts. The click and answer helpers idle the
 * main looper after each action so that posted work has run before any assertion, and choose
 * carries a child screen's result back to the editor by hand. Alarms are found by request code:
 * these tests expect twice the plan slot for the morning alarm and one more for the night alarm.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PRingtone;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Plan list, plan editor, plan preferences, alarm delivery. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
	/**
	 * The Robolectric application, used as the context for GetupUtil and to reach the AlarmManager
	 * service.
	 */
	private Application app;
	/**
	 * Base URL returned by Host.startServer, to which the server's getupAction queries are
	 * appended.
	 */
	private String server;

	@Before
	public void setUp() throws Exception {
		server = Host.startServer();
		Host.mountStorage();
		app = RuntimeEnvironment.getApplication();
	}

	/** The local picture folder that the preferences test puts in the shared home directory. */
	private static final String[] LOCAL = {"folder.txt", "sea/wave.png", "sea"};

	@After
	public void tearDown() {
		// Order matters: File.delete refuses a non-empty directory, so sea/wave.png must go before
		// sea. Names that were never created are passed over, since delete then just returns
		// false.
		for (String name : LOCAL) {
			new File(GetupUtil.HOME_DIRECTORY, name).delete();
		}
	}

	/**
	 * Stores the plan at that slot and returns it, so a caller can change it and save it again. An
	 * empty time string means no alarm for that part of the day, which the plan list shows as
	 * XX:XX.
	 */
	private PAlerm plan(int index, String name, String morning, String night) {
		PAlerm alerm = new PAlerm(name);
		alerm.setMorningTime(morning);
		alerm.setNightTime(night);
		GetupUtil.saveAlerm(app, index, alerm);
		return alerm;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The time ("HH:MM", within the next day) of the alarm with that request code, or null when none. */
	private String alarm(int requestCode) {
		// Only the first alarm with a matching request code is read. The assertion fails the test
		// if its trigger is not in the future or lies more than 86400000 ms (24 hours) ahead, so
		// an alarm set for the wrong day shows up here rather than as a wrong time.
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// a.operation is the PendingIntent the app scheduled, and its request code tells plan
			// and part of day apart.
			if (shadowOf(a.operation).getRequestCode() == requestCode) {
				assertTrue(a.triggerAtTime > System.currentTimeMillis() && a.triggerAtTime <= System.currentTimeMillis() + 86400000L);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(a.triggerAtTime);
				return GetupUtil.hourMinute2text(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			}
		}
		return null;
	}

	/** Width of the server's morning time chart: it grows by one bar per distinct time reported. */
	private int morningChartWidth() throws Exception {
		String action = server + "/GetupServer/getupAction?action=";
		// Reporting 06:00 on every call makes sure the chart has a bar. Since a time already
		// reported adds no bar, repeating this report leaves the width unchanged, so any growth
		// comes from the app's own report.
		new URL(action + "report_alerm&morning_time=06:00").openStream().close();
		// The action answers with JSON whose url field points at the rendered chart image, which
		// ImageIO then reads.
		String url = new ObjectMapper().readTree(new URL(action + "get_morning_time_pic")).get("url").asText();
		return ImageIO.read(new URL(url)).getWidth();
	}

	private SetAlermActivity editor(int index, String... names) {
		Intent intent = new Intent(app, SetAlermActivity.class);
		// The editor takes all plan names from alerm_name_array and its own slot from alerm_index.
		// setup runs create, start and resume, so its views exist when the helper returns.
		intent.putStringArrayListExtra("alerm_name_array", new ArrayList<String>(Arrays.asList(names)));
		intent.putExtra("alerm_index", index);
		return Robolectric.buildActivity(SetAlermActivity.class, intent).setup().get();
	}

	/** Touches a square dial at the given clock angles (degrees from 12, clockwise): down, moves, up. */
	private static void drag(View dial, int... degrees) {
		for (int i = 0; i < degrees.length; i++) {
			// Touch points lie on a circle around the view's centre, a quarter of its width
			// across. 0 degrees is straight up and 90 is to the right, so on a 400 by 400 dial, 90
			// degrees touches (300, 200) and 180 degrees touches (200, 300).
			double r = dial.getWidth() / 4.0, a = Math.toRadians(degrees[i]);
			// The first angle is always ACTION_DOWN even when it is also the last, so a drag with
			// a single angle sends only a press and no ACTION_UP.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == degrees.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (dial.getWidth() / 2 + r * Math.sin(a)), (float) (dial.getHeight() / 2 - r * Math.cos(a)), 0));
		}
	}

	private static void click(Activity activity, int id) {
		// Idling the main looper runs whatever the click posted, such as a dialog being shown,
		// before the caller looks at the result.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Answers the latest dialog: types the text into its field (when given) and presses the button. */
	private static AlertDialog answer(String typed, int button) {
		// Only the most recently created AlertDialog is answered, so callers must answer right
		// after the step that opens it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This assumes the dialog's custom view is the EditText itself and not a layout holding
		// it.
		if (typed != null) {
			((EditText) shadowOf(dialog).getView()).setText(typed);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Clicks the editor's row, runs the screen it starts with the user's steps, presses its OK and hands back the result. */
	private <T extends Activity> void choose(SetAlermActivity editor, int row, Class<T> screen, Consumer<T> steps) {
		click(editor, row);
		// The editor, not the test, starts the screen, so the intent it sent is taken from the
		// shadow and checked to name the expected class.
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Built from that same intent so the screen sees the extras the editor put in it.
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		steps.accept(activity);
		click(activity, R.id.ok);
		// Robolectric does not pass results between separately built activities, so the result
		// code and data the screen set when OK was pressed are delivered to the editor's
		// onActivityResult here.
		shadowOf(editor).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
	}

	@Test
	public void planListShowsPlansAndSwitchesTheirTimes() {
		// Six plans fill slots 0 to 5, with morning times 07:30 to 07:35. Only slot 1 has a night
		// time, so its cell is the one checked for both times.
		for (int i = 0; i < 6; i++) {
			plan(i, "计划" + i, "07:3" + i, i == 1 ? "22:00" : "");
		}
		AlermStatActivity activity = Robolectric.buildActivity(AlermStatActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.item_grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, grid.getAdapter().getCount());
		View cell = grid.getChildAt(1);
		assertEquals("计划1", text(cell, R.id.name));
		assertEquals("07:31", text(cell, R.id.morning_time));
		assertEquals("22:00", text(cell, R.id.night_time));
		// A plan with an empty night time shows XX:XX.
		assertEquals("XX:XX", text(grid.getChildAt(0), R.id.night_time));

		// Turning off slot 1's morning alarm must cancel request code 2 only, while code 3, its
		// night alarm, stays at 22:00.
		cell.findViewById(R.id.morning_state).performClick();
		assertEquals("早闹钟已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(GetupUtil.loadAlerm(app, 1).getMorningState());
		assertNull(alarm(2));
		assertEquals("22:00", alarm(3));
		cell.findViewById(R.id.night_state).performClick();
		assertEquals("晚闹钟已关闭", ShadowToast.getTextOfLatestToast());
		assertNull(alarm(3));
		// Turning it back on schedules 07:31 again, within the next day, and saves the state as
		// on.
		cell.findViewById(R.id.morning_state).performClick();
		assertEquals("早闹钟已开启", ShadowToast.getTextOfLatestToast());
		assertTrue(GetupUtil.loadAlerm(app, 1).getMorningState());
		assertEquals("07:31", alarm(2));
	}

	@Test
	public void planListAddSlotAsksNameAndOpensEditor() {
		plan(0, "早起", "07:00", "");
		AlermStatActivity activity = Robolectric.buildActivity(AlermStatActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.item_grid);
		shadowOf(Looper.getMainLooper()).idle();
		// With a single plan, the second cell is the add slot.
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.add).getVisibility());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// A blank name is replaced by a default numbered from the slot: slot 1 gives 闹铃计划2. The
		// plan is saved under that name before the editor opens.
		answer(" ", DialogInterface.BUTTON_POSITIVE);

		assertEquals("闹铃计划2", GetupUtil.loadAlerm(app, 1).getName());
		// The editor is started for a result, with the new slot as alerm_index and the names of
		// both plans in slot order.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SetAlermActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("alerm_index", -1));
		assertEquals(Arrays.asList("早起", "闹铃计划2"), started.getStringArrayListExtra("alerm_name_array"));
	}

	@Test
	public void editorSetsTimesDaysAndNameThenSavesSchedulesAndReports() throws Exception {
		// Both times are empty, so the editor starts with the morning and night times off.
		plan(0, "早起", "", "");
		SetAlermActivity editor = editor(0, "早起");
		click(editor, R.id.mask);
		// Press at 3 o'clock, move through 6 and 9, and release at 15 degrees; the dial turns this
		// path into 08:02.
		drag(editor.findViewById(R.id.clock), 90, 180, 270, 15);
		assertEquals("08:02", text(editor, R.id.time));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.time_on).getVisibility());
		assertEquals(app.getResources().getColor(R.color.set_alerm_time_state_on), ((ColorDrawable) editor.findViewById(R.id.time_state).getBackground()).getColor());
		// Switching the time off shows XX:XX. Switching it on again restores the time set before
		// rather than a default.
		click(editor, R.id.time_state);
		assertEquals("XX:XX", text(editor, R.id.time));
		click(editor, R.id.time_state);
		assertEquals("08:02", text(editor, R.id.time));
		// The night tab starts off because the plan has no night time, and turning it on gives
		// 21:00.
		click(editor, R.id.night_time);
		assertEquals("XX:XX", text(editor, R.id.time));
		click(editor, R.id.time_state);
		assertEquals("21:00", text(editor, R.id.time));
		// Days start on, as the untouched day 1 saves as true, so one click on day0 saves it as
		// false.
		click(editor, R.id.day0);
		click(editor, R.id.edit);
		// A name of only spaces is refused and the old name is kept.
		answer("  ", DialogInterface.BUTTON_POSITIVE);
		assertEquals("早起", text(editor, R.id.name));
		click(editor, R.id.edit);
		answer("上班", DialogInterface.BUTTON_POSITIVE);
		assertEquals("上班", text(editor, R.id.name));

		// The width is taken before saving, so the later check counts only the report that saving
		// sends.
		int chart = morningChartWidth();
		click(editor, R.id.ok);
		assertTrue(editor.isFinishing());
		PAlerm saved = GetupUtil.loadAlerm(app, 0);
		assertEquals("上班 08:02 21:00 false true", saved.getName() + " " + saved.getMorningTime() + " " + saved.getNightTime() + " " + saved.getDay(0) + " " + saved.getDay(1));
		// Slot 0's morning and night alarms use request codes 0 and 1.
		assertEquals("08:02", alarm(0));
		assertEquals("21:00", alarm(1));
		// The report reaches the server asynchronously. The new, distinct time 08:02 adds one bar
		// 44 pixels wide, so the width is polled until it has grown by exactly that.
		Host.waitUntil(() -> morningChartWidth() == chart + 44);
	}

	@Test
	public void editorListDialogBackAndDelete() {
		plan(0, "一", "06:00", "");
		plan(1, "二", "06:10", "23:00");
		plan(2, "三", "06:20", "");
		SetAlermActivity editor = editor(1, "一", "二", "三");
		// Tapping the name lists every plan in slot order. Picking another one finishes this
		// editor and starts one for that slot.
		click(editor, R.id.name);
		assertArrayEquals(new CharSequence[]{"一", "二", "三"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(editor.isFinishing());
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(0, started.getIntExtra("alerm_index", -1));

		editor = Robolectric.buildActivity(SetAlermActivity.class, started).setup().get();
		click(editor, R.id.day3);
		// Going back with an unsaved change asks whether to save it, naming the plan, and the
		// positive button saves.
		editor.onBackPressed();
		assertEquals("保存对‘一’的更改？", shadowOf(answer(null, DialogInterface.BUTTON_POSITIVE)).getTitle());
		assertTrue(editor.isFinishing());
		// Day 3 started on and the one click turned it off, so false here proves the answer saved
		// the change.
		assertFalse(GetupUtil.loadAlerm(app, 0).getDay(3));

		editor = editor(0, "一", "二", "三");
		// Deleting slot 0 moves each later plan down one slot, and their alarms move with them.
		click(editor, R.id.remove);
		answer(null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertEquals("二", GetupUtil.loadAlerm(app, 0).getName());
		assertEquals("三", GetupUtil.loadAlerm(app, 1).getName());
		assertNull(GetupUtil.loadAlerm(app, 2));
		// After the shift, 二 owns codes 0 and 1 and 三 owns codes 2 and 3. 三 has no night time, so
		// code 3 is empty, and code 4, formerly 三's morning alarm, has been cancelled.
		assertEquals(Arrays.asList("06:10", "23:00", "06:20", null, null), Arrays.asList(alarm(0), alarm(1), alarm(2), alarm(3), alarm(4)));
	}

	private static boolean previewPlaying() {
		try {
			// Reads the private static GetupUtil.mediaPlayer by reflection to see whether the
			// chosen ringtone is sounding. A renamed or missing field fails the test with an
			// AssertionError.
			Field player = GetupUtil.class.getDeclaredField("mediaPlayer");
			player.setAccessible(true);
			return ((MediaPlayer) player.get(null)).isPlaying();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The host's media store: one system ringtone and one music file. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are whatever the caller asked for, so each row must hold exactly one
			// value per requested column.
			MatrixCursor cursor = new MatrixCursor(projection);
			// A one-column query gets the music file path whatever the URI. Wider queries get the
			// ringtone only for the internal volume, and an empty cursor otherwise.
			if (projection.length == 1) {
				cursor.addRow(new Object[]{"/sdcard/Music/晨曲.mp3"});
			} else if (uri.toString().contains("internal")) {
				cursor.addRow(new Object[]{7, "铃声", "content://media/internal/audio/media", "铃声"});
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void preferencesShowInEditorAndAreSavedWithOk() throws Exception {
		// Only folder.txt and sea/wave.png are copied. The third name in LOCAL is the directory
		// made here, which tearDown deletes last.
		new File(GetupUtil.HOME_DIRECTORY, "sea").mkdirs();
		for (String name : Arrays.copyOf(LOCAL, 2)) {
			Files.copy(new File("stubs/server/seed", name).toPath(), new File(GetupUtil.HOME_DIRECTORY, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Registered under the media authority, so the app's MediaStore queries reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		for (String uri : new String[]{"content://media/internal/audio/media/7", "/sdcard/Music/晨曲.mp3"}) {
			// ShadowMediaPlayer can play only the sources it has media info for. Each source here
			// gets a duration of 1000 ms and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		plan(0, "早起", "07:00", "");
		SetAlermActivity editor = editor(0, "早起");
		click(editor, R.id.preference);

		choose(editor, R.id.folder_name, PreferenceFolderActivity.class, folders -> {
			ListView list = folders.findViewById(R.id.folder_list);
			ArrayAdapter<String> names = (ArrayAdapter<String>) list.getAdapter();
			// The all-folders entry is listed last. The folder is picked by its display name,
			// while the plan stores its directory name, sea.
			assertEquals("全部", names.getItem(names.getCount() - 1));
			list.performItemClick(null, names.getPosition("大海"), 0);
		});
		assertEquals("大海", text(editor, R.id.folder_name_value));
		choose(editor, R.id.ringtone, RingtoneActivity.class, ringtones -> {
			ListView list = ringtones.findViewById(R.id.ringtone_list);
			assertEquals("铃声", list.getAdapter().getItem(0));
			list.performItemClick(null, 0, 0);
			assertTrue(previewPlaying());
			// The music tab lists files by name without the extension.
			click(ringtones, R.id.music);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("晨曲", list.getAdapter().getItem(0));
			list.performItemClick(null, 0, 0);
		});
		assertEquals("晨曲", text(editor, R.id.ringtone_value));
		// Delay gets a drag ending at 180 degrees, while duration and volume each get a single
		// press, which sends no ACTION_UP.
		choose(editor, R.id.delay, PreferenceValueActivity.class, value -> drag(value.findViewById(R.id.value), 90, 180));
		choose(editor, R.id.duration, PreferenceValueActivity.class, value -> drag(value.findViewById(R.id.value), 270));
		choose(editor, R.id.volume, PreferenceValueActivity.class, value -> {
			drag(value.findViewById(R.id.value), 90);
			assertEquals("25", text(value, R.id.value_text));
		});
		assertEquals("15分钟 23分钟 25%", text(editor, R.id.delay_value) + " " + text(editor, R.id.duration_value) + " " + text(editor, R.id.volume_value));
		// Vibrate and airplane start off, so one click each saves them as true.
		click(editor, R.id.vibrate_state);
		click(editor, R.id.airplane_state);

		click(editor, R.id.ok);
		PAlerm saved = GetupUtil.loadAlerm(app, 0);
		assertEquals("sea 大海 15 23 25 true true", saved.getFolderName() + " " + saved.getFolderDisplayName() + " " + saved.getDelay() + " "
				+ saved.getDuration() + " " + saved.getVolume() + " " + saved.getVibrateState() + " " + saved.getAirplaneState());
		// This relies on PRingtone's equals, comparing a display name and a file path.
		assertEquals(new PRingtone("晨曲", "/sdcard/Music/晨曲.mp3"), saved.getRingtone());
	}

	/** Fires the scheduled alarm with that request code through the host: the screen and plan that it opens, or null. */
	private String fire(int requestCode) throws Exception {
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (shadowOf(a.operation).getRequestCode() == requestCode) {
				// Host.fire delivers the PendingIntent and reports the screen it opened. A plan
				// whose day is off today opens nothing and gives null.
				return Host.fire(a.operation);
			}
		}
		return null;
	}

	@Test
	public void alarmsOpenScreensOnPlanDaysAndBootSchedulesAgain() throws Exception {
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so this gives 0 for Sunday up to 6 for
		// Saturday, the index that setDay takes.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		plan(0, "一", "06:40", "22:45");
		PAlerm alerm = plan(1, "二", "07:00", "22:00");
		// The day is changed after plan already saved slot 1, so the plan is saved again.
		alerm.setDay(today, false);
		GetupUtil.saveAlerm(app, 1, alerm);
		// Plan 0's alarms open the morning and night screens for slot 0. Slot 1's alarms exist but
		// open nothing today.
		assertEquals(Arrays.asList(".MorningAlermActivity0", ".NightAlermActivity0", null, null), Arrays.asList(fire(0), fire(1), fire(2), fire(3)));

		for (int i = 0; i < 2; i++) {
			// A null plan cancels that slot's alarms, leaving none scheduled before the boot
			// broadcast.
			GetupUtil.setAlerm(app, i, null);
		}
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// The boot receiver schedules every saved plan again, including slot 1's, because the day
		// check applies when an alarm fires, not when it is set.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("06:40", "22:45", "07:00", "22:00"), Arrays.asList(alarm(0), alarm(1), alarm(2), alarm(3)));
	}
}
