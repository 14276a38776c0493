/*
 * Drives the screen for the user's current group, with three tabs: check-in stats, a group
 * conversation, and group details with a member list. onCreate reads the stored user and group
 * ids, wires every clickable view to onClick and starts three server requests. Each request goes
 * through GetupUtil, which is passed the shared MyHandler and a what code; the reply lands in the
 * branch of handleMessage with that code, which fills the lists and views. The pUserArray and
 * pConversationArray lists are owned here and handed to the adapters and the handler, so a handler
 * update shows up in the adapters after notifyDataSetChanged. The progress dialog is shown before
 * each request and closed at the end of every handleMessage call.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evtatia.adapter.MyGroupConversationAdapter;
import com.evtatia.adapter.MyGroupPreferenceAdapter;
import com.evtatia.adapter.MyGroupStatAdapter;
import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PConversation;
import com.evtatia.bean.PGroup;
import com.evtatia.bean.PUser;
import com.evtatia.view.MySlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Clicks on the tab bar, the check-in buttons, the conversation sender and the preference buttons
 * all arrive at onClick, which tells them apart by view identity.
 */
public class MyGroupActivity extends Activity implements View.OnClickListener {

	/**
	 * Slide-out menu, built in onCreate with this activity as its click listener; onBackPressed
	 * and the menu button read and toggle it.
	 */
	private MySlidingMenu menu = null;
	private ImageButton slidingMenuView = null;

	/**
	 * The three tab buttons; the selected one gets the down color at 20sp and the other two get
	 * the up color at 18sp.
	 */
	private Button checkInView = null;
	private Button conversationView = null;
	private Button preferenceView = null;

	/**
	 * Check-in page: check-in state button, alarm button, morning and night time toggles, stat
	 * list and its help strip.
	 */
	private RelativeLayout checkInPageView = null;
	private Button checkInStateView = null;
	private Button setAlermView = null;
	private Button morningTimeView = null;
	private Button nightTimeView = null;
	private ListView statListView = null;
	private ImageView statHelpView = null;

	/**
	 * Conversation page: message list plus input box and send button.
	 */
	private RelativeLayout conversationPageView = null;
	private Button createConversationView = null;
	private EditText createConversationContentView = null;

	/**
	 * Group details page with the leave and invite buttons.
	 */
	private LinearLayout preferencePageView = null;
	private ImageButton leaveGroupView = null;
	private ImageButton inviteView = null;

	/**
	 * Overlay and help image shown over the screen on the first visit, closed by tapping the mask.
	 */
	private View maskView = null;
	private ImageView helpView = null;

	/**
	 * Text colors for the tabs, read once from resources in onCreate.
	 */
	private int tabBarTextUpColor = 0;
	private int tabBarTextDownColor = 0;

	/**
	 * Selected tab: 0 for check-in, 1 for conversation, 2 for details; it starts at 0 to match the
	 * check-in tab styled in onCreate.
	 */
	private int page = 0;

	/**
	 * Both ids come from the "Getup" preferences and stay 0 if nothing was stored there.
	 */
	private long userId = 0;
	private int groupId = 0;

	/**
	 * Kept as a field because the morning/night toggles in onClick switch its mode.
	 */
	private MyGroupStatAdapter statAdapter = null;

	/**
	 * Shared with both the stat adapter and the preference adapter, and filled by the handler;
	 * each refetch re-sorts it for the view that asked.
	 */
	private ArrayList<PUser> pUserArray = new ArrayList<PUser>();
	private ArrayList<PConversation> pConversationArray = new ArrayList<PConversation>();

	/**
	 * The handler and dialog are created in onCreate; every request in onClick relies on both
	 * being set.
	 */
	private MyHandler handler = null;
	private ProgressDialog pd = null;

