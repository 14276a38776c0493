/*
 * Lists picture folders in a grid under two tabs. The local tab is filled by
 * GetupUtil.loadFolderArray, and the network tab is filled by a request whose reply reaches
 * MyHandler. The activity, the adapter and the handler share one pFolderArray list, and the
 * adapter's isLocal flag records which tab is shown. Tapping a folder opens PicStatActivity with
 * that folder and the flag. A help dialog appears on the first launch only, tracked through a
 * preference.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatia.adapter.FolderAdapter;
import com.evtatia.bean.PFolder;
import com.evtatia.view.MySlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class FolderStatActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private MySlidingMenu menu = null;
	
	private ImageButton slidingMenuView = null;
	
	private Button localView = null;
	private Button netView = null;
	
	private GridView itemGridView = null;
	
	private TextView localEmptyView = null;
	
	private int tabBarTextUpColor = 0;
	private int tabBarTextDownColor = 0;
	
	/**
	 * This list is changed in place and never replaced, because the adapter and the handler hold
	 * the same reference.
	 */
	private ArrayList<PFolder> pFolderArray = new ArrayList<PFolder>();
	
	private FolderAdapter folderAdapter = null;
	
	private MyHandler handler = null;
	private ProgressDialog pd = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_stat);
        
        this.menu = new MySlidingMenu(this, this);
        this.slidingMenuView = (ImageButton)this.findViewById(R.id.sliding_menu);
        this.slidingMenuView.setOnClickListener(this);
        
        this.tabBarTextUpColor = this.getResources().getColor(R.color.tab_bar_text_up);
		this.tabBarTextDownColor = this.getResources().getColor(R.color.tab_bar_text_down);
		
		LinearLayout tabBarView = (LinearLayout)this.findViewById(R.id.tab_bar);
		Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -GetupUtil.dp2px(this, 48), 0.0f);
		translateAnimation.setDuration(500);
		tabBarView.startAnimation(translateAnimation);
		
		this.localView = (Button)this.findViewById(R.id.local);
		this.localView.setOnClickListener(this);
		this.localView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		this.localView.setTextColor(this.tabBarTextDownColor);
		this.netView = (Button)this.findViewById(R.id.net);
		this.netView.setOnClickListener(this);
		this.netView.setTextColor(this.tabBarTextUpColor);
        
        // The grid has two columns of (screen width - 15dp) / 2. For example, with 1080 px and
        // 15dp at 45 px, each picture is 517 px wide.
        int picWidth = (this.getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 15)) / 2;
        // The true argument starts the adapter on the local tab, matching the tab styling above.
        this.folderAdapter = new FolderAdapter(this, true, this.pFolderArray, picWidth);
        
        this.itemGridView = (GridView)this.findViewById(R.id.item_grid);
        this.itemGridView.setAdapter(this.folderAdapter);
        this.itemGridView.setOnItemClickListener(this);
        
        this.localEmptyView = (TextView)this.findViewById(R.id.local_empty);
        
        // The handler is not needed yet, since this loads local folders without a request.
        this.setFolderLocal();
        
        this.pd = new ProgressDialog(this);
		this.pd.setMessage("  载入中...  ");

		this.handler = new MyHandler(this, this.folderAdapter, this.pFolderArray, this.pd);
        
        SharedPreferences sp = this.getSharedPreferences("Getup", Context.MODE_PRIVATE);
		// A missing key counts as a first launch. The flag is saved as false before the dialog
		// shows, so the dialog appears only once.
		boolean folderStatHelp = sp.getBoolean("folder_stat_help", true);
		if (folderStatHelp == true)
		{
			SharedPreferences.Editor e = sp.edit();
			e.putBoolean("folder_stat_help", false);
			e.commit();
			
			this.dialog();
		}
	}

	@Override
	public void onClick(View v)
	{
		GetupUtil.playVibrator(this);
		
		if (v == this.slidingMenuView)
		{
			this.menu.toggle();
		}
		else if (v == this.localView)
		{
			// The adapter's isLocal flag holds the tab state. Repeat clicks on the current tab do
			// nothing, so a second click on the network tab does not refetch.
			if (this.folderAdapter.getIsLocal() == false)
			{
				this.folderAdapter.setIsLocal(true);
				this.localView.setTextColor(this.tabBarTextDownColor);
				this.localView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				this.netView.setTextColor(this.tabBarTextUpColor);
				this.netView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				
				this.setFolderLocal();
			}
		}
		else if (v == this.netView)
		{
			if (this.folderAdapter.getIsLocal() == true)
			{
				this.folderAdapter.setIsLocal(false);
				this.localView.setTextColor(this.tabBarTextUpColor);
				this.localView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.netView.setTextColor(this.tabBarTextDownColor);
				this.netView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				
				this.setFolderNet();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent == this.itemGridView)
		{
			Intent intent = new Intent(this, PicStatActivity.class);
			
			Bundle bundle = new Bundle();
			// The position indexes the shared list, which is the same data the adapter draws.
			PFolder pFolder = this.pFolderArray.get(position);
			// The flag tells the next screen whether the folder came from the device or the
			// network.
			bundle.putBoolean("is_local", this.folderAdapter.getIsLocal());
			bundle.putSerializable("p_folder", pFolder);
			
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		if (this.menu.isMenuShowing())
		{
			super.onBackPressed();
		}
		else
		{
			this.menu.showMenu();
		}
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	// A reply that comes after the screen is gone finds its progress dialog already closed.
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    this.pd.dismiss();
	}
	
	private void setFolderLocal()
	{
		// The list is cleared before loading, so folders from the network tab do not mix with
		// local ones.
		this.pFolderArray.clear();
		GetupUtil.loadFolderArray(this.pFolderArray);
		this.folderAdapter.notifyDataSetChanged();
		
		// The empty text appears only when no local folders were found.
		if (this.pFolderArray.isEmpty() == true)
		{
			this.localEmptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			this.localEmptyView.setVisibility(View.GONE);
		}
	}
	
	private void setFolderNet()
	{
		// The local folders leave at once, so a failed request shows none under this tab.
		this.pFolderArray.clear();
		this.folderAdapter.notifyDataSetChanged();
		this.pd.show();
		GetupUtil.getFolderArray(this.handler, 1);
		// The empty text is hidden on the network tab even when the list ends up empty.
		this.localEmptyView.setVisibility(View.GONE);
	}
	
	private static class MyHandler extends Handler
	{
		private Context context = null;
		
		private FolderAdapter folderAdapter = null;
		private ArrayList<PFolder> pFolderArray = null;
		
		private ProgressDialog pd = null;

		public MyHandler(Context context, FolderAdapter folderAdapter, ArrayList<PFolder> pFolderArray, ProgressDialog pd)
		{
			this.context = context;
			
			this.folderAdapter = folderAdapter;
			this.pFolderArray = pFolderArray;
			this.pd = pd;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			
			// -3 carries the message text in obj, while -2 and -1 show fixed texts. Code 1 carries
			// an array of PFolder.
			if (what == -3)
			{
				GetupUtil.makeToast(this.context, (String)msg.obj);
			}
			else if (what == -2)
			{
				GetupUtil.makeToast(this.context, "服务器返回数据异常");
			}
			else if (what == -1)
			{
				GetupUtil.makeToast(this.context, "网络连接失败");
			}
			else if (what == 1 && this.folderAdapter.getIsLocal() == false)
			{
				PFolder[] tempArray = (PFolder[])msg.obj;
				
				// Replaces the shared list's contents in place, then notifies the adapter so the
				// grid redraws. A reply that comes after a return to the local tab is dropped.
				this.pFolderArray.clear();
				for (PFolder pFolder : tempArray)
				{
					this.pFolderArray.add(pFolder);
				}
				this.folderAdapter.notifyDataSetChanged();
			}
			
			// The dialog is dismissed after every message, including failures and a dropped reply.
			this.pd.dismiss();
		}
	}
	
	/**
	 * Shows the one-time help text with a single OK button. Its listener does nothing, and
	 * pressing the button closes the dialog.
	 */
	private void dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("说明");
		builder.setMessage("早起闹钟需要拼图解锁，“本地”展示的是拼图来源。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		builder.create().show();
	}
}
