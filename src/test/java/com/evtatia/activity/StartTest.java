package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PFolder;
import com.evtatia.bean.PGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 1 (the intro) and every screen of the manifest started with its callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.mountStorage();
	}

	@After
	public void tearDown() {
		GetupUtil.StopAlarmRing();
		File dawn = new File(GetupUtil.HOME_DIRECTORY, "dawn");
		for (File f : dawn.isDirectory() ? dawn.listFiles() : new File[0]) f.delete();
		dawn.delete();
	}

	/** Down, move and up through the intro's own onTouchEvent, dx pixels in 40 ms. */
	private static void fling(NavigationActivity a, int dx) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			a.onTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], 400 + dx * i / 2, 300, 0));
		}
	}

	private static void assertPage(NavigationActivity a, int page, String caption) {
		assertEquals(caption, ((TextView) a.findViewById(R.id.content)).getText().toString());
		int[] dots = { R.id.point0, R.id.point1, R.id.point2, R.id.point3 };
		for (int i = 0; i < 4; i++) {
			assertEquals(i == page ? R.drawable.navigation_point_down : R.drawable.navigation_point_up,
					shadowOf(a.findViewById(dots[i]).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void flingsPageThroughTheIntroAndTheLastOpensThePlanList() {
		NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		String[] captions = { "一早一晚双闹钟，规律生活新开始", "起床拼拼图，新一天，满能量！", "统计数据天天有，有比较，很清楚",
				"互助小组随身伴，坚持不懈好习惯" };
		assertPage(a, 0, captions[0]);
		fling(a, 300);
		assertPage(a, 0, captions[0]);
		for (int p = 1; p < 4; p++) {
			fling(a, -300);
			assertPage(a, p, captions[p]);
		}
		fling(a, -60);
		assertPage(a, 3, captions[3]);
		fling(a, 300);
		assertPage(a, 2, captions[2]);
		fling(a, -300);
		assertNull(shadowOf(a).getNextStartedActivity());
		fling(a, -300);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlermStatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		AlermStatActivity s = Robolectric.buildActivity(AlermStatActivity.class, next).setup().get();
		assertNotNull(s.findViewById(R.id.list));
		assertNotNull(s.findViewById(R.id.user_name));
		assertTrue(s.findViewById(R.id.item_grid).isShown());
	}

	@Test
	public void everyScreenOfTheManifestStartsWithItsCallersExtras() throws Exception {
		Application c = RuntimeEnvironment.getApplication();
		PAlerm alerm = new PAlerm("p");
		GetupUtil.saveAlerm(c, 0, alerm);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Uri.parse(alerm.getRingtone().getUri())),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		File dawn = new File(GetupUtil.HOME_DIRECTORY, "dawn");
		dawn.mkdirs();
		for (String f : new String[] { "sun.png", "pic.txt" }) {
			Files.write(new File(dawn, f).toPath(), Files.readAllBytes(new File("stubs/server/seed/dawn", f).toPath()));
		}
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("p"));
		PFolder folder = new PFolder(1, "dawn", "清晨", "sun");
		Object[][] starts = { { "SetAlermActivity", "alerm_name_array", names, "alerm_index", 0 },
				{ "PreferenceValueActivity", "type", 4, "value", 5 }, { "PreferenceValueActivity", "type", 5, "value", 1 },
				{ "PreferenceValueActivity", "type", 6, "value", 50 },
				{ "MorningAlermActivity", "type", 1, "alerm_index", 0 }, { "NightAlermActivity", "type", 2, "alerm_index", 0 },
				{ "NightDelayActivity", "alerm_index", 0 },
				{ "PuzzleActivity", "change_count", 0, "folder_name", "" },
				{ "PuzzleActivity", "change_count", 0, "folder_name", "dawn" },
				{ "PuzzleActivity", "change_count", 4, "folder_name", "dawn", "pic_name", "sun.png" },
				{ "InviteActivity", "group_name", "g", "group_invite_code", "c" },
				{ "ShareActivity", "folder_name", "dawn", "pic_name", "sun.png", "pic_content", "早起的太阳最温暖。" },
				{ "PicStatActivity", "is_local", true, "p_folder", folder }, { "PicStatActivity", "is_local", false, "p_folder", folder },
				{ "PicActivity", "is_local", true, "folder_name", "dawn", "pic_name_array", new ArrayList<String>(Arrays.asList("sun.png")), "pic_index", 0 },
				{ "PicActivity", "is_local", false, "folder_name", "dawn", "pic_name_array", new ArrayList<String>(Arrays.asList("sun", "sky")), "pic_index", 1 },
				{ "AlermActivity", "type", 1 }, { "AlermActivity", "type", 2 }, { "AlermActivity", "type", 3 },
				{ "SetTimeActivity", "alerm_index", 0 },
				{ "UpdateActivity", "update_array", new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/a.png")) } };
		String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
		Matcher m = Pattern.compile("<activity android:name=\"\\.(\\w+)\"").matcher(manifest);
		int started = 0;
		while (m.find()) {
			if (m.group(1).equals("MyGroupActivity")) {
				joinGroup(c);
			}
			boolean any = false;
			for (Object[] s : starts) {
				if (s[0].equals(m.group(1))) {
					start(s);
					any = true;
				}
			}
			if (!any) {
				start(new Object[] { m.group(1) });
			}
			started++;
		}
		assertEquals(manifest.split("<activity").length - 1, started);
	}

	@SuppressWarnings("unchecked")
	private static void start(Object[] s) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("com.evtatia.activity." + s[0]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int k = 1; k < s.length; k += 2) {
			intent.putExtra((String) s[k], (Serializable) s[k + 1]);
		}
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		Host.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.evtatia.net.HttpManager")));
		shadowOf(Looper.getMainLooper()).idle();
		// Sign-in (through the stand-in) and update (queues downloads) have no layout.
		assertTrue(Arrays.toString(s), "LoginActivity UpdateActivity".contains((String) s[0])
				|| ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
	}

	private static void joinGroup(Application c) throws Exception {
		long uid = System.nanoTime();
		Handler h = new Handler(Looper.getMainLooper());
		GetupUtil.createUser(uid, "u" + uid, h, 1, c);
		Host.waitUntil(() -> c.getSharedPreferences("Getup", 0).getLong("user_id", 0) == uid);
		GetupUtil.createGroup(new PGroup("g" + uid, "u", new Timestamp(System.currentTimeMillis()), 0, "", Time.valueOf("07:00:00"),
				Time.valueOf("22:00:00"), 1, uid + ";", "c" + uid), h, 1, c);
		Host.waitUntil(() -> c.getSharedPreferences("Getup", 0).getInt("group_id", 0) != 0);
	}
}
