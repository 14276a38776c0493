/*
 * Drives the sliding menu on each screen, the local picture folders under
 * GetupUtil.HOME_DIRECTORY, the picture grid and pager, and the help screens. Every test starts
 * the shared server and mounts storage first, and the home directory is deleted afterwards so
 * files do not carry over. The helpers write the "Getup" preferences, click views or adapter
 * items, take the next started intent and run the main looper. Together they replay a user's path
 * one screen at a time.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtatia.bean.PFolder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sliding menu, the pictures on the device, and help, feedback, about and rate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuPicturesHelpTest {

	@Before
	public void setUp() throws Exception {
		// Runs before any activity is built, so getup.server is already set when the app first
		// reads it.
		Host.startServer();
		Host.mountStorage();
	}

	@After
	public void tearDown() {
		delete(GetupUtil.HOME_DIRECTORY);
	}

	/**
	 * Only Integer and String values are handled; any other type reaches the String cast and
	 * throws ClassCastException. commit() writes synchronously, so the next activity built sees
	 * the value.
	 */
	private static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Getup", Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) e.putInt(key, (Integer) value);
		else e.putString(key, (String) value);
		e.commit();
	}

	private static SlidingMenu menu(Activity a) {
		// Relies on the SlidingMenu being the first child of the content frame, wrapping the
		// screen's own layout.
		return (SlidingMenu) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static Intent next(Activity a) {
		// Each call consumes one started intent, so repeated calls walk the starts in order and
		// return null when none remain.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void item(AdapterView<?> list, int position) {
		// Gets a fresh item view from the adapter and passes the position as the id as well, which
		// is enough for listeners that read the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuOnEveryScreenTogglesShowsNameAndBackLeaves() {
		// The same name must appear in every screen's menu header, which shows each screen reads
		// it from the shared preferences.
		prefs("user_name", "小明");
		List<Class<? extends Activity>> screens = Arrays.asList(AlermStatActivity.class,
				DataActivity.class, GroupStatActivity.class, MyGroupActivity.class,
				FolderStatActivity.class, HelpFeedbackActivity.class);
		for (Class<? extends Activity> c : screens) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			SlidingMenu menu = menu(a);
			assertEquals(c.getName(), "小明", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
			assertFalse(menu.isMenuShowing());
			click(a, R.id.sliding_menu);
			assertTrue(menu.isMenuShowing());
			click(a, R.id.sliding_menu);
			assertFalse(menu.isMenuShowing());
			// With the menu closed, the first back press opens it instead of leaving, and only the
			// second back press finishes the screen.
			a.onBackPressed();
			assertTrue(menu.isMenuShowing());
			assertFalse(a.isFinishing());
			a.onBackPressed();
			assertTrue(c.getName(), a.isFinishing());
		}
	}

	/** Item i of the menu opened on HelpFeedbackActivity; the start comes 300 ms after the menu closes. */
	private static Intent route(int position) {
		Activity a = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
		SlidingMenu menu = menu(a);
		menu.showMenu();
		item((AdapterView<?>) menu.findViewById(R.id.list), position);
		// The click closes the menu at once, but the start is delayed, so nothing is started until
		// 300 ms of looper time pass.
		assertFalse(menu.isMenuShowing());
		assertNull(next(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent intent = next(a);
		// A started section finishes the help screen, and when nothing is started the screen stays
		// open.
		assertEquals(intent != null, a.isFinishing());
		return intent;
	}

	@Test
	public void menuItemsOpenTheirSections() {
		Class<?>[] expected = {AlermStatActivity.class, DataActivity.class, GroupStatActivity.class,
				FolderStatActivity.class};
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i].getName(), route(i).getComponent().getClassName());
		}
		// Setting group_id sends item 2 to MyGroupActivity instead of GroupStatActivity. Item 4
		// starts nothing, so route returns null.
		prefs("group_id", 7);
		assertEquals(MyGroupActivity.class.getName(), route(2).getComponent().getClassName());
		assertNull(route(4));
	}

	private static void pic(String folder, String name) throws Exception {
		// Creates the folder if needed, then writes a valid 4x4 PNG so the app can decode it as a
		// picture.
		File dir = new File(GetupUtil.HOME_DIRECTORY, folder);
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void text(File f, String s) throws Exception {
		// Creates parent folders so nested paths such as notes/readme.txt can be written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path. Both cases fall through to
		// f.delete(), which does nothing for a missing file.
		File[] files = f.listFiles();
		if (files != null) for (File c : files) delete(c);
		f.delete();
	}

	@Test
	public void localFoldersPicturesAndPager() throws Exception {
		File home = GetupUtil.HOME_DIRECTORY;
		// Starts from an empty home directory so the first-visit note and the empty notice can
		// appear.
		delete(home);
		// This folder holds only a text file, so it counts as no picture folder and the empty
		// notice shows.
		text(new File(home, "notes/readme.txt"), "no pictures");
		// First visit: the note, and the notice that there are no local folders.
		FolderStatActivity fs = Robolectric.buildActivity(FolderStatActivity.class).setup().get();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("说明", shadowOf(note).getTitle().toString());
		assertEquals(View.VISIBLE, fs.findViewById(R.id.local_empty).getVisibility());
		note.dismiss();
		pic("trip", "a.png");
		pic("trip", "b.png");
		pic("trip", "c.png");
		pic("trip", "c-1.png");
		// pic.txt captions pictures by name without extension. folder.txt gives trip a display
		// name and the cover "b", which the intent later carries as "b.png".
		text(new File(home, "trip/pic.txt"), "[{\"name\":\"a\",\"content\":\"海边\"},{\"name\":\"b\",\"content\":\"山顶\"}]");
		text(new File(home, "folder.txt"), "[{\"id\":0,\"name\":\"trip\",\"displayName\":\"旅行\",\"cover\":\"b\"}]");
		pic("zoo", "z.png");
		fs = Robolectric.buildActivity(FolderStatActivity.class).setup().get();
		// The latest dialog is still the first note, so a second visit shows no note.
		assertSame(note, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, fs.findViewById(R.id.local_empty).getVisibility());
		AdapterView<?> grid = (AdapterView<?>) fs.findViewById(R.id.item_grid);
		// The grid shows trip and zoo; notes has no pictures and is left out.
		assertEquals(2, grid.getAdapter().getCount());
		item(grid, 1);
		// zoo has no folder.txt entry, yet its cover is its only picture.
		assertEquals("z.png", ((PFolder) next(fs).getSerializableExtra("p_folder")).getCover());
		item(grid, 0);
		Intent intent = next(fs);
		PFolder folder = (PFolder) intent.getSerializableExtra("p_folder");
		assertEquals("旅行", folder.getDisplayName());
		assertEquals("b.png", folder.getCover());
		assertTrue(intent.getBooleanExtra("is_local", false));

		// The folder's pictures; open the second in the pager.
		PicStatActivity ps = Robolectric.buildActivity(PicStatActivity.class, intent).setup().get();
		assertEquals("旅行", ((TextView) ps.findViewById(R.id.topic)).getText().toString());
		grid = (AdapterView<?>) ps.findViewById(R.id.item_grid);
		// trip holds four PNG files, but the grid shows three of them.
		assertEquals(3, grid.getAdapter().getCount());
		item(grid, 1);
		intent = next(ps);
		ArrayList<String> names = intent.getStringArrayListExtra("pic_name_array");
		assertEquals(PicActivity.class.getName(), intent.getComponent().getClassName());
		// The index is the clicked position. The order of names is not asserted, so later checks
		// use names.get(0), whatever it is.
		assertEquals(1, intent.getIntExtra("pic_index", -1));

		PicActivity p = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p.findViewById(R.id.pic);
		// Paging to the last index and then back to 0 raises the last-picture toast and then the
		// first-picture toast.
		pager.setCurrentItem(2);
		assertEquals("最后一张", ShadowToast.getTextOfLatestToast());
		pager.setCurrentItem(0);
		assertEquals("第一张", ShadowToast.getTextOfLatestToast());
		String first = names.get(0);
		// The expected caption follows pic.txt: a.png and b.png have captions, and any other name
		// has none.
		assertEquals(first.equals("a.png") ? "海边" : first.equals("b.png") ? "山顶" : "",
				((TextView) p.findViewById(R.id.pic_content)).getText().toString());
		click(p, R.id.share);
		Intent share = next(p);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(first, share.getStringExtra("pic_name"));
		// folder_name is the directory name, not the display name.
		assertEquals("trip", share.getStringExtra("folder_name"));
		click(p, R.id.puzzle);
		Intent puzzle = next(p);
		assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
		assertEquals(first, puzzle.getStringExtra("pic_name"));
		click(p, R.id.remove);
		// Confirming deletes the file once the looper idles, then finishes the pager with
		// RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(home, "trip/" + first).exists());
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// The pager's result is delivered to the grid screen by hand, and its reload takes the
		// count from 3 to 2.
		shadowOf(ps).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(2, grid.getAdapter().getCount());

		// Edit: pick two, unpick one, delete the picked after the dialog.
		click(ps, R.id.edit);
		assertEquals("请选择要删除的图片", ((TextView) ps.findViewById(R.id.topic)).getText().toString());
		item(grid, 0);
		item(grid, 1);
		// Picking position 1 twice unpicks it, so only position 0 is deleted and the count goes
		// from 2 to 1.
		item(grid, 1);
		click(ps, R.id.remove);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, grid.getAdapter().getCount());
		// In edit mode, the first back press only leaves edit mode and restores the folder title;
		// the second back press finishes.
		click(ps, R.id.back);
		assertFalse(ps.isFinishing());
		assertEquals("旅行", ((TextView) ps.findViewById(R.id.topic)).getText().toString());
		click(ps, R.id.back);
		assertTrue(ps.isFinishing());

		// One picture left: the pager says so.
		intent.putStringArrayListExtra("pic_name_array", new ArrayList<String>(Arrays.asList("c.png")));
		intent.putExtra("pic_index", 0);
		Robolectric.buildActivity(PicActivity.class, intent).setup();
		assertEquals("只有一张", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpFeedbackAboutAndRate() {
		HelpFeedbackActivity h = Robolectric.buildActivity(HelpFeedbackActivity.class).setup().get();
		click(h, R.id.help);
		Intent intent = next(h);
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// The four help rows map, in order, to the four topic screens.
		int[] rows = {R.id.group, R.id.pic, R.id.data, R.id.error};
		Class<?>[] topics = {HelpGroupActivity.class, HelpPicActivity.class, HelpDataActivity.class,
				HelpErrorActivity.class};
		for (int i = 0; i < 4; i++) {
			click(help, rows[i]);
			assertEquals(topics[i].getName(), next(help).getComponent().getClassName());
		}
		click(help, R.id.back);
		assertTrue(help.isFinishing());
		click(h, R.id.about);
		assertEquals(AboutActivity.class.getName(), next(h).getComponent().getClassName());
		click(h, R.id.score);
		intent = next(h);
		// Rate opens an ACTION_VIEW market URI for the app's own package and leaves the help
		// screen open.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.evtatia.activity", intent.getDataString());
		assertFalse(h.isFinishing());
	}
}
