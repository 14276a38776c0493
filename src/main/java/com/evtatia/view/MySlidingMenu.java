/*
 * Builds the app's side menu over an activity. init attaches the menu to the activity's content,
 * fills the header with the avatar and user name saved in the "Getup" preferences, and lists five
 * entries. A tap closes the menu and, unless the current activity already is the target, posts a
 * delayed message to MyHandler. MyHandler then starts the target activity and finishes the current
 * one.
 */
package com.evtatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.activity.AlermStatActivity;
import com.evtatia.activity.DataActivity;
import com.evtatia.activity.FolderStatActivity;
import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.GroupStatActivity;
import com.evtatia.activity.HelpFeedbackActivity;
import com.evtatia.activity.MyGroupActivity;
import com.evtatia.activity.R;
import com.evtatia.adapter.SlidingMenuAdapter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 主界面侧边栏
 */
public class MySlidingMenu extends SlidingMenu implements AdapterView.OnItemClickListener {
	private TextView userNameView = null;
	private ListView listView = null;
	private Context context = null;
	private Activity activity = null;
	private MyHandler handler = null;

	/**
	 * Static, so it holds no reference to the menu, only the context and activity it is given.
	 * Code 1 carries in obj the Activity class to open; any other code is ignored.
	 */
	private static class MyHandler extends Handler {
		private Context context = null;
		private Activity activity = null;

		public MyHandler(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				@SuppressWarnings("rawtypes")
				Class c = (Class)msg.obj;
				Intent intent = new Intent(context, c);
				activity.startActivity(intent);
				// Finishing the current activity makes the menu swap screens instead of stacking
				// them.
				activity.finish();
			}
		}
	}

	/**
	 * This constructor skips init, so listView, activity and handler stay null and no menu content
	 * is set up.
	 */
	public MySlidingMenu(Context context) {
		super(context);
	}

	public MySlidingMenu(Context context, Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
		init();
	}

	private void init() {
		// TOUCHMODE_FULLSCREEN lets a swipe from anywhere on the content open the menu.
		setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setShadowWidthRes(R.dimen.shadow_width);
		setShadowDrawable(R.drawable.shadow);
		setBehindOffsetRes(R.dimen.slidingmenu_offset);
		setFadeDegree(0.35f);
		attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// setMenu must come before the findViewById calls below, which look up views inside this
		// menu layout.
		setMenu(R.layout.sliding_menu);

		handler = new MyHandler(context, activity);
		
		SharedPreferences sp = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()	
			.cacheInMemory(true).cacheOnDisc(true).build();
		ImageView userAvatarView = (ImageView)findViewById(R.id.user_avatar);
		// 0 means no saved user, so no avatar is requested and the layout's own image stays.
		long userId = sp.getLong("user_id", 0);
		if (userId != 0) {
			imageLoader.displayImage(
				GetupUtil.userId2Uri(userId), userAvatarView, options);
		}

		userNameView = (TextView) findViewById(R.id.user_name);
		// An empty saved name keeps the layout's default text.
		String userName = sp.getString("user_name", "");
		if (!userName.equals("")) {
			userNameView.setText(userName);
		}

		listView = (ListView)findViewById(R.id.list);
		// The order of the adds fixes the positions handled in onItemClick: 0 alarm plans, 1
		// statistics, 2 groups, 3 resources, 4 help.
		SlidingMenuAdapter adapter = new SlidingMenuAdapter(context);
		adapter.add(new Pair<Integer, String>(R.drawable.sliding_menu_alerm_stat, 
											 "闹铃计划列表"));
		adapter.add(new Pair<Integer, String>(R.drawable.sliding_menu_data,
											 "数据统计"));
		adapter.add(new Pair<Integer, String>(R.drawable.sliding_menu_group,
											 "互助小组"));
		adapter.add(new Pair<Integer, String>(R.drawable.sliding_menu_folder_stat,
											 "资源中心"));
		adapter.add(new Pair<Integer, String>(R.drawable.sliding_menu_help,
											 "帮助与反馈"));

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Clicks from any other list are ignored.
		if (parent == listView) {
			if (position == 0) {     // 闹铃计划列表
				// toggle closes the open menu, and the 300 ms delay before the switch gives it
				// time to slide shut.
				toggle();
				String name = activity.getLocalClassName();
				// Tapping the entry for the screen already shown only closes the menu.
				if (!name.equals("AlermStatActivity")) {
					Message msg = handler.obtainMessage(1, AlermStatActivity.class);
					handler.sendMessageDelayed(msg, 300);
				}
			} else if (position == 1) {  // 数据统计
				toggle();
				String name = activity.getLocalClassName();
				if (!name.equals("DataActivity")) {
					Message msg = handler.obtainMessage(1, DataActivity.class);
					handler.sendMessageDelayed(msg, 300);
				}
			} else if (position == 2) {  // 互助小组
				toggle();
				String name = activity.getLocalClassName();
				if (!(name.equals("GroupStatActivity") || name.equals("MyGroupActivity"))) {
					// group_id 0 means no group joined, which opens the group list; otherwise the
					// user's own group opens. Either group screen counts as already being there.
					int groupId = context.getSharedPreferences("Getup", Context.MODE_PRIVATE)
											.getInt("group_id", 0);
					if (groupId == 0) { // 未加入任何互助小组
						Message msg = handler.obtainMessage(1, GroupStatActivity.class);
						handler.sendMessageDelayed(msg, 300);
					} else { // 已加入互助小组
						Message msg = handler.obtainMessage(1, MyGroupActivity.class);
						handler.sendMessageDelayed(msg, 300);
					}
				}
			} else if (position == 3) {  // 资源中心
				toggle();
				String name = activity.getLocalClassName();
				if (!name.equals("FolderStatActivity")) {
					Message msg = handler.obtainMessage(1, FolderStatActivity.class);
					handler.sendMessageDelayed(msg, 300);
				}
			} else if (position == 4) {  // 帮助与反馈
				toggle();
				String name = activity.getLocalClassName();
				if (!name.equals("HelpFeedbackActivity")) {
					Message msg = handler.obtainMessage(1, HelpFeedbackActivity.class);
					handler.sendMessageDelayed(msg, 300);
				}
			}
		}
	}
}
