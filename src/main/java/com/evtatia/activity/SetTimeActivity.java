/*
 * Edits one alarm chosen by the index passed in the launching intent: its name, its on/off state,
 * a morning time, a night time and seven day toggles, all read from the "Getup" preferences under
 * keys that end in or contain that index. onCreate loads these values into fields and views, then
 * gives the morning time view to the CustomClock. The morning and night buttons switch which time
 * view the clock edits. Clicks change only the in-memory fields and the views until the back
 * button writes everything back and finishes; confirming delete is the one other path that
 * commits. showAlarmDialog builds the rename, delete and info dialogs, and the inner listener
 * classes answer them.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

//设置闹钟时间界面类
public class SetTimeActivity extends Activity implements View.OnClickListener
{
	TextView nameView=null;//闹钟名称
	private ImageButton renameButton=null;//重命名按钮
	private ImageButton stateButton=null;//状态按钮
	private ImageButton deleteButton=null;//删除按钮
	
	TextView morningTime=null;//早晨时间
	TextView nightTime=null;//晚上时间
	
	/**
	 * Slot i matches dayOn[i] and the preference key "alerm_<index>day_<i>", so all three must
	 * stay in the same order.
	 */
	private Button dayButtons[]=new Button[7];//日期按钮数组
	
	private RelativeLayout helpLayout=null;//帮助布局
	
	private CustomClock clock=null;//时间时钟
	
	private ImageView morningImage=null;//早晨时钟
	private ImageButton morningButton=null;//早晨按钮
	private ImageButton morningResetButton=null;//早晨重置按钮
	
	private ImageView nightImage=null;//晚上时钟
	private ImageButton nightButton=null;//晚上按钮
	private ImageButton nightResetButton=null;//晚上重置按钮
	
	private Button infoButton=null;//信息按钮
	private Button backButton=null;//返回按钮
	
	private View helpView=null;//帮助视图
	private ImageView helpImage=null;//帮助图片
	
	/**
	 * Tells which time view the clock is editing; the morning and night handlers act only when it
	 * differs from the mode they switch to.
	 */
	private boolean isMorning=true;//是否早晨设置
	
	/**
	 * Used to index the four-entry colour arrays, so any value outside 0 to 3 throws in onCreate.
	 */
	int alarmIndex=0;//闹钟索引值（0～3）
	
	private SharedPreferences prefs=null;//工具类
	/**
	 * The one editor shared by onCreate, the back button and DeleteConfirmListener; writes reach
	 * storage only at the commit calls.
	 */
	SharedPreferences.Editor editor=null;//工具类
	
	/**
	 * Entry i belongs to alarm i; the same colour marks a day button as on.
	 */
	private int morningColors[]=new int[4];//各闹钟顶部布局和日期按钮颜色
	private int nightColors[]=new int[4];//各闹钟时钟视图背景颜色
	
	//闹钟名字、状态和日期相关信息的变量
	String alarmName="";
	/**
	 * In-memory copies of the stored values; clicks change these, and only the back button writes
	 * all of them.
	 */
	boolean alarmOn=true;
	boolean dayOn[]=new boolean[7];
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);//友盟错误分析
        setContentView(R.layout.settime);
        //获取闹钟index
        Bundle extras =getIntent().getExtras();
        // The launching intent must carry extras; getInt gives 0 when the key is absent.
        alarmIndex=extras.getInt("alerm_index");
        //初始化编辑工具
        prefs=getSharedPreferences("Getup",MODE_PRIVATE);
        editor=prefs.edit();
        //根据早晨或者晚上加载背景图片
        ImageView backgroundImageView=(ImageView)findViewById(R.id.background);
		Calendar calendar = Calendar.getInstance();
		// Hours 5 through 16 get the morning picture, so 16:59 is morning and 17:00 is night,
		// until 4:59.
		if(calendar.get(Calendar.HOUR_OF_DAY)>=5 && calendar.get(Calendar.HOUR_OF_DAY)<17)
		{
			backgroundImageView.setBackgroundResource(R.drawable.background_morning);
		}
		else
		{
			backgroundImageView.setBackgroundResource(R.drawable.background_night);
		}
		//初始化颜色使用
		morningColors[0]=getResources().getColor(R.color.morning1);
		morningColors[1]=getResources().getColor(R.color.morning2);
		morningColors[2]=getResources().getColor(R.color.morning3);
		morningColors[3]=getResources().getColor(R.color.morning4);
		nightColors[0]=getResources().getColor(R.color.night1);
		nightColors[1]=getResources().getColor(R.color.night2);
		nightColors[2]=getResources().getColor(R.color.night3);
		nightColors[3]=getResources().getColor(R.color.night4);
		
		//设置顶部布局颜色和动画
		RelativeLayout morningLayout=(RelativeLayout)findViewById(R.id.morning_layout);
		// The colour is picked by alarm index, so index 1 uses morning2.
		morningLayout.setBackgroundColor(morningColors[alarmIndex]);
		// The top layout slides down from 200 px above its place over 400 ms.
		TranslateAnimation morningLayoutAnimation=new TranslateAnimation(0, 0, -200, 0);
		morningLayoutAnimation.setDuration(400);
		morningLayout.startAnimation(morningLayoutAnimation);
		//设置时钟视图背景色
		RelativeLayout nightLayout=(RelativeLayout)findViewById(R.id.night_layout);
		nightLayout.setBackgroundColor(nightColors[alarmIndex]);
		//重要：初始化闹钟信息
		//闹钟名称
		nameView=(TextView)findViewById(R.id.alerm_name_view);
		// A missing name loads as the empty string.
		alarmName=prefs.getString("alerm_name"+alarmIndex, "");
		nameView.setText(alarmName);
		renameButton=(ImageButton)findViewById(R.id.rename_button);
		renameButton.setOnClickListener(this);
		//状态按钮
		stateButton=(ImageButton)findViewById(R.id.alerm_state_button);
		alarmOn=prefs.getBoolean("alerm_state"+alarmIndex, true);
		if(alarmOn)
		{
			stateButton.setBackgroundResource(R.drawable.alarm_on);
		}
		else
		{
			stateButton.setBackgroundResource(R.drawable.alarm_off);
		}
		stateButton.setOnClickListener(this);
		//删除按钮
		deleteButton=(ImageButton)findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		
		//创建Typeface(自定义字体)并指定字体包括路径
		Typeface mFace = Typeface.createFromAsset(getAssets(),"fonts/lane.ttf");
		//闹钟早晨时间和晚上时间
		morningTime=(TextView)findViewById(R.id.morning_time_view);
		morningTime.setTypeface(mFace);//比如要给TextView设置这种字体
		String morningTimeText=prefs.getString("alerm_morning_time"+alarmIndex, "");
		// An empty stored time is shown as the placeholder "XX:XX", and the mode switch and back
		// button check for that text.
		if(morningTimeText.equals("")==true)
		{
			morningTime.setText("XX:XX");
		}
		else
		{
			morningTime.setText(morningTimeText);
		}
		nightTime=(TextView)findViewById(R.id.night_time_view);
		nightTime.setTypeface(mFace);//比如要给TextView设置这种字体
		String nightTimeText=prefs.getString("alerm_night_time"+alarmIndex, "");
		if(nightTimeText.equals("")==true)
		{
			nightTime.setText("XX:XX");
		}
		else
		{
			nightTime.setText(nightTimeText);
		}
		//闹钟日期		
		dayButtons[0]=(Button)findViewById(R.id.day0);
		dayButtons[1]=(Button)findViewById(R.id.day1);
		dayButtons[2]=(Button)findViewById(R.id.day2);
		dayButtons[3]=(Button)findViewById(R.id.day3);
		dayButtons[4]=(Button)findViewById(R.id.day4);
		dayButtons[5]=(Button)findViewById(R.id.day5);
		dayButtons[6]=(Button)findViewById(R.id.day6);
		//设置按钮事件
		Random rand=new Random();
		for(int i=0;i<7;i++)
		{
			//设置按钮颜色和事件
			dayOn[i]=prefs.getBoolean("alerm_"+alarmIndex+"day_"+i, true);
			if(dayOn[i])
			{
				dayButtons[i].setBackgroundColor(morningColors[alarmIndex]);
			}
			else
			{
				dayButtons[i].setBackgroundColor(Color.LTGRAY);
			}
			dayButtons[i].setOnClickListener(this);
			//动画
			TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, -100, 0);
			// Each button gets a random length from 100 to 499 ms and starts after 400 ms, when
			// the top layout's slide is done, so the buttons drop in unevenly.
			translateAnimation.setDuration(rand.nextInt(400)+100);
			translateAnimation.setStartOffset(400);
			dayButtons[i].startAnimation(translateAnimation);
		}
		
		//时钟帮助图层
		helpLayout=(RelativeLayout)findViewById(R.id.clock_help_layout);
		
		//时钟
		clock=(CustomClock)findViewById(R.id.customClock1);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)clock.getLayoutParams();
		// Makes the clock square at display width minus 100, so a 720 px wide display gives 620 x
		// 620.
		params.width=this.getWindowManager().getDefaultDisplay().getWidth()-100;
		params.height=params.width;
		clock.setLayoutParams(params);
		//获取设置界面颜色
		int normalColor=getResources().getColor(R.color.getup_morning_color_normal);
		int pressColor=getResources().getColor(R.color.getup_night_color_normal);
		// Tests the stored string, not the view text; an empty value opens the clock at 7:00.
		if(morningTimeText.equals("")==true)
		{
			clock.startSetting(morningTime,7, 0, normalColor, pressColor);//打开时钟
		}
		else
		{
			// "06:30" splits into "06" and "30" and opens the clock at 6, 30; a stored value
			// without a colon would make temps[1] throw.
			String[] temps=morningTimeText.split(":");
			clock.startSetting(morningTime,Integer.valueOf(temps[0]), Integer.valueOf(temps[1]), normalColor, pressColor);//打开时钟
		}
		//时钟早晨（白天）按钮
		morningImage=(ImageView)findViewById(R.id.morning_image_view);
		// The first state is morning mode, matching isMorning's starting value of true.
		morningImage.setVisibility(View.VISIBLE);
		morningButton=(ImageButton)findViewById(R.id.morning_button);
		morningButton.setBackgroundResource(R.drawable.morning_button);
		morningButton.setOnClickListener(this);
		//早晨重置按钮
		morningResetButton=(ImageButton)findViewById(R.id.morning_reset_button);
		morningResetButton.setOnClickListener(this);
		morningResetButton.setVisibility(View.VISIBLE);
		//时钟晚上（晚上）按钮
		nightImage=(ImageView)findViewById(R.id.night_image_view);
		nightImage.setVisibility(View.INVISIBLE);
		nightButton=(ImageButton)findViewById(R.id.night_button);
		nightButton.setBackgroundResource(R.drawable.night_button_small);
		nightButton.setOnClickListener(this);
		//晚上重置按钮
		nightResetButton=(ImageButton)findViewById(R.id.night_reset_button);
		nightResetButton.setOnClickListener(this);
		nightResetButton.setVisibility(View.INVISIBLE);
		
		//闹钟信息(即周几～周日信息按钮)
		infoButton=(Button)findViewById(R.id.alerm_info_button);
		infoButton.setOnClickListener(this);
		//返回按钮
		backButton=(Button)findViewById(R.id.set_time_back);
		backButton.setOnClickListener(this);

		//帮助图片
		helpView=findViewById(R.id.clock_help_view);
		helpView.setOnClickListener(this);	
		helpImage=(ImageView)findViewById(R.id.clock_help_image);

		//是否首次访问显示帮助图片
		boolean setTimeHelp=prefs.getBoolean("set_time_help", true);
		// The flag defaults to true and is cleared and committed at once, so the help shows only
		// on the first visit to this screen for any alarm.
		if(setTimeHelp == true)
		{
			editor.putBoolean("set_time_help", false);
			editor.commit();
			//显示帮助层
			helpLayout.setVisibility(View.GONE);
			helpView.setVisibility(View.VISIBLE);
			helpImage.setVisibility(View.VISIBLE);
		}
    }
    
	/**
	 * kind 1 asks for a new name, kind 2 confirms delete and kind 3 shows a summary; any other
	 * value shows a dialog with no title, content or buttons.
	 */
	private void showAlarmDialog(int kind) 
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	final EditText editText;
    	switch(kind)
    	{
    		case 1:
    			//重命名
    			builder.setTitle("重命名‘"+alarmName+"’");
    			// A new empty field for each dialog; RenameConfirmListener reads it when the
    			// positive button is pressed.
    			editText=new EditText(this);
    			builder.setView(editText);
    		    builder.setPositiveButton("确定", new RenameConfirmListener(this,editText));
    		    builder.setNegativeButton("取消", new RenameCancelListener(this));
    			break;
    		case 2:
    			//删除
    			builder.setTitle("确定要删除‘"+alarmName+"’吗？");
    			builder.setPositiveButton("确定", new DeleteConfirmListener(this));
    		    builder.setNegativeButton("取消", new DeleteCancelListener(this));
    			break;
    		case 3:
    			//信息
    			builder.setTitle(alarmName);
	    		StringBuilder stringBuilder=new StringBuilder();
    			stringBuilder.append("【闹钟时间】\n");
    			stringBuilder.append("　早起："+morningTime.getText()+"\n");
    			stringBuilder.append("　早睡："+nightTime.getText()+"\n");
    			stringBuilder.append("【闹钟作用时间】\n");
    			stringBuilder.append("　");
	    		// Lists the active days by each button's own label in button order; with no day
	    		// on, that line stays blank.
	    		for(int i=0;i<7;i++)
	    		{
	    			if(dayOn[i]==true)
	    			{
	    				stringBuilder.append(dayButtons[i].getText()+" ");
	    			}
	    		}
    			stringBuilder.append("\n【闹钟状态】\n");
    			stringBuilder.append("　"+(alarmOn?"开启":"关闭"));
    			TextView textView=new TextView(this);
    			textView.setText(stringBuilder.toString());
    			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
    			builder.setView(textView);
    		    builder.setPositiveButton("确定", new InfoDismissListener(this));
    			break;
    	}
    	Dialog dialog=builder.create();
    	dialog.show();
	}

	@Override
	public void onClick(View v)
	{
		// Runs for every click before dispatch.
		AlarmUtil.clickFeedback(this);
		// Compares the clicked view with all seven day buttons; a day click flips that day's flag
		// and colour, then matches none of the branches below.
		for(int i=0;i<7;i++)
		{
			if(v==dayButtons[i])
			{
				if(dayOn[i])
				{
					dayOn[i]=false;
					dayButtons[i].setBackgroundColor(Color.LTGRAY);
				}
				else
				{
					dayOn[i]=true;
					dayButtons[i].setBackgroundColor(morningColors[alarmIndex]);
				}
			}
		}
		// Hides the help overlay and shows the normal help layout in its place.
		if(v==helpView)
		{
			helpLayout.setVisibility(View.VISIBLE);
			helpView.setVisibility(View.GONE);
			helpImage.setVisibility(View.GONE);
		}
		else if(v==backButton)
		{
			// The edits are kept under the keys onCreate reads; the placeholder keeps no time.
			editor.putString("alerm_name"+alarmIndex, alarmName);
			editor.putBoolean("alerm_state"+alarmIndex, alarmOn);
			editor.putString("alerm_morning_time"+alarmIndex, morningTime.getText().toString().replace("XX:XX", ""));
			editor.putString("alerm_night_time"+alarmIndex, nightTime.getText().toString().replace("XX:XX", ""));
			// Uses the same day keys onCreate reads.
			for(int i=0;i<7;i++)
			{
				editor.putBoolean("alerm_"+alarmIndex+"day_"+i, dayOn[i]);
			}
			// commit writes synchronously, so the values are stored before finish.
			editor.commit();
			Intent data=new Intent();
			// Going back always returns RESULT_CANCELED with an empty intent.
			this.setResult(RESULT_CANCELED, data);
			this.finish();
		}
		else if(v==infoButton)
		{
			showAlarmDialog(3);
		}
		else if(v==nightResetButton)
		{
			// Only the text changes; the back button stores this placeholder as an empty time.
			nightTime.setText("XX:XX");
		}
		else if(v==morningResetButton)
		{
			morningTime.setText("XX:XX");
		}
		else if(v==nightButton)
		{
			// Acts only in morning mode, so tapping night while it is already active does nothing.
			if(isMorning==true)
			{
				isMorning=false;
				morningButton.setBackgroundResource(R.drawable.morning_off_button_small);
				nightButton.setBackgroundResource(R.drawable.night_button);
				morningImage.setVisibility(View.INVISIBLE);
				AlphaAnimation alphaAnimation=new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(400);
				morningImage.startAnimation(alphaAnimation);
				morningResetButton.setVisibility(View.INVISIBLE);
				// The morning reset button becomes invisible while sliding from its place to the
				// morning button's x, so it appears to fold into that button; the distance comes
				// from the current layout positions.
				TranslateAnimation translateAnimation1=new TranslateAnimation(0, morningButton.getLeft()-morningResetButton.getLeft(), 0, 0);
				translateAnimation1.setDuration(400);
				morningResetButton.startAnimation(translateAnimation1);
				nightImage.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation2=new AlphaAnimation(0, 1);
				alphaAnimation2.setDuration(400);
				nightImage.startAnimation(alphaAnimation2);
				nightResetButton.setVisibility(View.VISIBLE);
				// The night reset button slides the other way, from the night button's x into its
				// own place.
				TranslateAnimation translateAnimation2=new TranslateAnimation(nightButton.getLeft()-nightResetButton.getLeft(), 0, 0, 0);
				translateAnimation2.setDuration(400);
				nightResetButton.startAnimation(translateAnimation2);
				
				int normalColor=getResources().getColor(2131034113);
				int pressColor=getResources().getColor(R.color.getup_night_color_normal);
				String nightTimeText=nightTime.getText().toString();
				// Here the view text is tested, so the placeholder opens the clock at 22:00 and a
				// set time such as "23:15" opens it at 23, 15.
				if(nightTimeText.equals("XX:XX")==true)
				{
					clock.startSetting(nightTime,22, 0, normalColor, pressColor);//打开时钟
				}
				else
				{
					String[] temps=nightTimeText.split(":");
					clock.startSetting(nightTime,Integer.valueOf(temps[0]), Integer.valueOf(temps[1]), normalColor, pressColor);//打开时钟
				}
			}
		}
		else if(v==morningButton)
		{
			// Mirrors the night branch: acts only in night mode, fades the night picture out and
			// moves both reset buttons the other way.
			if(isMorning==false)
			{
				isMorning=true;
				morningButton.setBackgroundResource(R.drawable.morning_button);
				nightButton.setBackgroundResource(R.drawable.night_button_small);
				morningImage.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation=new AlphaAnimation(0, 1);
				alphaAnimation.setDuration(400);
				morningImage.startAnimation(alphaAnimation);
				morningResetButton.setVisibility(View.VISIBLE);
				TranslateAnimation translateAnimation=new TranslateAnimation(morningButton.getLeft()-morningResetButton.getLeft(), 0, 0, 0);
				translateAnimation.setDuration(400);
				morningResetButton.startAnimation(translateAnimation);
				nightImage.setVisibility(View.INVISIBLE);
				AlphaAnimation alphaAnimation2=new AlphaAnimation(1, 0);
				alphaAnimation2.setDuration(400);
				nightImage.startAnimation(alphaAnimation2);
				nightResetButton.setVisibility(View.INVISIBLE);
				TranslateAnimation translateAnimation2=new TranslateAnimation(0, nightButton.getLeft()-nightResetButton.getLeft(), 0, 0);
				translateAnimation2.setDuration(400);
				nightResetButton.startAnimation(translateAnimation2);
				
				int normalColor=getResources().getColor(R.color.getup_morning_color_normal);
				int pressColor=getResources().getColor(R.color.getup_night_color_normal);
				String morningTimeText=morningTime.getText().toString();
				// Tests the placeholder rather than an empty string, because this reads the view
				// text, not the stored value; the placeholder opens at 7:00.
				if(morningTimeText.equals("XX:XX")==true)
				{
					clock.startSetting(morningTime,7, 0, normalColor, pressColor);//打开时钟
				}
				else
				{
					String[] temps=morningTimeText.split(":");
					clock.startSetting(morningTime,Integer.valueOf(temps[0]), Integer.valueOf(temps[1]), normalColor, pressColor);//打开时钟
				}
			}
		}
		else if(v==stateButton)
		{
			// Flips only the field and the icon; the back button stores the new state.
			if(alarmOn==true)
			{
				alarmOn=false;
				stateButton.setBackgroundResource(R.drawable.alarm_off);
			}
			else
			{
				alarmOn=true;
				stateButton.setBackgroundResource(R.drawable.alarm_on);
			}
		}
		else if(v==renameButton)
		{
			showAlarmDialog(1);
		}
		else if(v==deleteButton)
		{
			showAlarmDialog(2);
		}
	}
	
	/**
	 * On confirm, an empty field shows a toast and keeps the old name. Otherwise the view and
	 * alarmName both take the new text, which is stored only when the back button is pressed.
	 */
	private class RenameConfirmListener implements DialogInterface.OnClickListener
	{
		Context context=null;
		EditText editText=null;
		public RenameConfirmListener(Context context,EditText editText)
		{
			this.context=context;
			this.editText=editText;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if(editText.getText().length()<=0)
			{
				Toast.makeText(context, "请输入新的闹钟名称", Toast.LENGTH_SHORT).show();
			}
			else
			{
				nameView.setText(editText.getText().toString());
				alarmName=nameView.getText().toString();
			}
		}
		
	};
	
	/**
	 * Does nothing; closing the dialog is left to the builder's buttons.
	 */
	private class RenameCancelListener implements DialogInterface.OnClickListener
	{
		Context context=null;
		public RenameCancelListener(Context context)
		{
			this.context=context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			
		}
		
	};
	
	/**
	 * Sets the name back to "闹钟" plus the index plus one, so index 0 gets "闹钟1", and commits it
	 * right away. State, times and days are left as they are.
	 */
	private class DeleteConfirmListener implements DialogInterface.OnClickListener
	{
		Context context=null;
		public DeleteConfirmListener(Context context)
		{
			this.context=context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			nameView.setText("闹钟"+(alarmIndex+1));
			alarmName=nameView.getText().toString();
			editor.putString("alerm_name"+alarmIndex, alarmName);
			editor.commit();			
		}
		
	};
	
	private class DeleteCancelListener implements DialogInterface.OnClickListener
	{
		Context context=null;
		public DeleteCancelListener(Context context)
		{
			this.context=context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			
		}
		
	};
	
	/**
	 * Closes the info dialog explicitly when its only button is pressed.
	 */
	private class InfoDismissListener implements DialogInterface.OnClickListener
	{
		Context context=null;
		public InfoDismissListener(Context context)
		{
			this.context=context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
		
	};

	/**
	 * Pairs the analytics pause call with the activity lifecycle; onResume makes the matching
	 * resume call.
	 */
	@Override
	public void onPause()
	{
		 super.onPause();
		 MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		 super.onResume();
		 MobclickAgent.onResume(this);
	}    
}
