/*
 * Drives the group screens end to end under Robolectric against a local HTTP server. Helpers
 * create users and groups through form POSTs, and write the signed-in user into the Getup
 * preferences; the tests then build activities and press their buttons and dialogs. Server answers
 * arrive off the main thread, so checks go through Host.waitUntil, and expect clicks a button and
 * then waits until the list shows exactly the given names in order. Each test prefixes its group
 * names with a per-instance tag, so searches by tag aim at its own groups among those that other
 * tests leave on the server.
 */
package com.evtatia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PGroup;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.weibo.sdk.android.Weibo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Groups, sign in, my group and invite, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * One day in milliseconds, used for group ages and check-in offsets.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The letter t plus nanoTime modulo 10^9, zero-padded to nine digits (for example t000123456),
	 * so every tag has the same length.
	 */
	private final String tag = String.format("t%09d", System.nanoTime() % 1000000000);

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.mountStorage();
	}

	@After
	public void tearDown() {
		// Clears the account set by a sign-in, so that the next test's LoginActivity finds none.
		Weibo.setTestAccount(0, null);
	}

	/** The group list lists what the server sends for the chosen search, order (bedtime counts from noon) and filter. */
	@Test
	public void groupListOrdersFiltersAndSearches() throws Exception {
		String a = tag + "A", b = tag + "B", c = tag + "C", d = tag + "D";
		// Ages are 3, 1 and 2 days, and bedtimes are 23:00, 00:30 and 21:30; D is a full group of
		// seven members.
		group(user(), a, null, "23:00", "", 3 * DAY);
		group(user(), b, "06:00", "00:30", "", DAY);
		group(user(), c, null, "21:30", "", 2 * DAY);
		full(d);
		// A user id with group id 0 marks a signed-in user who belongs to no group.
		signIn(user(), 0);
		GroupStatActivity activity = Robolectric.buildActivity(GroupStatActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.group_list);
		// Waits for the first load's progress dialog to close, so its answer cannot overwrite the
		// searched list.
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) activity.findViewById(R.id.search_value)).setText(tag);
		// The first search leaves out the full group D, so the list starts by showing only groups
		// that can still be joined.
		expect(activity, R.id.search, list, a, b, c);
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 is B: its two times, score 0, an age of one day and one member, joined by text
		// into one string.
		assertEquals("06:00 00:30 0 °C 1 d 人数 1", text(row, R.id.morning_time, R.id.night_time, R.id.score, R.id.age, R.id.user_count));
		// Bedtimes count from noon, so the first press gives 21:30 (C), 23:00 (A), then 00:30 (B)
		// after midnight; the second press reverses this and marks the label descending.
		expect(activity, R.id.order_by_night_time, list, c, a, b);
		expect(activity, R.id.order_by_night_time, list, b, a, c);
		assertEquals("睡觉 ▽", text(activity, R.id.order_by_night_time));
		// Switching the availability filter off adds the full group D at the end.
		expect(activity, R.id.is_available, list, b, a, c, d);
		assertEquals("全部", text(activity, R.id.is_available));
		((EditText) activity.findViewById(R.id.search_value)).setText(tag + "none");
		expect(activity, R.id.search, list);
		assertEquals("您查找的小组不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Sign-in asked first, sign in through the stand-in, then join a group. */
	@Test
	public void signInFirstThenJoin() throws Exception {
		// The group has only a morning time and is made by another user, so joining brings it to
		// two members.
		int groupId = group(user(), tag, "07:00", null, "", 0);
		GroupStatActivity activity = Robolectric.buildActivity(GroupStatActivity.class).setup().get();
		long uid = System.nanoTime();
		LoginActivity login = signIn(activity, uid, "小明");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = prefs();
		// The login stores the id, the name and group id 0, since this user belongs to no group
		// yet.
		assertEquals(uid + " 小明 0", sp.getLong("user_id", 0) + " " + sp.getString("user_name", "") + " " + sp.getInt("group_id", -1));
		assertEquals("玩转小组三部曲", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		ListView list = activity.findViewById(R.id.group_list);
		((EditText) activity.findViewById(R.id.search_value)).setText(tag);
		expect(activity, R.id.search, list, tag);
		// Clicking the row asks for confirmation; answering yes finishes the screen, stores the
		// joined id and opens MyGroupActivity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("你要加入这个小组吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		press();
		Host.waitUntil(activity::isFinishing);
		assertEquals("加入小组成功", ShadowToast.getTextOfLatestToast());
		assertEquals(groupId, sp.getInt("group_id", 0));
		assertEquals(MyGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, call("action", "get_group", "group_id", "" + groupId).get("group").get("userCount").asInt());
	}

	/** Sign-in: a member signing in keeps the group id and goes to my group; a cancelled sign-in closes as cancelled. */
	@Test
	public void signInKeepsGroupOrCloses() throws Exception {
		long uid = user();
		int groupId = group(uid, tag, "07:00", null, "", 0);
		GroupStatActivity activity = Robolectric.buildActivity(GroupStatActivity.class).setup().get();
		// This user created the group, so the login restores its id instead of 0, and the list
		// screen goes straight to my group.
		signIn(activity, uid, "老王");
		assertEquals(groupId, prefs().getInt("group_id", 0));
		assertEquals(MyGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// With account (0, null), the login closes at once as cancelled.
		Weibo.setTestAccount(0, null);
		LoginActivity cancelled = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	/** Create a group (name and a time required), then invite through the chooser. */
	@Test
	public void createGroupThenInvite() throws Exception {
		signIn(user(), 0);
		GroupStatActivity stat = Robolectric.buildActivity(GroupStatActivity.class).setup().get();
		stat.findViewById(R.id.create_group).performClick();
		Intent create = shadowOf(stat).getNextStartedActivity();
		CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class, create).setup().get();
		// Pressing OK on an empty form checks the name first, then a time; either a morning or a
		// night time is enough.
		activity.findViewById(R.id.ok).performClick();
		assertEquals("请输入小组名称", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.name)).setText(tag);
		activity.findViewById(R.id.ok).performClick();
		assertEquals("请输入起床时间或睡觉时间", ShadowToast.getTextOfLatestToast());
		// Accepting the time picker yields 07:00.
		activity.findViewById(R.id.morning_time).performClick();
		press();
		assertEquals("07:00", text(activity, R.id.morning_time));
		((EditText) activity.findViewById(R.id.invite_code)).setText("c" + tag);
		activity.findViewById(R.id.ok).performClick();
		// Creating finishes with RESULT_OK and a positive group id in the preferences, and it
		// starts an invite carrying the group name.
		Host.waitUntil(activity::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(prefs().getInt("group_id", 0) > 0);
		Intent invite = shadowOf(activity).getNextStartedActivity();
		assertEquals(tag, invite.getStringExtra("group_name"));

		// Robolectric delivers no result by itself; handing the create result back makes the list
		// screen open my group.
		shadowOf(stat).receiveResult(create, Activity.RESULT_OK, null);
		assertEquals(MyGroupActivity.class.getName(), shadowOf(stat).getNextStartedActivity().getComponent().getClassName());

		InviteActivity inviteActivity = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
		inviteActivity.findViewById(R.id.invite).performClick();
		assertTrue(shared(inviteActivity).contains("代号是c" + tag + "，"));
		// With an invite code, the shared text quotes the code; with an empty code, it quotes the
		// group name instead.
		invite.putExtra("group_invite_code", "");
		inviteActivity = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
		inviteActivity.findViewById(R.id.invite).performClick();
		assertTrue(shared(inviteActivity).contains("名称是" + tag + "，"));
	}

	/** My group: name and times, check-in and week counts, messages, group info, invite, leave. */
	@Test
	public void myGroup() throws Exception {
		// Morning is now and night is twelve hours away, so the screen offers a morning check-in
		// at once.
		String morning = hhmm(0), night = hhmm(12);
		long uid = user();
		int groupId = group(uid, tag, morning, night, "c" + tag, 0);
		long other = user();
		call("action", "join_group", "user_id", "" + other, "group_id", "" + groupId);
		// The second member's only check-in is eight days old.
		call("action", "check_in", "user_id", "" + other, "group_id", "" + groupId, "time", new Timestamp(System.currentTimeMillis() - 8 * DAY).toString());
		signIn(uid, groupId);
		MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		assertEquals("如何打卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(View.GONE, activity.findViewById(R.id.check_in_page).getVisibility());
		// A first visit shows the how-to-check-in help, and the check-in page stays hidden until
		// the mask is clicked.
		activity.findViewById(R.id.mask).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.check_in_page).getVisibility());
		ListView stats = activity.findViewById(R.id.stat_list);
		// Group name, check-in state and member stats arrive separately, so the wait covers all
		// three.
		Host.waitUntil(() -> tag.equals(text(activity, R.id.group_name)) && "起床签到".equals(text(activity, R.id.check_in_state)) && stats.getAdapter().getCount() == 2);
		assertEquals("起床:" + morning + "|睡觉:" + night, text(activity, R.id.set_alerm));

		// The minute may roll over during the request, so the row may show the time read either
		// before or after it.
		String before = hhmm(0);
		activity.findViewById(R.id.check_in_state).performClick();
		Host.waitUntil(() -> "已起床签到".equals(text(activity, R.id.check_in_state)));
		String at = hhmm(0);
		assertEquals("+10", text(activity, R.id.check_in_succeed));
		if (activity.findViewById(R.id.night_time).getVisibility() == View.VISIBLE) {
			activity.findViewById(R.id.night_time).performClick();
		}
		View row = stats.getAdapter().getView(0, null, stats);
		assertTrue(Arrays.asList("user" + uid + " " + before, "user" + uid + " " + at).contains(text(row, R.id.user_name, R.id.user_today)));
		// This user's check-in marks week slot 0 and leaves slot 1 blank.
		assertEquals(View.VISIBLE, row.findViewById(R.id.user_week0).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.user_week1).getVisibility());
		// The other member last checked in eight days ago: none this week.
		row = stats.getAdapter().getView(1, null, stats);
		assertEquals("user" + other, text(row, R.id.user_name));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.user_week0).getVisibility());
		activity.findViewById(R.id.morning_time).performClick();
		row = stats.getAdapter().getView(0, null, stats);
		// Under the morning_time tab, row 0 shows XX:XX and no week mark.
		assertEquals("XX:XX", text(row, R.id.user_today));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.user_week0).getVisibility());
		activity.findViewById(R.id.check_in_state).performClick();
		// A second check-in on the same day is refused.
		Host.waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));

		activity.findViewById(R.id.conversation).performClick();
		// The tab's load answers first (its progress dialog holds the screen), so a late answer can't replace the sent list.
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.create_conversation).performClick();
		// An empty message is refused before anything is sent.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		EditText content = activity.findViewById(R.id.create_conversation_content);
		content.setText("早安");
		activity.findViewById(R.id.create_conversation).performClick();
		Host.waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView talk = activity.findViewById(R.id.conversation_list);
		// The sent message heads the list, and the input box is cleared.
		assertEquals("user" + uid + " 早安", text(talk.getAdapter().getView(0, null, talk), R.id.conversation_creator_name, R.id.conversation_content));
		assertEquals("", content.getText().toString());

		activity.findViewById(R.id.preference).performClick();
		// Group info shows the creator, an age of 0 days and the description set by group().
		assertEquals("user" + uid + " 0 天 说明", text(activity, R.id.group_creator_name, R.id.group_age, R.id.group_description));
		activity.findViewById(R.id.invite).performClick();
		assertTrue(shared(activity).contains("代号是c" + tag + "，"));
		activity.findViewById(R.id.leave_group).performClick();
		press();
		Host.waitUntil(activity::isFinishing);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		// Leaving resets group_id to 0 and returns to the group list; the server count drops to
		// one, the other member.
		assertEquals(0, prefs().getInt("group_id", -1));
		assertEquals(GroupStatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, call("action", "get_group", "group_id", "" + groupId).get("group").get("userCount").asInt());
	}

	/** My group: the group's times become a new plan, which the editor can rename. */
	@Test
	public void myGroupTimesAsPlan() throws Exception {
		long uid = user();
		signIn(uid, group(uid, tag, "06:30", "22:15", "", 0));
		// Switching off the my-group help skips its dialog, and a named plan in slot 0 sends the
		// group's times to slot 1.
		prefs().edit().putBoolean("my_group_help", false).putString("alerm_name0", "早").commit();
		MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		Host.waitUntil(() -> tag.equals(text(activity, R.id.group_name)));
		activity.findViewById(R.id.set_alerm).performClick();
		press();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("alerm_index", -1));
		// The editor gets the new index and every plan name, the new one last.
		assertEquals(Arrays.asList("早", tag), edit.getStringArrayListExtra("alerm_name_array"));
		PAlerm plan = GetupUtil.loadAlerm(activity, 1);
		assertEquals(tag + " 06:30 22:15", plan.getName() + " " + plan.getMorningTime() + " " + plan.getNightTime());
		SetAlermActivity editor = Robolectric.buildActivity(SetAlermActivity.class, edit).setup().get();
		editor.findViewById(R.id.edit).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("小组计划");
		press();
		assertEquals("小组计划", text(editor, R.id.name));
	}

	/** Error paths: a full group refused, network failure, check-in outside the window refused. */
	@Test
	public void refusalsAndNetworkFailure() throws Exception {
		full(tag);
		signIn(user(), 0);
		GroupStatActivity stat = Robolectric.buildActivity(GroupStatActivity.class).setup().get();
		ListView list = stat.findViewById(R.id.group_list);
		Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) stat.findViewById(R.id.search_value)).setText(tag);
		// The full group appears only once the availability filter is switched off.
		expect(stat, R.id.is_available, list, tag);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		press();
		Host.waitUntil(() -> "小组已满".equals(ShadowToast.getTextOfLatestToast()));
		// The join is refused, so group_id stays 0.
		assertEquals(0, prefs().getInt("group_id", -1));
		// The network fails during this search.
		Host.offline(false, () -> {
			stat.findViewById(R.id.search).performClick();
			Host.waitUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});

		long uid = user();
		// A morning time three hours ahead puts now outside the check-in window, so the state
		// reads not-in-time and a click is refused.
		signIn(uid, group(uid, tag + "w", hhmm(3), null, "", 0));
		MyGroupActivity activity = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
		Host.waitUntil(() -> "不在签到时间".equals(text(activity, R.id.check_in_state)));
		activity.findViewById(R.id.check_in_state).performClick();
		Host.waitUntil(() -> "现在不是签到时间".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Clicks the button, then polls until the name column equals names exactly and in order;
	 * passing no names waits for an empty list.
	 */
	private static void expect(Activity activity, int button, ListView list, String... names) throws Exception {
		activity.findViewById(button).performClick();
		Host.waitUntil(() -> {
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				shown.add(text(list.getAdapter().getView(i, null, list), R.id.name));
			}
			return shown.equals(Arrays.asList(names));
		});
	}

	/**
	 * Joins the texts of the given views with single spaces, looked up under an activity or a
	 * view; every id must name a TextView or the cast fails.
	 */
	private static String text(Object root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) v).getText());
		}
		return sb.toString();
	}

	/** Says yes to the sign-in question and signs in the given account; answers the finished sign-in. */
	private static LoginActivity signIn(GroupStatActivity activity, long uid, String name) throws Exception {
		// The list screen's first dialog must be the sign-in question.
		assertEquals("体验小组功能，需使用新浪微博账号登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		press();
		Intent login = shadowOf(activity).getNextStartedActivity();
		// The account is set before the login activity is built, because the login reads it during
		// setup.
		Weibo.setTestAccount(uid, name);
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		Host.waitUntil(loginActivity::isFinishing);
		// Robolectric does not deliver results by itself, so the login's result code is handed
		// back to the list screen.
		shadowOf(activity).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);
		return loginActivity;
	}

	private static void press() {
		// Clicks the latest alert dialog's positive button, then runs queued main-looper work so
		// that the click's effects are visible.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shared(Activity activity) {
		// Runs pending main-thread work first, then unwraps the chooser and returns the text of
		// the ACTION_SEND intent inside it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The time of day the given hours from now. */
	private static String hhmm(int hours) {
		Calendar c = Calendar.getInstance();
		// Wrapping past midnight does no harm, since only the hour and minute are kept.
		c.add(Calendar.HOUR_OF_DAY, hours);
		return GetupUtil.hourMinute2text(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	private static SharedPreferences prefs() {
		// The same preferences file the app reads for user_id, user_name, group_id and plan names.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Getup", Context.MODE_PRIVATE);
	}

	private static void signIn(long uid, int groupId) {
		// Marks a user as signed in without the login screen; commit writes synchronously, so the
		// next activity sees the values.
		prefs().edit().putLong("user_id", uid).putString("user_name", "user" + uid).putInt("group_id", groupId).commit();
	}

	/** A new user on the server, named "user" + id. */
	private static long user() throws Exception {
		long uid = System.nanoTime();
		call("action", "create_user", "user_id", "" + uid, "user_name", "user" + uid);
		return uid;
	}

	/** A group created by the given user, created the given milliseconds ago. */
	private static int group(long uid, String name, String morning, String night, String code, long age) throws Exception {
		// Null times stay null, so a group may have just one of the two; age moves the creation
		// timestamp back by that many milliseconds.
		PGroup g = new PGroup(name, "user" + uid, new Timestamp(System.currentTimeMillis() - age), 0, "说明",
				morning == null ? null : GetupUtil.text2time(morning), night == null ? null : GetupUtil.text2time(night), 1, uid + ";", code);
		// The group goes to the server as JSON, and the server's group_id comes back.
		return call("action", "create_group", "group", new ObjectMapper().writeValueAsString(g)).get("group_id").asInt();
	}

	/** A group with seven members. */
	private static void full(String name) throws Exception {
		// The creator plus six joins make seven, which the join refusal treats as full.
		int id = group(user(), name, "07:00", null, "", 0);
		for (int i = 0; i < 6; i++) {
			call("action", "join_group", "user_id", "" + user(), "group_id", "" + id);
		}
	}

	/**
	 * Posts the key-value pairs as a URL-encoded form, for example action=get_group&group_id=5, to
	 * the address returned by Host.startServer; fails the test unless the JSON answer's error is
	 * 0, with the answer as the message.
	 */
	private static JsonNode call(String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			q.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Host.startServer() + "/GetupServer/getupAction").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(q.toString().getBytes("UTF-8"));
		JsonNode answer = new ObjectMapper().readTree(c.getInputStream());
		assertEquals(answer.toString(), 0, answer.get("error").asInt());
		return answer;
	}
}
