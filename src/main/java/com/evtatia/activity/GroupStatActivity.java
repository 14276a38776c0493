/*
 * Shows a searchable, sortable list of groups and lets a logged-in user join one or create one.
 * Each sort tab, the availability toggle and the search button build a request from the current
 * order key, direction, availability flag and search text. They then show the progress dialog and
 * ask GetupUtil for the list, and MyHandler refills the list shared with the adapter and closes
 * the dialog. Joining and creating both need a stored user id; without one a login prompt opens
 * first. Once a group id is saved, by a join reply or after a returned screen, the user is sent to
 * MyGroupActivity and this screen finishes.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatia.adapter.GroupAdapter;
import com.evtatia.bean.PGroup;
import com.evtatia.view.MySlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implements both listeners itself, so onClick and onItemClick tell events apart by comparing the
 * source view with the stored fields.
 */
public class GroupStatActivity extends Activity implements OnClickListener, OnItemClickListener {
	private MySlidingMenu menu = null;
	private ImageButton slidingMenuView = null;
	private EditText searchValueView = null;
	private ImageButton searchView = null;
	private ImageButton createGroupView = null;
	private TextView orderByScoreView = null;
	private TextView orderByMorningTimeView = null;
	private TextView orderByNightTimeView = null;
	private TextView orderByAgeView = null;
	private TextView isAvailableView = null;
	
	/**
	 * Sort key sent with each list request, one of score, morningTime, nightTime or createTime;
	 * comparing it also tells which tab is active.
	 */
	private String orderBy = "score";
	/**
	 * Availability filter passed to every list request; isAvailableView toggles it and changes its
	 * own text to match.
	 */
	private boolean isAvailable = true;
	/**
	 * Direction actually sent with requests: each tab click overwrites it (score true, age false,
	 * time tabs copy their own flag), while the availability toggle and search keep it.
	 */
	private boolean isDesc = true;
	/**
	 * Last direction chosen on the morning-time tab, kept apart from isDesc so that switching away
	 * and back restores it; starts ascending.
	 */
	private boolean isMorningTimeDesc = false;
	private boolean isNightTimeDesc = false;
	
	private ListView groupListView = null;
	/**
	 * Highlight color for the active sort tab, read from resources in onCreate; inactive tabs are
	 * gray.
	 */
	private int groupStatOrderByBarTextColor = 0;
	/**
	 * Stored user id, where 0 means not logged in; it gates creating and joining groups.
	 */
	private long userId = 0;
	/**
	 * Single list instance shared by the adapter and MyHandler; it is only changed in place, so
	 * the adapter always sees the same object.
	 */
	private ArrayList<PGroup> pGroupArray = new ArrayList<PGroup>();
	private GroupAdapter groupAdapter = null;
	