	/**
	 * Builds the views, starts the first three requests and shows the help overlay once on a first
	 * visit.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_group);

		// Font from assets used for the two time buttons.
		Typeface lane = Typeface.createFromAsset(this.getAssets(), "fonts/lane.ttf");

		// Same preferences file that MyHandler writes group_id into after leaving a group.
		SharedPreferences sp = this.getSharedPreferences("Getup", Context.MODE_PRIVATE);
		this.userId = sp.getLong("user_id", 0);
		this.groupId = sp.getInt("group_id", 0);

		this.menu = new MySlidingMenu(this, this);

		this.slidingMenuView = (ImageButton)this.findViewById(R.id.sliding_menu);
		this.slidingMenuView.setOnClickListener(this);

		this.tabBarTextUpColor = this.getResources().getColor(R.color.tab_bar_text_up);
		this.tabBarTextDownColor = this.getResources().getColor(R.color.tab_bar_text_down);

		TextView groupNameView = (TextView)this.findViewById(R.id.group_name);

		LinearLayout tabBarView = (LinearLayout)this.findViewById(R.id.tab_bar);
		// Slides the tab bar down from 48dp above its place into position over 500ms.
		Animation animation = new TranslateAnimation(0, 0, -GetupUtil.dp2px(MyGroupActivity.this, 48), 0);
		animation.setDuration(500);
		tabBarView.startAnimation(animation);

		this.checkInView = (Button)this.findViewById(R.id.check_in);
		this.checkInView.setOnClickListener(this);
		// Check-in is the starting tab, so it gets the selected style here and page stays 0.
		this.checkInView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		this.checkInView.setTextColor(this.tabBarTextDownColor);

		this.conversationView = (Button)this.findViewById(R.id.conversation);
		this.conversationView.setOnClickListener(this);
		this.conversationView.setTextColor(this.tabBarTextUpColor);

		this.preferenceView = (Button)this.findViewById(R.id.preference);
		this.preferenceView.setOnClickListener(this);
		this.preferenceView.setTextColor(this.tabBarTextUpColor);

		this.checkInPageView = (RelativeLayout)this.findViewById(R.id.check_in_page);

		this.checkInStateView = (Button)this.findViewById(R.id.check_in_state);
		this.checkInStateView.setOnClickListener(this);

		this.setAlermView = (Button)this.findViewById(R.id.set_alerm);
		this.setAlermView.setOnClickListener(this);

		this.morningTimeView = (Button)this.findViewById(R.id.morning_time);
		this.morningTimeView.setTypeface(lane);
		this.morningTimeView.setOnClickListener(this);

		this.nightTimeView = (Button)this.findViewById(R.id.night_time);
		this.nightTimeView.setTypeface(lane);
		this.nightTimeView.setOnClickListener(this);

		this.statListView = (ListView)this.findViewById(R.id.stat_list);
		// The stat adapter starts in morning mode; the group reply under code 1 may switch it to
		// night.
		boolean isMorning = true;
		this.statAdapter = new MyGroupStatAdapter(this, this.pUserArray, isMorning);
		this.statListView.setAdapter(this.statAdapter);

		this.statHelpView = (ImageView)this.findViewById(R.id.stat_help);
		RelativeLayout.LayoutParams rllp =
				(RelativeLayout.LayoutParams)this.statHelpView.getLayoutParams();
		Display display = this.getWindowManager().getDefaultDisplay();
		// Help strip height is an eighth of the screen width, e.g. 90px on a 720px-wide display.
		rllp.height = display.getWidth() / 8;
		this.statHelpView.setLayoutParams(rllp);

		TextView checkInSucceedView = (TextView)this.findViewById(R.id.check_in_succeed);

		this.conversationPageView = (RelativeLayout)this.findViewById(R.id.conversation_page);

		ListView conversationListView = (ListView)this.findViewById(R.id.conversation_list);
		// The conversation adapter reads pConversationArray, which the handler refills on codes 5
		// and 6.
		MyGroupConversationAdapter conversationAdapter =
				new MyGroupConversationAdapter(this, this.pConversationArray);
		conversationListView.setAdapter(conversationAdapter);

		this.createConversationView = (Button)this.findViewById(R.id.create_conversation);
		this.createConversationView.setOnClickListener(this);

		this.createConversationContentView =
				(EditText)this.findViewById(R.id.create_conversation_content);

		this.preferencePageView = (LinearLayout)this.findViewById(R.id.preference_page);

		TextView groupCreatorNameView = (TextView)this.findViewById(R.id.group_creator_name);
		TextView groupScoreView = (TextView)this.findViewById(R.id.group_score);
		TextView groupAgeView = (TextView)this.findViewById(R.id.group_age);
		TextView groupDescriptionView = (TextView)this.findViewById(R.id.group_description);

		this.leaveGroupView = (ImageButton)this.findViewById(R.id.leave_group);
		this.leaveGroupView.setOnClickListener(this);
		this.inviteView = (ImageButton)this.findViewById(R.id.invite);
		this.inviteView.setOnClickListener(this);

		// Preference list shares pUserArray with the stat list; the handler sorts it by score on
		// code 7.
		ListView preferenceListView = (ListView)this.findViewById(R.id.preference_list);
		MyGroupPreferenceAdapter preferenceAdapter =
				new MyGroupPreferenceAdapter(this, this.pUserArray);
		preferenceListView.setAdapter(preferenceAdapter);

		this.maskView = this.findViewById(R.id.mask);
		this.maskView.setOnClickListener(this);

		this.helpView = (ImageView)this.findViewById(R.id.help);

		// One dialog instance is reused for every request; MyHandler gets the same one so it can
		// dismiss it.
		this.pd = new ProgressDialog(this);
		this.pd.setMessage("  载入中...  ");

		// MyHandler is given the views and lists it updates, so replies can change the screen
		// without going back through the activity.
		this.handler = new MyHandler(this, this, groupNameView, this.checkInStateView,
				this.setAlermView, this.morningTimeView, this.nightTimeView, this.statAdapter,
				this.pUserArray, this.statHelpView, checkInSucceedView, conversationListView,
				conversationAdapter, this.pConversationArray, this.createConversationContentView,
				groupCreatorNameView, groupScoreView, groupAgeView, groupDescriptionView,
				preferenceAdapter, this.pd);
		// Three requests share one dialog, and the handler dismisses it on every message, so it
		// closes when the first of the three replies arrives.
		this.pd.show();
		// Codes 1, 2 and 3 pick the handler branches that expect a PGroup, a PUser array and a
		// Boolean/String pair.
		GetupUtil.getGroup(this.groupId, this.handler, 1);
		GetupUtil.getUserArray(this.groupId, this.handler, 2);
		GetupUtil.getCheckInState(this.userId, this.groupId, this.handler, 3);

		// first visit: show the check-in help dialog and overlay once
		if (sp.getBoolean("my_group_help", true)) {
			// The flag is cleared at once, so the help shows on this visit only even if the screen
			// is closed before the mask is tapped.
			Editor editor = sp.edit();
			editor.putBoolean("my_group_help", false);
			editor.commit();

			// Type 3 is the help dialog on how check-in works; the check-in page is hidden behind
			// the mask until the mask is tapped.
			this.dialog(3);
			this.checkInPageView.setVisibility(View.GONE);
			this.maskView.setVisibility(View.VISIBLE);
			this.helpView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every click vibrates first, then the branch for the clicked view runs; tab clicks restyle
	 * only when the tab changes but always refetch their data.
	 */
	public void onClick(View v) {
		GetupUtil.playVibrator(this);

		if (v == this.slidingMenuView) {
			this.menu.toggle();
		} else if (v == this.checkInView) {
			// Clicking the tab that is already open skips the restyle but still reloads the stats
			// below.
			if (this.page != 0) {
				this.page = 0;

				this.checkInView.setTextColor(this.tabBarTextDownColor);
				this.checkInView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				this.conversationView.setTextColor(this.tabBarTextUpColor);
				this.conversationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.preferenceView.setTextColor(this.tabBarTextUpColor);
				this.preferenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				this.checkInPageView.setVisibility(View.VISIBLE);
				this.conversationPageView.setVisibility(View.GONE);
				this.preferencePageView.setVisibility(View.GONE);
			}

			// Code 2 refills pUserArray sorted by weekly check-ins, replacing any score order left
			// by the details tab.
			this.pd.show();
			GetupUtil.getUserArray(this.groupId, this.handler, 2);
		} else if (v == this.conversationView) {
			if (this.page != 1) {
				this.page = 1;

				this.checkInView.setTextColor(this.tabBarTextUpColor);
				this.checkInView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.conversationView.setTextColor(this.tabBarTextDownColor);
				this.conversationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				this.preferenceView.setTextColor(this.tabBarTextUpColor);
				this.preferenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				this.checkInPageView.setVisibility(View.GONE);
				this.conversationPageView.setVisibility(View.VISIBLE);
				this.preferencePageView.setVisibility(View.GONE);
			}

			this.pd.show();
			// Code 5 replaces the conversation list and scrolls to its last entry.
			GetupUtil.getConversationArray(this.groupId, this.handler, 5);
		} else if (v == this.preferenceView) {
			if (this.page != 2) {
				this.page = 2;

				this.checkInView.setTextColor(this.tabBarTextUpColor);
				this.checkInView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.conversationView.setTextColor(this.tabBarTextUpColor);
				this.conversationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.preferenceView.setTextColor(this.tabBarTextDownColor);
				this.preferenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

				this.checkInPageView.setVisibility(View.GONE);
				this.conversationPageView.setVisibility(View.GONE);
				this.preferencePageView.setVisibility(View.VISIBLE);
			}

			this.pd.show();
			// Code 7 reloads the same members but sorts them by score for the details list.
			GetupUtil.getUserArray(this.groupId, this.handler, 7);
		} else if (v == this.checkInStateView) {
			this.pd.show();
			// The code 9 reply carries the score gained, the new state text and the refreshed
			// member list.
			GetupUtil.checkIn(this.userId, this.groupId, this.handler, 9);
		} else if (v == this.setAlermView) {
			// Type 2 asks whether to add the group times to the personal alarms; confirming posts
			// code 10.
			this.dialog(2);
		} else if (v == this.morningTimeView) {
			// Morning tapped switches the stat view to night: the night button replaces the
			// morning one and the adapter redraws in night mode.
			this.morningTimeView.setVisibility(View.INVISIBLE);
			this.nightTimeView.setVisibility(View.VISIBLE);
			this.statHelpView.setBackgroundResource(R.drawable.my_group_stat_help_night);
			this.statAdapter.setIsMorning(false);
			this.statAdapter.notifyDataSetChanged();

			// The morning button slides 40dp down while the night button slides in from 40dp
			// above, both over 500ms.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, GetupUtil.dp2px(MyGroupActivity.this, 40));
			animation.setDuration(500);
			this.morningTimeView.startAnimation(animation);

			TranslateAnimation animation1 = new TranslateAnimation(0, 0, -GetupUtil.dp2px(MyGroupActivity.this, 40), 0);
			animation1.setDuration(500);
			this.nightTimeView.startAnimation(animation1);

			// The help strip rises from one strip height below its place after its background
			// changes.
			TranslateAnimation animation2 = new TranslateAnimation(0, 0, this.statHelpView.getHeight(), 0);
			animation2.setDuration(500);
			this.statHelpView.startAnimation(animation2);
		} else if (v == this.nightTimeView) {
			this.morningTimeView.setVisibility(View.VISIBLE);
			this.nightTimeView.setVisibility(View.INVISIBLE);
			this.statHelpView.setBackgroundResource(R.drawable.my_group_stat_help_morning);
			this.statAdapter.setIsMorning(true);
			this.statAdapter.notifyDataSetChanged();

			TranslateAnimation animation = new TranslateAnimation(0, 0, -GetupUtil.dp2px(MyGroupActivity.this, 40), 0);
			animation.setDuration(500);
			this.morningTimeView.startAnimation(animation);

			TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, GetupUtil.dp2px(MyGroupActivity.this, 40));
			animation1.setDuration(500);
			this.nightTimeView.startAnimation(animation1);

			TranslateAnimation animation2 = new TranslateAnimation(0, 0, this.statHelpView.getHeight(), 0);
			animation2.setDuration(500);
			this.statHelpView.startAnimation(animation2);
		} else if (v == this.createConversationView) {
			String content = this.createConversationContentView.getText().toString();
			// Only a fully empty box is refused; whitespace-only text is sent.
			if (content.equals("")) {
				GetupUtil.makeToast(this, "请输入内容");
			} else {
				// The message is stamped with the phone's clock and the user_name from
				// preferences, which defaults to an empty name.
				Timestamp createTime = new Timestamp(System.currentTimeMillis());
				SharedPreferences sp = this.getSharedPreferences("Getup", Context.MODE_PRIVATE);
				String userName = sp.getString("user_name", "");

				PConversation pConversation = new PConversation(createTime, content,
						userName, this.groupId);
				this.pd.show();
				GetupUtil.createConversation(pConversation, this.handler, 6);
			}
		} else if (v == this.leaveGroupView) {
			this.dialog(1);
		} else if (v == this.inviteView) {
			// Invite needs no request: code 8 is posted straight to the handler, which builds the
			// share text from the loaded group.
			this.handler.sendMessage(this.handler.obtainMessage(8));
		} else if (v == this.maskView) {
			// Tapping the mask ends the first-visit help and brings back the check-in page hidden
			// in onCreate.
			this.checkInPageView.setVisibility(View.VISIBLE);
			this.maskView.setVisibility(View.GONE);
			this.helpView.setVisibility(View.GONE);
		}
	}

	/**
	 * Back closes the screen through the default handling only while the menu is showing;
	 * otherwise it opens the menu.
	 */
	public void onBackPressed() {
		if (this.menu.isMenuShowing()) {
			super.onBackPressed();
		} else {
			this.menu.showMenu();
		}
	}

	/**
	 * onResume and onPause report the screen's session to MobclickAgent.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// A reply that comes after the screen is gone finds its progress dialog already closed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.pd.dismiss();
	}

	/**
	 * Saves an alarm at the given slot named after the group, with morning and night text set only
	 * for times the group has; a missing time leaves that field unset.
	 */
	private static void createAlerm(Context context, int alermIndex, PGroup myGroup) {
		PAlerm alerm = new PAlerm(myGroup.getName());
		Time morningTime = myGroup.getMorningTime();
		if (morningTime != null) {
			alerm.setMorningTime(GetupUtil.hourMinute2text(morningTime.getHours(),
					morningTime.getMinutes()));
		}
		Time nightTime = myGroup.getNightTime();
		if (nightTime != null) {
			alerm.setNightTime(GetupUtil.hourMinute2text(nightTime.getHours(),
					nightTime.getMinutes()));
		}

		GetupUtil.saveAlerm(context, alermIndex, alerm);
	}

	/**
	 * Builds and shows a dialog for type 1 (leave group), 2 (add alarm) or 3 (check-in help); any
	 * other type shows an empty dialog.
	 */
	private void dialog(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (type == 1) {
			builder.setTitle("确定要退出吗？");
			builder.setMessage("退出后，所有的打卡记录将清空！");
			// Leaving goes to the server with code 4, whose handler branch clears the stored group
			// id and opens GroupStatActivity.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyGroupActivity.this.pd.show();
					GetupUtil.leaveGroup(MyGroupActivity.this.userId,
							MyGroupActivity.this.handler, 4, MyGroupActivity.this);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else if (type == 2) {
			// The alarm is not saved here; code 10 checks the loaded group and the free slots
			// first.
			builder.setTitle("添加到个人闹铃计划？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyGroupActivity.this.handler.sendMessage(
							MyGroupActivity.this.handler.obtainMessage(10));
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else if (type == 3) {
			// Help dialog with a single button that only closes it.
			builder.setTitle("如何打卡");
			builder.setMessage("在小组作息时间前后一个小时内，均可打卡。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		// The builder is filled per type above, so the dialog is built only after all buttons are
		// set.
		builder.create().show();
	}

	/**
	 * Static nested class, so it keeps no hidden link to the activity; it works only through the
	 * references given to its constructor.
	 */
	static class MyHandler extends Handler {

		private Context context = null;
		private Activity activity = null;
		private TextView groupNameView = null;
		private Button checkInStateView = null;
		private Button setAlermView = null;
		private Button morningTimeView = null;
		private Button nightTimeView = null;
		private MyGroupStatAdapter statAdapter = null;
		private ArrayList<PUser> pUserArray = null;
		private ImageView statHelpView = null;
		private TextView checkInSucceedView = null;
		private ListView conversationListView = null;
		private MyGroupConversationAdapter conversationAdapter = null;
		private ArrayList<PConversation> pConversationArray = null;
		private EditText createConversationContentView = null;
		private TextView groupCreatorNameView = null;
		private TextView groupScoreView = null;
		private TextView groupAgeView = null;
		private TextView groupDescriptionView = null;
		private MyGroupPreferenceAdapter preferenceAdapter = null;
		private ProgressDialog pd = null;

		/**
		 * Set by the code 1 reply and read by codes 8 and 10, which show a "load failed" toast
		 * while it is still null.
		 */
		private PGroup myGroup = null;

		/**
		 * Stores the activity's views, adapters, shared lists and dialog; the lists are the same
		 * objects the adapters display.
		 */
		public MyHandler(Context context, Activity activity, TextView groupNameView,
				Button checkInStateView, Button setAlermView, Button morningTimeView,
				Button nightTimeView, MyGroupStatAdapter statAdapter,
				ArrayList<PUser> pUserArray, ImageView statHelpView, TextView checkInSucceedView,
				ListView conversationListView, MyGroupConversationAdapter conversationAdapter,
				ArrayList<PConversation> pConversationArray,
				EditText createConversationContentView, TextView groupCreatorNameView,
				TextView groupScoreView, TextView groupAgeView, TextView groupDescriptionView,
				MyGroupPreferenceAdapter preferenceAdapter, ProgressDialog pd) {
			this.context = context;
			this.activity = activity;
			this.groupNameView = groupNameView;
			this.checkInStateView = checkInStateView;
			this.setAlermView = setAlermView;
			this.morningTimeView = morningTimeView;
			this.nightTimeView = nightTimeView;
			this.statAdapter = statAdapter;
			this.pUserArray = pUserArray;
			this.statHelpView = statHelpView;
			this.checkInSucceedView = checkInSucceedView;
			this.conversationListView = conversationListView;
			this.conversationAdapter = conversationAdapter;
			this.pConversationArray = pConversationArray;
			this.createConversationContentView = createConversationContentView;
			this.groupCreatorNameView = groupCreatorNameView;
			this.groupScoreView = groupScoreView;
			this.groupAgeView = groupAgeView;
			this.groupDescriptionView = groupDescriptionView;
			this.preferenceAdapter = preferenceAdapter;
			this.pd = pd;
		}

		/**
		 * Dispatches on msg.what: negative codes are errors shown as toasts, positive codes are
		 * request replies or local actions; every path ends by dismissing the dialog.
		 */
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Code -3 carries its own message text in obj; -2 and -1 use fixed texts for bad data
			// and network failure.
			if (what == -3) {
				GetupUtil.makeToast(this.context, (String)msg.obj);
			} else if (what == -2) {
				GetupUtil.makeToast(this.context, "服务器返回数据异常");
			} else if (what == -1) {
				GetupUtil.makeToast(this.context, "网络连接失败");
			} else if (what == 1) {
				// The group is kept for the invite and alarm actions as well as for filling the
				// views below.
				this.myGroup = (PGroup)msg.obj;
				this.groupNameView.setText(this.myGroup.getName());

				Drawable drawable =
						this.context.getResources().getDrawable(R.drawable.my_group_set_alerm);
				// setCompoundDrawables draws only within set bounds, so the icon is sized to 40dp
				// square first.
				drawable.setBounds(0, 0, GetupUtil.dp2px(this.context, 40), GetupUtil.dp2px(this.context, 40));
				this.setAlermView.setCompoundDrawables(drawable, null, null, null);

				Time morningTime = this.myGroup.getMorningTime();
				Time nightTime = this.myGroup.getNightTime();
				// With one of the two times set, only that time's button is shown and made
				// unclickable, so the morning/night toggle cannot switch to a time that does not
				// exist.
				if (morningTime == null && nightTime != null) {
					this.setAlermView.setText("起床:XX:XX|睡觉:" + GetupUtil.hourMinute2text(
							nightTime.getHours(), nightTime.getMinutes()));

					this.statAdapter.setIsMorning(false);

					this.nightTimeView.setVisibility(View.VISIBLE);
					this.nightTimeView.setText(GetupUtil.hourMinute2text(
							nightTime.getHours(), nightTime.getMinutes()));
					this.nightTimeView.setClickable(false);

					this.statHelpView.setBackgroundResource(R.drawable.my_group_stat_help_night);
				} else if (morningTime != null && nightTime == null) {
					this.setAlermView.setText("起床:" + GetupUtil.hourMinute2text(
							morningTime.getHours(), morningTime.getMinutes()) + "|睡觉:XX:XX");

					this.statAdapter.setIsMorning(true);

					this.morningTimeView.setVisibility(View.VISIBLE);
					this.morningTimeView.setText(GetupUtil.hourMinute2text(
							morningTime.getHours(), morningTime.getMinutes()));
					this.morningTimeView.setClickable(false);

					this.statHelpView.setBackgroundResource(R.drawable.my_group_stat_help_morning);
				} else if (morningTime != null && nightTime != null) {
					// With both times set, the current hour picks the side: 5 through 16 gives
					// morning, e.g. 16:59 is morning while 17:00 and 04:30 are night.
					Calendar calendar = Calendar.getInstance();
					// Both buttons stay clickable in this case, so onClick can flip between them
					// later.
					if (calendar.get(Calendar.HOUR_OF_DAY) >= 5 && calendar.get(Calendar.HOUR_OF_DAY) < 17) {
						this.statAdapter.setIsMorning(true);

						this.morningTimeView.setVisibility(View.VISIBLE);

						this.statHelpView.setBackgroundResource(R.drawable.my_group_stat_help_morning);
					} else {
						this.statAdapter.setIsMorning(false);

						this.nightTimeView.setVisibility(View.VISIBLE);

						this.statHelpView.setBackgroundResource(R.drawable.my_group_stat_help_night);
					}

					this.setAlermView.setText("起床:" + GetupUtil.hourMinute2text(
							morningTime.getHours(), morningTime.getMinutes()) + "|睡觉:" +
							GetupUtil.hourMinute2text(nightTime.getHours(), nightTime.getMinutes()));

					this.morningTimeView.setText(GetupUtil.hourMinute2text(
							morningTime.getHours(), morningTime.getMinutes()));
					this.nightTimeView.setText(GetupUtil.hourMinute2text(
							nightTime.getHours(), nightTime.getMinutes()));
				}
				// Redraws the stat list after its mode may have changed; with neither time set the
				// mode and buttons are left as they were.
				this.statAdapter.notifyDataSetChanged();

				this.groupCreatorNameView.setText(this.myGroup.getCreatorName());
				// Score is shown with a degree Celsius suffix.
				this.groupScoreView.setText(this.myGroup.getScore() + " °C");
				// Whole days since creation by integer division: a group made 36 hours ago gives
				// 129600000ms, which becomes 1.5 and shows as 1 day.
				long day = (System.currentTimeMillis() - this.myGroup.getCreateTime().getTime())
						/ 1000 / 3600 / 24;
				this.groupAgeView.setText(day + " 天");
				this.groupDescriptionView.setText(this.myGroup.getDescription());
			} else if (what == 2) {
				// The array replaces the list contents in place so the adapters keep the same list
				// object.
				PUser[] tempArray = (PUser[])msg.obj;
				this.pUserArray.clear();
				for (PUser pUser : tempArray) {
					this.pUserArray.add(pUser);
				}
				// Sorts by weekly morning plus night check-ins, highest first: A with 3+2=5 and B
				// with 4+4=8 compare to 8-5=3, so B comes before A.
				Collections.sort(this.pUserArray, new Comparator<PUser>() {
					public int compare(PUser lhs, PUser rhs) {
						return (rhs.getWeekMorning() + rhs.getWeekNight())
								- (lhs.getWeekMorning() + lhs.getWeekNight());
					}
				});

				this.statAdapter.notifyDataSetChanged();
			} else if (what == 3) {
				// Pair.first picks the filled or blank icon; Pair.second is the state text shown
				// on the button.
				@SuppressWarnings("unchecked")
				Pair<Boolean, String> pair = (Pair<Boolean, String>)msg.obj;
				Drawable drawable = null;
				if (pair.first) {
					drawable =
							this.context.getResources().getDrawable(R.drawable.my_group_check_in_state);
				} else {
					drawable = this.context.getResources().getDrawable(R.drawable.my_group_check_in_state_blank);
				}
				// Bounds are needed again because setCompoundDrawables does not size the drawable
				// itself.
				drawable.setBounds(0, 0, GetupUtil.dp2px(this.context, 40), GetupUtil.dp2px(this.context, 40));
				this.checkInStateView.setCompoundDrawables(drawable, null, null, null);
				this.checkInStateView.setText(pair.second);
			} else if (what == 4) {
				// group_id is reset to 0 before leaving, so the next onCreate reads the default 0
				// and not the group that was left.
				SharedPreferences sp = this.context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putInt("group_id", 0);
				editor.commit();

				GetupUtil.makeToast(this.context, "退出成功");
				// The screen finishes after starting GroupStatActivity, so back does not return to
				// the left group.
				Intent intent = new Intent(this.context, GroupStatActivity.class);
				this.activity.startActivity(intent);
				this.activity.finish();
			} else if (what == 5) {
				PConversation[] tempArray = (PConversation[])msg.obj;
				this.pConversationArray.clear();
				for (PConversation pConversation : tempArray) {
					this.pConversationArray.add(pConversation);
				}

				this.conversationAdapter.notifyDataSetChanged();

				// Scrolls to the newest message, which is the last in the list.
				this.conversationListView.setSelection(this.pConversationArray.size() - 1);
			} else if (what == 6) {
				// The send reply carries the whole updated conversation, which replaces the list
				// the same way as code 5.
				PConversation[] tempArray = (PConversation[])msg.obj;
				this.pConversationArray.clear();
				for (PConversation pConversation : tempArray) {
					this.pConversationArray.add(pConversation);
				}
				this.conversationAdapter.notifyDataSetChanged();

				this.conversationListView.setSelection(this.pConversationArray.size() - 1);

				GetupUtil.makeToast(this.context, "发送成功");
				// The input box is cleared only after a successful send, so a failed send keeps
				// the typed text.
				this.createConversationContentView.setText("");
			} else if (what == 7) {
				// Details tab reply: same member list as code 2 but sorted for the preference
				// adapter.
				PUser[] tempArray = (PUser[])msg.obj;
				this.pUserArray.clear();
				for (PUser pUser : tempArray) {
					this.pUserArray.add(pUser);
				}

				// Highest score first, e.g. scores 12 and 30 compare to 30-12=18 for the pair (12,
				// 30), so 30 is listed first.
				Collections.sort(this.pUserArray, new Comparator<PUser>() {
					public int compare(PUser lhs, PUser rhs) {
						return rhs.getScore() - lhs.getScore();
					}
				});

				// Only the preference adapter is told; the stat adapter reads the same list and
				// sees the score order on its next redraw.
				this.preferenceAdapter.notifyDataSetChanged();
			} else if (what == 8) {
				// Needs the group from code 1 for its name or invite code.
				if (this.myGroup == null) {
					GetupUtil.makeToast(this.context, "小组读取失败");
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String text = "亲，我在“早睡早起闹钟”里面创建了一个小组，小组";
					// An empty invite code means the share text gives the group name; otherwise it
					// gives the code.
					if (this.myGroup.getInviteCode().equals("")) {
						text += "名称是" + this.myGroup.getName();
					} else {
						text += "代号是" + this.myGroup.getInviteCode();
					}
					text += "，快来加入吧。App下载地址是http://download.example/app";
					intent.putExtra(Intent.EXTRA_TEXT, text);
					// NEW_TASK flag and a chooser titled for inviting friends let the user pick
					// the app to share through.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.activity.startActivity(Intent.createChooser(intent, "邀请好友"));
				}
			} else if (what == 9) {
				try {
					// Any missing field or a failed parse of user_array throws here and is caught
					// below as bad server data.
					JsonNode jsonNode = (JsonNode)msg.obj;

					// The points gained are shown as "+n", e.g. "+5" for plus_score 5.
					int plusScore = jsonNode.get("plus_score").asInt();
					this.checkInSucceedView.setText("+" + plusScore);
					// Scales the points text from nothing to full size around its center over
					// 1000ms.
					Animation checkInSucceedAnimation =
							new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					checkInSucceedAnimation.setDuration(1000);
					// One reverse repeat shrinks it back, so the whole effect lasts 2000ms.
					checkInSucceedAnimation.setRepeatMode(Animation.REVERSE);
					checkInSucceedAnimation.setRepeatCount(1);
					this.checkInSucceedView.startAnimation(checkInSucceedAnimation);

					String state = jsonNode.get("state").asText();
					this.checkInStateView.setText(state);

					Drawable drawable =
							this.context.getResources().getDrawable(R.drawable.my_group_check_in_state_blank);
					drawable.setBounds(0, 0, GetupUtil.dp2px(this.context, 40), GetupUtil.dp2px(this.context, 40));
					this.checkInStateView.setCompoundDrawables(drawable, null, null, null);

					// user_array is turned back into JSON text and read as PUser objects, then put
					// in the shared list and sorted by weekly check-ins as in code 2.
					String userArrayJson = jsonNode.get("user_array").toString();
					ObjectMapper mapper = new ObjectMapper();
					PUser[] tempArray = mapper.readValue(userArrayJson, PUser[].class);
					this.pUserArray.clear();
					for (PUser pUser : tempArray) {
						this.pUserArray.add(pUser);
					}

					Collections.sort(this.pUserArray, new Comparator<PUser>() {
						public int compare(PUser lhs, PUser rhs) {
							return (rhs.getWeekMorning() + rhs.getWeekNight())
									- (lhs.getWeekMorning() + lhs.getWeekNight());
						}
					});

					this.statAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					GetupUtil.makeToast(this.context, "服务器返回数据异常");
				}
			} else if (what == 10) {
				// Reached only from the alarm dialog's confirm button.
				if (this.myGroup == null) {
					GetupUtil.makeToast(this.context, "小组读取失败");
				} else {
					ArrayList<PAlerm> alermArray = new ArrayList<PAlerm>();
					GetupUtil.loadAlermArray(this.context, alermArray);
					// Up to six alarms are kept: with 0 to 5 saved, the new one takes index equal
					// to the count, e.g. 2 saved gives index 2.
					if (alermArray.size() < 6) {
						// The alarm is saved before SetAlermActivity opens, so that screen can
						// load it at alerm_index.
						int alermIndex = alermArray.size();
						MyGroupActivity.createAlerm(this.context, alermIndex, this.myGroup);

						Intent intent = new Intent(this.context, SetAlermActivity.class);
						Bundle bundle = new Bundle();
						// Names are taken from the list loaded before saving, and the new alarm's
						// name is added at its index.
						ArrayList<String> alermNameArray = new ArrayList<String>();
						for (PAlerm alerm : alermArray) {
							alermNameArray.add(alerm.getName());
						}
						alermNameArray.add(this.myGroup.getName());
						bundle.putStringArrayList("alerm_name_array", alermNameArray);
						bundle.putInt("alerm_index", alermIndex);
						intent.putExtras(bundle);
						this.activity.startActivity(intent);
					} else {
						GetupUtil.makeToast(this.context, "闹铃已满");
					}
				}
			}

			// Runs after every branch, including errors and local actions such as invite, so each
			// message ends the wait whether or not a request was made.
			this.pd.dismiss();
		}
	}
}
