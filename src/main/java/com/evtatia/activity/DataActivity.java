/*
 * Shows statistics on two tabs. The first tab is a personal page built from a reason list loaded
 * on the device, with one bar row per reason. The second tab is a shared page whose three pictures
 * and figures are fetched when it is opened. onCreate builds both pages, sizes the picture views
 * to the screen width and fills the bar rows through updateReason. Opening the second tab shows
 * the progress dialog and starts three requests. Their replies arrive as messages to MyHandler,
 * which fills the views it was given and dismisses the dialog.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.evtatia.view.MySlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DataActivity extends Activity implements View.OnClickListener
{
	/**
	 * Built with this activity. The top-left button toggles it, and onBackPressed opens it.
	 */
	private MySlidingMenu menu = null;
	private ImageButton slidingMenuView = null;
	
	private Button myView = null;
	private Button allView = null;
	private RelativeLayout myPageView = null;
	
	/**
	 * One inflated row per reason, in the same order as reasonArray. updateReason pairs the two
	 * lists by index.
	 */
	private ArrayList<View> itemViewArray = new ArrayList<View>();
	
	private RelativeLayout allPageView = null;
	
	private Button morningTimeView = null;
	private Button nightTimeView = null;
	private Button delayReasonView = null;
	
	private ImageView morningTimePicView = null;
	private ImageView nightTimePicView = null;
	private ImageView delayReasonPicView = null;
	private LinearLayout morningTimeTextView = null;
	private LinearLayout nightTimeTextView = null;
	
	/**
	 * The up color marks the unselected tab and the down color the selected one.
	 */
	private int tabBarTextUpColor = 0;
	private int tabBarTextDownColor = 0;
	
	/**
	 * True while the personal page is the visible tab. onClick changes it only when the other tab
	 * is clicked.
	 */
	private boolean isMy = true;
	/**
	 * Pairs of a reason name and its count, loaded once in onCreate.
	 */
	private ArrayList<Pair<String, Integer>> reasonArray = null;
	
	private MyHandler handler = null;
	private ProgressDialog pd = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data);
		
		this.menu = new MySlidingMenu(this, this);
		this.slidingMenuView = (ImageButton)this.findViewById(R.id.sliding_menu);
		this.slidingMenuView.setOnClickListener(this);
		
		this.tabBarTextUpColor = this.getResources().getColor(R.color.tab_bar_text_up);
		this.tabBarTextDownColor = this.getResources().getColor(R.color.tab_bar_text_down);
		
		LinearLayout tabBarView = (LinearLayout)this.findViewById(R.id.tab_bar);
		// The tab bar slides down into place from 48dp above it over 500 ms.
		Animation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -GetupUtil.dp2px(this, 48), 0.0f);
		translateAnimation.setDuration(500);
		tabBarView.startAnimation(translateAnimation);
		
		this.myView = (Button)this.findViewById(R.id.my);
		this.myView.setOnClickListener(this);
		// The selected tab is 20sp. The other tab keeps its layout size until the first switch
		// sets it to 18sp.
		this.myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		this.myView.setTextColor(this.tabBarTextDownColor);
		
		this.allView = (Button)this.findViewById(R.id.all);
		this.allView.setOnClickListener(this);
		this.allView.setTextColor(this.tabBarTextUpColor);
		
		this.myPageView = (RelativeLayout)this.findViewById(R.id.my_page);
		
		AnimationSet animationSet = new AnimationSet(true);
		// The page starts a third of the display height lower and fades in. Both parts share the
		// 500 ms duration and, because of the true argument, one interpolator.
		animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, this.getWindowManager().getDefaultDisplay().getHeight() / 3, 0.0f));
		animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		animationSet.setDuration(500);
		this.myPageView.startAnimation(animationSet);
		
		this.reasonArray = GetupUtil.loadReasonArray(this);
		LinearLayout delayReasonStatView = (LinearLayout)this.findViewById(R.id.delay_reason_stat);
		Typeface lane = Typeface.createFromAsset(this.getAssets(), "fonts/lane.ttf");
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Each row gets its name now. Its bar width and percent are set by updateReason after the
		// loop.
		for (int i = 0; i < this.reasonArray.size(); i++)
		{
			Pair<String, Integer> pair = this.reasonArray.get(i);
			
			View itemView = inflater.inflate(R.layout.night_delay_item, null);
			TextView nameView = (TextView)itemView.findViewById(R.id.name);
			nameView.setText(pair.first);
			TextView percentView = (TextView)itemView.findViewById(R.id.percent);
			percentView.setTypeface(lane);
			delayReasonStatView.addView(itemView);
			
			this.itemViewArray.add(itemView);
		}
		
		// This must run after the loop, because it reads itemViewArray and indexes reasonArray by
		// the same position.
		this.updateReason();
		
		this.allPageView = (RelativeLayout)this.findViewById(R.id.all_page);
		
		this.morningTimeView = (Button)this.findViewById(R.id.morning_time);
		this.morningTimeView.setOnClickListener(this);
		this.nightTimeView = (Button)this.findViewById(R.id.night_time);
		this.nightTimeView.setOnClickListener(this);
		this.delayReasonView = (Button)this.findViewById(R.id.delay_reason);
		this.delayReasonView.setOnClickListener(this);
		
		this.morningTimePicView = (ImageView)this.findViewById(R.id.morning_time_pic);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)this.morningTimePicView.getLayoutParams();
		// The width is the screen width less 20dp, and the height is 36/82 of that. For example,
		// 1080 px less 60 px gives 1020, and 1020 * 36 / 82 gives 447 in integer division.
		rllp.width = this.getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20);
		rllp.height = rllp.width * 36 / 82;
		this.morningTimePicView.setLayoutParams(rllp);
		this.nightTimePicView = (ImageView)this.findViewById(R.id.night_time_pic);
		rllp = (RelativeLayout.LayoutParams)this.nightTimePicView.getLayoutParams();
		rllp.width = this.getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20);
		rllp.height = rllp.width * 36 / 82;
		this.nightTimePicView.setLayoutParams(rllp);
		this.delayReasonPicView = (ImageView)this.findViewById(R.id.delay_reason_pic);
		rllp = (RelativeLayout.LayoutParams)this.delayReasonPicView.getLayoutParams();
		rllp.width = this.getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 20);
		// The reason picture uses a 2:3 ratio instead, so a 1020 px width gives a 680 px height.
		rllp.height = rllp.width * 2 / 3;
		this.delayReasonPicView.setLayoutParams(rllp);
		
		this.morningTimeTextView = (LinearLayout)this.findViewById(R.id.morning_time_text);
		TextView morningTimeModeTimeView = (TextView)this.findViewById(R.id.morning_time_mode_time);
		morningTimeModeTimeView.setTypeface(lane);
		TextView morningTimePercentView = (TextView)this.findViewById(R.id.morning_time_percent);
		morningTimePercentView.setTypeface(lane);
		this.nightTimeTextView = (LinearLayout)this.findViewById(R.id.night_time_text);
		TextView nightTimeModeTimeView = (TextView)this.findViewById(R.id.night_time_mode_time);
		nightTimeModeTimeView.setTypeface(lane);
		TextView nightTimePercentView = (TextView)this.findViewById(R.id.night_time_percent);
		nightTimePercentView.setTypeface(lane);
		
		// One dialog serves all three requests. Each handled message dismisses it, so the first
		// reply closes it while the others may still be loading.
		this.pd = new ProgressDialog(this);
		this.pd.setMessage("  载入中...  ");

		// The handler receives the views and the dialog directly, plus this activity as the
		// Context it uses for toasts.
		this.handler = new MyHandler(this, morningTimePicView, morningTimeModeTimeView, morningTimePercentView, nightTimePicView, nightTimeModeTimeView, nightTimePercentView, delayReasonPicView, pd);
	}
	
	@Override
	public void onClick(View v)
	{
		// Every click vibrates first, including clicks that change nothing.
		GetupUtil.playVibrator(this);
		
		if (v == this.slidingMenuView)
		{
			this.menu.toggle();
		}
		else if (v == this.myView)
		{
			// Switching happens only from the other tab, so a repeat click on this tab neither
			// restyles nor re-animates.
			if (this.isMy == false)
			{
				this.isMy = true;
				this.myView.setTextColor(this.tabBarTextDownColor);
				this.myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				this.allView.setTextColor(this.tabBarTextUpColor);
				this.allView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				
				this.myPageView.setVisibility(View.VISIBLE);
				this.allPageView.setVisibility(View.GONE);
				
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, this.getWindowManager().getDefaultDisplay().getHeight() / 3, 0.0f));
				animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
				animationSet.setDuration(500);
				this.myPageView.startAnimation(animationSet);
			}
		}
		else if (v == this.allView)
		{
			if (this.isMy == true)
			{
				this.isMy = false;
				this.myView.setTextColor(this.tabBarTextUpColor);
				this.myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				this.allView.setTextColor(this.tabBarTextDownColor);
				this.allView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				
				this.myPageView.setVisibility(View.GONE);
				this.allPageView.setVisibility(View.VISIBLE);
			}
			
			// The requests run on every click of this tab, even when it is already shown. The
			// codes 1, 2 and 3 choose the branch of MyHandler.handleMessage that fills each
			// picture.
			this.pd.show();
			GetupUtil.getMorningTimePic(this, this.handler, 1);
			GetupUtil.getNightTimePic(this, this.handler, 2);
			GetupUtil.getDelayReasonPic(this.handler, 3);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, this.getWindowManager().getDefaultDisplay().getHeight() / 3, 0.0f));
			animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			animationSet.setDuration(500);
			this.allPageView.startAnimation(animationSet);
		}
		else if (v == this.morningTimeView)
		{
			// The three buttons act as a selector. The chosen one gets the down background and its
			// views become visible, and the others are hidden.
			this.morningTimeView.setBackgroundResource(R.drawable.data_all_page_button_down);
			this.nightTimeView.setBackgroundResource(R.drawable.data_all_page_button_up);
			this.delayReasonView.setBackgroundResource(R.drawable.data_all_page_button_up);
			
			this.morningTimePicView.setVisibility(View.VISIBLE);
			this.morningTimeTextView.setVisibility(View.VISIBLE);
			this.nightTimePicView.setVisibility(View.GONE);
			this.nightTimeTextView.setVisibility(View.GONE);
			this.delayReasonPicView.setVisibility(View.GONE);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, this.getWindowManager().getDefaultDisplay().getHeight() / 3, 0.0f));
			animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			animationSet.setDuration(500);
			// The same set is started on both the picture and its text, so they move together.
			this.morningTimePicView.startAnimation(animationSet);
			this.morningTimeTextView.startAnimation(animationSet);
		}
		else if (v == this.nightTimeView)
		{
			this.morningTimeView.setBackgroundResource(R.drawable.data_all_page_button_up);
			this.nightTimeView.setBackgroundResource(R.drawable.data_all_page_button_down);
			this.delayReasonView.setBackgroundResource(R.drawable.data_all_page_button_up);
			
			this.morningTimePicView.setVisibility(View.GONE);
			this.morningTimeTextView.setVisibility(View.GONE);
			this.nightTimePicView.setVisibility(View.VISIBLE);
			this.nightTimeTextView.setVisibility(View.VISIBLE);
			this.delayReasonPicView.setVisibility(View.GONE);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, this.getWindowManager().getDefaultDisplay().getHeight() / 3, 0.0f));
			animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			animationSet.setDuration(500);
			this.nightTimePicView.startAnimation(animationSet);
			this.nightTimeTextView.startAnimation(animationSet);
		}
		else if (v == this.delayReasonView)
		{
			this.morningTimeView.setBackgroundResource(R.drawable.data_all_page_button_up);
			this.nightTimeView.setBackgroundResource(R.drawable.data_all_page_button_up);
			this.delayReasonView.setBackgroundResource(R.drawable.data_all_page_button_down);
			
			this.morningTimePicView.setVisibility(View.GONE);
			this.morningTimeTextView.setVisibility(View.GONE);
			this.nightTimePicView.setVisibility(View.GONE);
			this.nightTimeTextView.setVisibility(View.GONE);
			this.delayReasonPicView.setVisibility(View.VISIBLE);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, this.getWindowManager().getDefaultDisplay().getHeight() / 3, 0.0f));
			animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
			animationSet.setDuration(500);
			this.delayReasonPicView.startAnimation(animationSet);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The first back press opens the menu. Default back handling runs only when the menu is
		// already showing.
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
	    // Analytics sessions are reported in a resume and pause pair.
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
	
	/**
	 * Sums the positive counts and finds the largest one, so the largest bar spans the screen
	 * width less 160dp. For example, with 1080 px, 160dp at 480 px and a largest count of 10, each
	 * count is worth 60 px. A count of 4 then gets a 242 px bar, and with a sum of 15 its percent
	 * is 400 / 15, which gives 26%.
	 */
	private void updateReason()
	{
		int sum = 0;
		int biggestSum = 0;
		
		for (Pair<String, Integer> pair : this.reasonArray)
		{
			// Counts of zero or below add nothing to the sum or the maximum.
			if (pair.second > 0)
			{
				sum += pair.second;
				if (pair.second > biggestSum)
				{
					biggestSum = pair.second;
				}
			}
		}
		
		int perCountLength = 0;
		// When no count is positive, perCountLength stays 0. Every bar is then 2 px wide and every
		// percent reads "0%".
		if (biggestSum > 0)
		{
			perCountLength = (this.getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 160)) / biggestSum;
		}
		
		for (int i = 0; i < this.itemViewArray.size(); i++)
		{
			View itemView = this.itemViewArray.get(i);
			int value = this.reasonArray.get(i).second;
			
			View barView = itemView.findViewById(R.id.bar);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)barView.getLayoutParams();
			// The extra 2 px keeps a zero-count bar visible.
			llp.width = perCountLength * value + 2;
			barView.setLayoutParams(llp);
			
			TextView percentView = (TextView)itemView.findViewById(R.id.percent);
			if (sum == 0)
			{
				percentView.setText("0%");
			}
			else
			{
				// Integer division truncates, so the shown percents may add up to less than 100.
				percentView.setText(String.valueOf(value * 100 / sum) + "%");
			}
		}
	}
	
	/**
	 * Being static, it holds no implicit reference to the activity, only the objects passed in. It
	 * runs on the thread whose looper it was created on.
	 */
	private static class MyHandler extends Handler
	{
		private Context context = null;
		
		private ImageView morningTimePicView = null;
		private TextView morningTimeModeTimeView = null;
		private TextView morningTimePercentView = null;
		private ImageView nightTimePicView = null;
		private TextView nightTimeModeTimeView = null;
		private TextView nightTimePercentView = null;
		private ImageView delayReasonPicView = null;
		
		private ProgressDialog pd = null;

		private ImageLoader imageLoader = null;

		public MyHandler(Context context, ImageView morningTimePicView, TextView morningTimeModeTimeView, TextView morningTimePercentView, ImageView nightTimePicView, TextView nightTimeModeTimeView, TextView nightTimePercentView, ImageView delayReasonPicView, ProgressDialog pd)
		{
			this.context = context;

			this.morningTimePicView = morningTimePicView;
			this.morningTimeModeTimeView = morningTimeModeTimeView;
			this.morningTimePercentView = morningTimePercentView;
			this.nightTimePicView = nightTimePicView;
			this.nightTimeModeTimeView = nightTimeModeTimeView;
			this.nightTimePercentView = nightTimePercentView;
			this.delayReasonPicView = delayReasonPicView;
			
			this.pd = pd;

			this.imageLoader = ImageLoader.getInstance();
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Negative codes report failures: -3 carries the message text in obj, while -2 and -1
			// show fixed texts. Codes 1 and 2 carry a JsonNode, and code 3 carries a picture URL.
			int what = msg.what;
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
			else if (what == 1)
			{
				JsonNode jsonNode = (JsonNode)msg.obj;
				
				// Codes 1 and 2 read the same fields, mode_time, is_include, percent and url, but
				// fill the morning or night views.
				String modeTime = jsonNode.get("mode_time").asText();
				this.morningTimeModeTimeView.setText(modeTime);
				
				boolean isInclude = jsonNode.get("is_include").asBoolean();
				// When is_include is false, "X%" is shown instead of a number, and the percent
				// field is never read.
				if (isInclude == true)
				{
					int percent = jsonNode.get("percent").asInt();
					this.morningTimePercentView.setText(String.valueOf(percent) + "%");
				}
				else
				{
					this.morningTimePercentView.setText("X%");
				}

				String url = jsonNode.get("url").asText();
				// ImageLoader fetches the URL and sets the picture on the view when it arrives.
				this.imageLoader.displayImage(url, this.morningTimePicView);
			}
			else if (what == 2)
			{
				JsonNode jsonNode = (JsonNode)msg.obj;
				
				String modeTime = jsonNode.get("mode_time").asText();
				this.nightTimeModeTimeView.setText(modeTime);
				
				boolean isInclude = jsonNode.get("is_include").asBoolean();
				if (isInclude == true)
				{
					int percent = jsonNode.get("percent").asInt();
					this.nightTimePercentView.setText(String.valueOf(percent) + "%");
				}
				else
				{
					this.nightTimePercentView.setText("X%");
				}

				String url = jsonNode.get("url").asText();
				this.imageLoader.displayImage(url, this.nightTimePicView);
			}
			else if (what == 3)
			{
				String url = (String)msg.obj;

				this.imageLoader.displayImage(url, this.delayReasonPicView);
			}

			// Runs for every message, including failures and unknown codes.
			this.pd.dismiss();
		}
	}
}