	private MyHandler handler = null;
	/**
	 * Shown before every request and dismissed by MyHandler after the reply.
	 */
	private ProgressDialog pd = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_stat);
        final SharedPreferences sp = getSharedPreferences("Getup", MODE_PRIVATE);
        
        menu = new MySlidingMenu(this, this);
        
        slidingMenuView = (ImageButton)findViewById(R.id.sliding_menu);
        slidingMenuView.setOnClickListener(this);
        
		groupStatOrderByBarTextColor = getResources().getColor(R.color.group_stat_order_by_bar_text);
        
        searchValueView = (EditText)findViewById(R.id.search_value);
        searchView = (ImageButton)findViewById(R.id.search);
        searchView.setOnClickListener(this);
        createGroupView = (ImageButton)findViewById(R.id.create_group);
        createGroupView.setOnClickListener(this);
        
        orderByScoreView = (TextView)findViewById(R.id.order_by_score);
        orderByScoreView.setOnClickListener(this);
        // Initial tab colors match the initial score ordering.
        orderByScoreView.setTextColor(groupStatOrderByBarTextColor);
        orderByMorningTimeView = (TextView)findViewById(R.id.order_by_morning_time);
        orderByMorningTimeView.setOnClickListener(this);
        orderByMorningTimeView.setTextColor(Color.GRAY);
        orderByNightTimeView = (TextView)findViewById(R.id.order_by_night_time);
        orderByNightTimeView.setOnClickListener(this);
        orderByNightTimeView.setTextColor(Color.GRAY);
        orderByAgeView = (TextView)findViewById(R.id.order_by_age);
        orderByAgeView.setOnClickListener(this);
        orderByAgeView.setTextColor(Color.GRAY);
        
        isAvailableView = (TextView)findViewById(R.id.is_available);
        isAvailableView.setOnClickListener(this);
        
        groupListView = (ListView)findViewById(R.id.group_list);
		groupAdapter = new GroupAdapter(this, pGroupArray);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(this);
		
		pd = new ProgressDialog(this);
		pd.setMessage("  载入中...  ");
		// The handler receives the same adapter, list and dialog, so replies update this screen
		// without calling back into it.
		handler = new MyHandler(this, this, groupAdapter, pGroupArray, pd);		
		
		pd.show();
        // First load uses score, descending, available groups only and an empty search; the
        // trailing 1 is the what code MyHandler treats as a group list.
        GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, "", handler, 1);
        
        // The list loads even without a login; only after starting it is the login prompt shown.
        userId = sp.getLong("user_id", 0);
        if(userId == 0) {
        	dialog(1);
        }
    }

	public void onClick(View v) {
		// Every click vibrates before dispatch, whatever the view.
		GetupUtil.playVibrator(this);
		
		if(v == slidingMenuView) {
			menu.toggle();
		} else if (v == orderByScoreView) {
        	// Re-clicking the active score tab keeps the colors and simply reloads; score is
        	// always sent descending.
        	if(!orderBy.equals("score")) {
        		orderBy = "score";
        		orderByScoreView.setTextColor(groupStatOrderByBarTextColor);
        		orderByMorningTimeView.setTextColor(Color.GRAY);
        		orderByNightTimeView.setTextColor(Color.GRAY);
        		orderByAgeView.setTextColor(Color.GRAY);
        	}        	
        	String searchValue = searchValueView.getText().toString();
        	isDesc = true;
    		pd.show();
            GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, searchValue, handler, 1);
        } else if (v == orderByMorningTimeView) {
        	// Clicking the already active tab flips its direction and arrow, while coming from
        	// another tab only switches to it and reuses the last direction. Example: from score,
        	// the first click sends morningTime ascending (flag false), and a second click sends
        	// it descending and shows ▽.
        	if(orderBy.equals("morningTime")) {
        		if(isMorningTimeDesc) {
        			isMorningTimeDesc = false;
        			orderByMorningTimeView.setText("起床 △");
        		} else {
        			isMorningTimeDesc = true;
        			orderByMorningTimeView.setText("起床 ▽");
        		}       		
        	} else {
        		orderBy = "morningTime";
        		orderByScoreView.setTextColor(Color.GRAY);
        		orderByMorningTimeView.setTextColor(groupStatOrderByBarTextColor);
        		orderByNightTimeView.setTextColor(Color.GRAY);
        		orderByAgeView.setTextColor(Color.GRAY);
        	}
        	String searchValue = searchValueView.getText().toString();
        	isDesc = isMorningTimeDesc;
    		pd.show();
            GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, searchValue, handler, 1);
        } else if (v == orderByNightTimeView) {
        	if(orderBy.equals("nightTime")) {
        		if(isNightTimeDesc) {
        			isNightTimeDesc = false;
        			orderByNightTimeView.setText("睡觉 △");
        		} else {
        			isNightTimeDesc = true;
        			orderByNightTimeView.setText("睡觉 ▽");
        		}       		
        	} else {
        		orderBy = "nightTime";
        		orderByScoreView.setTextColor(Color.GRAY);
        		orderByMorningTimeView.setTextColor(Color.GRAY);
        		orderByNightTimeView.setTextColor(groupStatOrderByBarTextColor);
        		orderByAgeView.setTextColor(Color.GRAY);
        	}
        	String searchValue = searchValueView.getText().toString();
        	isDesc = isNightTimeDesc;
    		pd.show();
            GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, searchValue, handler, 1);
        } else if (v == orderByAgeView) {
        	// Age ordering uses the createTime key and is always sent ascending.
        	if(!orderBy.equals("createTime")) {
        		orderBy = "createTime";
        		orderByScoreView.setTextColor(Color.GRAY);
        		orderByMorningTimeView.setTextColor(Color.GRAY);
        		orderByNightTimeView.setTextColor(Color.GRAY);
        		orderByAgeView.setTextColor(groupStatOrderByBarTextColor);
        	}        	
        	String searchValue = searchValueView.getText().toString();
        	isDesc = false;
    		pd.show();
            GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, searchValue, handler, 1);
        } else if (v == isAvailableView) {
        	// The toggle keeps the current order and direction and flips only the filter.
        	if(isAvailable) {
        		isAvailable = false;
        		isAvailableView.setText("全部");
        	} else {
        		isAvailable = true;
        		isAvailableView.setText("未满");
        	}
        	String searchValue = searchValueView.getText().toString();
    		pd.show();
            GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, searchValue, handler, 1);
        } else if (v == createGroupView) {
        	// Creating needs a login; request code 2 lets onActivityResult tell this request apart
        	// from the login request (code 1).
        	if(userId == 0) {
        		dialog(1);
        	} else {
        		Intent intent = new Intent(this, CreateGroupActivity.class);
        		startActivityForResult(intent, 2);	
        	}
        } else if (v == searchView) {
        	String searchValue = searchValueView.getText().toString();
    		pd.show();
            GetupUtil.getGroupArray(orderBy, isDesc, isAvailable, searchValue, handler, 1);
        }
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == groupListView) {
    		if(userId == 0) {
    			dialog(1);
    		} else {
    			// position indexes the shared list the adapter shows, so it maps straight to the
    			// tapped group.
    			int groupId = pGroupArray.get(position).getId();
    			dialog(2, groupId);
    		}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press opens the menu instead of leaving; only a press while the menu is
		// showing goes back.
		if(menu.isMenuShowing()) {
			super.onBackPressed();
		} else {
			menu.showMenu();
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled login or creation leaves the screen as
		// it is.
		if(resultCode == RESULT_OK) {
			SharedPreferences sp = getSharedPreferences("Getup", MODE_PRIVATE);
			// Only the login screen (code 1) changes the stored user id, so the id is reread only
			// then.
			if(requestCode == 1) {
				userId = sp.getLong("user_id", 0); 
			}
			// For either request, a saved group id means the user now belongs to a group, so this
			// screen is replaced by MyGroupActivity.
			int groupId = sp.getInt("group_id", 0);
			if(groupId != 0) {
				Intent intent = new Intent(GroupStatActivity.this, MyGroupActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Otherwise the tips dialog appears at most once: the flag defaults to true and is
				// written false before the dialog shows.
				boolean groupStatHelp = sp.getBoolean("group_stat_help", true);
	            if (groupStatHelp) {
	                Editor editor = sp.edit();// 获取编辑器
	                editor.putBoolean("group_stat_help", false);// 存入help
	                editor.commit();// 提交修改
	                dialog(3);
	            }
			}
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    // A reply that comes after the screen is gone finds its progress dialog already closed.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pd.dismiss();
    }
    
    /**
     * Shortcut for dialogs that need no value; it passes 0.
     */
    private void dialog(int type) {
    	dialog(type, 0);
    }
    
    // type 1: login prompt, 2: join group, 3: group usage tips
    private void dialog(int type, final int value) {
    	AlertDialog.Builder b = new AlertDialog.Builder(this);
    	if(type == 1) {
    		b.setTitle("体验小组功能，需使用新浪微博账号登陆");
    		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				Intent intent = new Intent(GroupStatActivity.this, LoginActivity.class);
    				startActivityForResult(intent, 1);
    			}
    		});
    		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {

    			}
    		});
		} else if(type == 2) {
    		b.setTitle("你要加入这个小组吗？");
    		// value is the tapped group id; request code 2 routes the reply to the join branch of
    		// MyHandler.
    		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				pd.show();
    				GetupUtil.joinGroup(userId, value, handler, 2, GroupStatActivity.this);
    			}
    		});
    		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {

    			}
    		});
		} else if(type == 3) {
			b.setTitle("玩转小组三部曲");
			b.setMessage("加入 》 打卡 》留言互动");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				
    			}
    		});
		}
			
		b.create().show();
    }
    
    /**
     * Static nested class, so it reaches the screen only through the references passed to its
     * constructor.
     */
    private static class MyHandler extends Handler {
		
		private Context context = null;
		private Activity activity = null;
		private GroupAdapter groupAdapter = null;
		private ArrayList<PGroup> pGroupArray = null;
		private ProgressDialog pd = null;

		public MyHandler(Context context, Activity activity, GroupAdapter groupAdapter, ArrayList<PGroup> pGroupArray, ProgressDialog pd) {
			this.context = context;
			this.activity = activity;
			this.groupAdapter = groupAdapter;
			this.pGroupArray = pGroupArray;
			this.pd = pd;
		}
		
		// negative codes are errors, 1 is the group list, 2 is a joined group id
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == -3) {
            	// Code -3 carries its own text in obj, while -2 and -1 use fixed messages for bad
            	// server data and network failure.
            	GetupUtil.makeToast(context, (String)msg.obj);
			} else if (what == -2) {
				GetupUtil.makeToast(context, "服务器返回数据异常");
            } else if (what == -1) {
            	GetupUtil.makeToast(context, "网络连接失败");
            } else if (what == 1) {
            	// Clears and refills in place rather than reassigning, so the adapter keeps the
            	// same list; an empty array leaves the list empty and shows a not-found toast.
            	pGroupArray.clear();
            	PGroup[] tempArray = (PGroup[])msg.obj;
            	for(PGroup pGroup : tempArray) {
					pGroupArray.add(pGroup);
				}
            	if(pGroupArray.size() == 0) {
            		GetupUtil.makeToast(context, "您查找的小组不存在");
            	}
				groupAdapter.notifyDataSetChanged();
            } else if (what == 2) {
            	// The joined id is saved before leaving, so later reads of group_id, such as in
            	// onActivityResult, see it.
            	int groupId = (Integer)msg.obj;
            	SharedPreferences sp = context.getSharedPreferences("Getup", MODE_PRIVATE);
            	Editor editor = sp.edit();
            	editor.putInt("group_id", groupId);
            	editor.commit();
            	GetupUtil.makeToast(context, "加入小组成功");
            	Intent intent = new Intent(context, MyGroupActivity.class);
            	activity.startActivity(intent);
            	activity.finish();
            }
            // Runs after every code, errors and unknown codes included, so each reply closes the
            // progress dialog shown for it.
            pd.dismiss();
		}
	};
}
