/*
 * Checks the screens that depend on the HTTP server started by Host: shared statistics charts, the
 * server's picture folders and their downloads, posting a picture through the Weibo SDK, and the
 * progress dialogs of screens closed in the middle of a request. This work runs on background
 * threads, so results are awaited with Host.waitUntil or Host.joinRequests, or the main looper is
 * idled, before toasts and views are read. Files under GetupUtil.HOME_DIRECTORY and the Weibo test
 * account are shared between tests, and tearDown resets them after each one.
 */
package com.evtatia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PFolder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.keep.AccessTokenKeeper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/** Everyone's data, the server's picture folders and sharing, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataJobsTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.mountStorage();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Clears the account that a sign-in test set, so other tests run with no account.
		Weibo.setTestAccount(0, null);
		for (String name : new String[] { "sea", "shared", "folder.txt" }) {
			File f = new File(GetupUtil.HOME_DIRECTORY, name);
			// Deletes one level of children before the directory itself, since File.delete refuses
			// a non-empty one. A missing name only fails its delete, because isDirectory is then
			// false.
			for (File c : f.isDirectory() ? f.listFiles() : new File[0]) c.delete();
			f.delete();
		}
	}

	@Test
	public void dataShowsEveryonesTimesFromServer() throws Exception {
		PAlerm mine = new PAlerm("工作日");
		mine.setMorningTime("04:41");
		mine.setNightTime("21:41");
		GetupUtil.saveAlerm(context, 0, mine);
		PAlerm other = new PAlerm("别人");
		other.setMorningTime("04:52");
		other.setNightTime("21:30");
		// Another user's times and a delay reason are reported straight to the server, and
		// joinRequests waits for those uploads so the charts include them.
		GetupUtil.reportAlerm(other);
		GetupUtil.reportDelayReason("加班");
		Host.joinRequests();

		DataActivity activity = Robolectric.buildActivity(DataActivity.class).setup().get();
		activity.findViewById(R.id.all).performClick();
		ImageView[] pics = { activity.findViewById(R.id.morning_time_pic), activity.findViewById(R.id.night_time_pic), activity.findViewById(R.id.delay_reason_pic) };
		// The three charts load in the background, so this polls until all three views have an
		// image.
		Host.waitUntil(() -> pics[0].getDrawable() != null && pics[1].getDrawable() != null && pics[2].getDrawable() != null);

		// The expected mode time and percent for my 04:41 come from the server, so no figures are
		// fixed in the test; the screen must show the same values.
		JsonNode morning = ask("get_morning_time_pic&morning_time=04:41");
		TextView percent = activity.findViewById(R.id.morning_time_percent);
		assertEquals(morning.get("mode_time").asText(), ((TextView) activity.findViewById(R.id.morning_time_mode_time)).getText().toString());
		assertEquals(morning.get("percent").asInt() + "%", percent.getText().toString());

		JsonNode night = ask("get_night_time_pic&night_time=21:41");
		percent = activity.findViewById(R.id.night_time_percent);
		assertEquals(night.get("mode_time").asText(), ((TextView) activity.findViewById(R.id.night_time_mode_time)).getText().toString());
		assertEquals(night.get("percent").asInt() + "%", percent.getText().toString());

		// Without a plan there is no time of mine to compare.
		GetupUtil.removeAlerm(context, 0);
		activity.findViewById(R.id.all).performClick();
		// nightPercent reuses the night view that was already found.
		TextView morningPercent = activity.findViewById(R.id.morning_time_percent), nightPercent = percent;
		// With no plan there is no time of mine to rank, so both percentages read X%.
		Host.waitUntil(() -> "X%".equals(morningPercent.getText().toString()) && "X%".equals(nightPercent.getText().toString()));
	}

	@Test
	public void serverFoldersListedAndMissingPicturesDownloaded() throws Exception {
		// sea holds only wave.png; shell.png and boat.png are removed so that both download paths
		// have a picture to fetch.
		File sea = new File(GetupUtil.HOME_DIRECTORY, "sea");
		sea.mkdirs();
		Files.copy(new File("stubs/server/seed/sea/wave.png").toPath(), new File(sea, "wave.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		new File(sea, "shell.png").delete();
		new File(sea, "boat.png").delete();

		FolderStatActivity folders = Robolectric.buildActivity(FolderStatActivity.class).setup().get();
		GridView grid = folders.findViewById(R.id.item_grid);
		// With the network down, the server tab shows no folders, not the local ones.
		Host.offline(false, () -> {
			folders.findViewById(R.id.net).performClick();
			Host.waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertEquals(0, grid.getAdapter().getCount());
		// Switching to the local tab and back makes the server list load again, now online, and
		// the progress dialog closing marks the end of that load.
		folders.findViewById(R.id.local).performClick();
		folders.findViewById(R.id.net).performClick();
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The server lists three folders, and position 1 is sea.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(folders).getNextStartedActivity();
		// The default here is true, so false shows that the extra was set to false.
		assertFalse(intent.getBooleanExtra("is_local", true));
		assertEquals("sea", ((PFolder) intent.getSerializableExtra("p_folder")).getName());

		PicStatActivity pics = Robolectric.buildActivity(PicStatActivity.class, intent).setup().get();
		GridView picGrid = pics.findViewById(R.id.item_grid);
		Host.waitUntil(() -> picGrid.getAdapter().getCount() == 3);
		assertEquals("大海", ((TextView) pics.findViewById(R.id.topic)).getText().toString());

		// One picture of the pager downloaded, then refused as already there.
		picGrid.performItemClick(null, 1, 1);
		PicActivity pic = Robolectric.buildActivity(PicActivity.class, shadowOf(pics).getNextStartedActivity()).setup().get();
		assertEquals("沙滩上的贝壳等你来捡。", ((TextView) pic.findViewById(R.id.pic_content)).getText().toString());
		pic.findViewById(R.id.download).performClick();
		Host.waitUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(sea, "shell.png").exists());
		pic.findViewById(R.id.download).performClick();
		// A second download of the same picture is refused with a dialog, because shell.png now
		// exists.
		assertEquals("此图片已存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The folder's download fetches only what is missing.
		pics.findViewById(R.id.download).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Of 3 pictures, wave.png and shell.png are already on disk, so only boat.png is offered.
		assertEquals("共有3张图片，其中2张已存在，下载剩余的1张图片吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> new File(sea, "boat.png").exists());
		// Cuts short the ten-second pause between pictures, so the end notice comes now.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(GetupUtil.class.getName())) {
				t.interrupt();
			}
		}
		Host.waitUntil(() -> "下载结束".equals(ShadowToast.getTextOfLatestToast()));

		// A folder the server no longer has: its refusal is shown.
		intent.putExtra("p_folder", new PFolder(99, "gone", "没了", "x"));
		Robolectric.buildActivity(PicStatActivity.class, intent).setup();
		Host.waitUntil(() -> "图片集不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the local picture in the picture pager and shares it. */
	private static ShareActivity share(String picName) {
		// Opens picture index 0 of the local folder shared, the only name in the list.
		Intent intent = new Intent().putExtra("is_local", true).putExtra("folder_name", "shared").putExtra("pic_index", 0)
				.putStringArrayListExtra("pic_name_array", new ArrayList<>(Arrays.asList(picName)));
		PicActivity pic = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
		pic.findViewById(R.id.share).performClick();
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(pic).getNextStartedActivity()).setup().get();
	}

	@Test
	public void sharePostsPictureAndText() throws Exception {
		// A token with 3600 seconds left counts as valid, so ShareActivity starts no sign-in, as
		// the null check below confirms.
		AccessTokenKeeper.keepAccessToken(context, new Oauth2AccessToken("token1", "3600"));
		context.getSharedPreferences("Getup", Context.MODE_PRIVATE).edit().putString("user_name", "早起的人").commit();
		File folder = new File(GetupUtil.HOME_DIRECTORY, "shared");
		folder.mkdirs();
		// pic.txt gives the picture sun its text. A picture missing from it, such as own, has no
		// text.
		Files.write(new File(folder, "pic.txt").toPath(), "[{\"name\":\"sun\",\"content\":\"早起的太阳最温暖。\"}]".getBytes("UTF-8"));
		// sun.png is removed so that the first post fails for lack of the picture.
		File sun = new File(folder, "sun.png");
		sun.delete();

		// A picture of one's own with no text starts an empty post.
		assertEquals("还可以输入140字", ((TextView) share("own.png").findViewById(R.id.count)).getText().toString());
		ShareActivity share = share("sun.png");
		assertNull(shadowOf(share).getNextStartedActivity());
		assertEquals("早起的人", ((TextView) share.findViewById(R.id.user_name)).getText().toString());
		EditText content = share.findViewById(R.id.content);
		TextView count = share.findViewById(R.id.count);
		// The limit is 140 characters, and the nine in 早起的太阳最温暖。 leave 131.
		assertEquals("还可以输入131字", count.getText().toString());

		content.setText("");
		assertEquals("还可以输入140字", count.getText().toString());
		share.findViewById(R.id.upload).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		content.setText("早安");
		share.findViewById(R.id.upload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Posting fails while sun.png is missing. Once it is copied in, the same post succeeds and
		// the screen finishes.
		assertEquals("发布失败", ShadowToast.getTextOfLatestToast());
		Files.copy(new File("stubs/server/seed/dawn/sun.png").toPath(), sun.toPath());
		share.findViewById(R.id.upload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareSignsInWhenTokenNotValid() throws Exception {
		Intent intent = new Intent().putExtra("folder_name", "dawn").putExtra("pic_name", "sun.png").putExtra("pic_content", "早");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		// With no token kept, the screen starts sign-in straight away.
		Intent login = shadowOf(share).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// No account: sign-in gives nothing and posting is refused.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		share.findViewById(R.id.upload).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		Weibo.setTestAccount(31701, "分享者");
		Activity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Sign-in finishes in the background. Its result code is then handed to the share screen
		// by hand, with no data, since Robolectric does not relay results between activities.
		Host.waitUntil(signIn::isFinishing);
		shadowOf(share).receiveResult(login, shadowOf(signIn).getResultCode(), null);
		assertEquals("分享者", ((TextView) share.findViewById(R.id.user_name)).getText().toString());
		// The token that sign-in produced is read from ShareActivity's static field.
		assertTrue(ShareActivity.accessToken.isSessionValid());
	}

	/** Each screen left while its request is out closes its progress dialog; the late replies find them closed. */
	@Test
	public void screensLeftWhileLoadingCloseTheirProgress() throws Exception {
		AccessTokenKeeper.keepAccessToken(context, new Oauth2AccessToken("token1", "3600"));
		Intent share = new Intent().putExtra("folder_name", "dawn").putExtra("pic_name", "sun.png").putExtra("pic_content", "早");
		Intent folder = new Intent().putExtra("is_local", false).putExtra("p_folder", new PFolder(1, "dawn", "黎明", "sun"));
		// Inside Host.offline, each screen starts a request and is then left before the request is
		// answered.
		Host.offline(true, () -> {
			leave(DataActivity.class, new Intent(), a -> a.findViewById(R.id.all).performClick());
			leave(FolderStatActivity.class, new Intent(), a -> a.findViewById(R.id.net).performClick());
			leave(ShareActivity.class, share, a -> a.findViewById(R.id.upload).performClick());
			// The empty actions are for screens that start their request as soon as they are
			// created.
			leave(PicStatActivity.class, folder, a -> {});
			leave(GroupStatActivity.class, new Intent(), a -> {});
			leave(MyGroupActivity.class, new Intent(), a -> {});
			leave(CreateGroupActivity.class, new Intent(), a -> {
				((EditText) a.findViewById(R.id.name)).setText("早睡");
				((TextView) a.findViewById(R.id.morning_time)).setText("07:00");
				a.findViewById(R.id.ok).performClick();
			});
			return null;
		});
		// Lets the outstanding requests finish and their replies run on the main looper. The
		// replies reach screens already destroyed, and the test passes only if nothing throws.
		Host.joinRequests();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void leave(Class<? extends Activity> screen, Intent intent, Consumer<Activity> action) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		action.accept(controller.get());
		// Each of these screens keeps its progress dialog in a private field named pd, which is
		// read by reflection.
		Dialog pd = ReflectionHelpers.getField(controller.get(), "pd");
		assertTrue(pd.isShowing());
		// The screen is paused, stopped and destroyed in lifecycle order, and the assertion
		// message names any screen that left its dialog open.
		controller.pause().stop().destroy();
		assertFalse(screen.getSimpleName(), pd.isShowing());
	}

	private static JsonNode ask(String query) throws Exception {
		// Queries the server directly and parses its JSON reply, taking the base URL from
		// Host.startServer as setUp does.
		return new ObjectMapper().readTree(new URL(Host.startServer() + "/GetupServer/getupAction?action=" + query));
	}
}
