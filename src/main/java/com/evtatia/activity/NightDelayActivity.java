/*
 * Shows the saved delay reasons as vote bars with percentages, lets the user give this session's
 * one vote to a reason, add reasons or delete one by long press, and pick a reminder delay in
 * minutes on a sliding panel. On OK it reports the picked reason, saves the counts and, for a
 * nonzero delay, schedules a broadcast to AlermReceiver. reasonArray and itemViewArray are
 * parallel by index. Deleted reasons stay in both lists, with a count of -1 and a hidden row, so
 * indexes and selectReason stay valid. Every change to the counts ends in updateReason, which
 * redraws all bars.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatia.view.ValueView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

public class NightDelayActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	private ImageButton okView = null;
	private ImageButton addView = null;
	/**
	 * One row view per entry of reasonArray at the same index; rows are hidden on delete, never
	 * removed.
	 */
	private ArrayList<View> itemViewArray = new ArrayList<View>();
	
	private RelativeLayout valueLayoutView = null;
	private RelativeLayout remindView = null;
	private ImageView remindArrowView = null;
	private ValueView valueView = null;
	/**
	 * True while the minute panel is expanded; each tap on remindView flips it.
	 */
	private boolean isValue = false;
	private Typeface lane = null;
	
	/**
	 * Taken from the launching intent; sent back in the broadcast and used to derive its request
	 * code.
	 */
	private int alermIndex;
	
	private LinearLayout delayReasonStatView = null;
	/**
	 * Pairs of reason name and vote count; a count of -1 marks a deleted reason.
	 */
	private ArrayList<Pair<String, Integer>> reasonArray = null;
	/**
	 * Index of the reason that holds this session's vote, or -1 while none is picked.
	 */
	private int selectReason = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.night_delay);
		
		// The launching intent must carry extras with alerm_index, because getExtras returns null
		// when there are none.
		alermIndex = getIntent().getExtras().getInt("alerm_index");
		
		reasonArray = GetupUtil.loadReasonArray(this);
		
		okView = (ImageButton) findViewById(R.id.ok);
		okView.setOnClickListener(this);
		
		addView = (ImageButton) findViewById(R.id.add);
		addView.setOnClickListener(this);
		// This check counts every loaded entry, including any that carry the -1 deleted count.
		if(reasonArray.size() < 10) {
			addView.setVisibility(View.VISIBLE);
		}
		else {
			addView.setVisibility(View.GONE);
		}
		
		delayReasonStatView = (LinearLayout) findViewById(R.id.delay_reason_stat);
		lane = Typeface.createFromAsset(getAssets(), "fonts/lane.ttf");
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < reasonArray.size(); i++) {
			Pair<String, Integer> pair = reasonArray.get(i);
			
			View itemView = inflater.inflate(R.layout.night_delay_item, null);
			
			TextView nameView = (TextView) itemView.findViewById(R.id.name);
			nameView.setText(pair.first);
			
			TextView percentView = (TextView) itemView.findViewById(R.id.percent);
			percentView.setTypeface(lane);
			
			itemView.setOnClickListener(this);
			itemView.setLongClickable(true);
			itemView.setOnLongClickListener(this);
			
			delayReasonStatView.addView(itemView);
			itemViewArray.add(itemView);
		}
		// Runs only after all rows exist, because updateReason looks up rows by reasonArray index.
		updateReason();
		
		valueLayoutView = (RelativeLayout) findViewById(R.id.value_layout);
		
		remindView = (RelativeLayout) findViewById(R.id.remind);
		remindView.setOnClickListener(this);
		
		remindArrowView = (ImageView) findViewById(R.id.remind_arrow);
		
		valueView = (ValueView) findViewById(R.id.value);
		
		TextView valueTextView = (TextView) findViewById(R.id.value_text);
		valueTextView.setTypeface(lane);
		
		TextView suffixTextView = (TextView) findViewById(R.id.suffix_text);
		suffixTextView.setTypeface(lane);
		
		TextView zeroTextView = (TextView) findViewById(R.id.zero_text);
		zeroTextView.setTypeface(lane);
		
		int backgroundColor = getResources().getColor(R.color.preference_value_background);
		int valueColor = getResources().getColor(R.color.tab_bar);
		int centerColor = Color.WHITE;
		valueView.initValueView(backgroundColor, valueColor, centerColor, 60, 0, valueTextView, suffixTextView, zeroTextView);
		
		suffixTextView.setText("min");
		zeroTextView.setText("取消");
	}
	
	@Override
	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		if(v == okView) {
			// Only a picked reason is reported; the counts are saved either way, so added and
			// deleted reasons persist.
			if(selectReason != -1) {
				GetupUtil.reportDelayReason(reasonArray.get(selectReason).first);
			}
			GetupUtil.saveReasonArray(this, reasonArray);
			
			// A value of 0 means no reminder, which the panel shows with the cancel text set
			// below.
			int value = valueView.getValue();
			if(value != 0) {
				Intent intent = new Intent(this, AlermReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 4);
				bundle.putInt("alerm_index", alermIndex);
				intent.putExtras(bundle);
				// Each plan has its own even request code from 102 (the snooze takes the odd ones),
				// so a later set replaces only the same plan's pending reminder.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(NightDelayActivity.this, 102 + alermIndex * 2, intent, 0);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				Calendar calendar = Calendar.getInstance();
				// Wall-clock time plus the chosen minutes, e.g. 10 at 23:00 fires at 23:10 and
				// wakes the device.
				calendar.add(Calendar.MINUTE, value);
		        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
			
			finish();
		}
		else if(v == addView) {
			dialog(1);
		}
		else if(v == remindView) {
			// Collapse: a bottom margin of -220dp pushes the panel below the screen. The layout
			// moves first and the animation starts 220dp up, so the panel is drawn where it was
			// and slides down over 500 ms.
			if(isValue == true) {
				isValue = false;
				
				RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) valueLayoutView.getLayoutParams();
				rllp.bottomMargin = -GetupUtil.dp2px(this, 220);
				valueLayoutView.setLayoutParams(rllp);
				
				TranslateAnimation animation = new TranslateAnimation(0, 0, -GetupUtil.dp2px(this, 220), 0);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						remindArrowView.setBackgroundResource(R.drawable.night_delay_remind_arrow_up);
					}
				});
				animation.setDuration(500);
				valueLayoutView.startAnimation(animation);
			}
			else {
				// Expand: the margin returns to 0 and the animation starts 220dp below, so the
				// panel slides up into place.
				isValue = true;
				
				RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) valueLayoutView.getLayoutParams();
				rllp.bottomMargin = 0;
				valueLayoutView.setLayoutParams(rllp);
				
				TranslateAnimation animation = new TranslateAnimation(0, 0, GetupUtil.dp2px(this, 220), 0);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						remindArrowView.setBackgroundResource(R.drawable.night_delay_remind_arrow_down);
					}
				});
				animation.setDuration(500);
				valueLayoutView.startAnimation(animation);
				
				// Opening with no delay chosen presets 10 minutes.
				if(valueView.getValue() == 0) {
					valueView.setValue(10);
				}
			}
		}
		else {
			for(int i = 0; i < itemViewArray.size(); i++) {
				// Tapping the already picked row does nothing, so one session can never add two
				// votes.
				if(v == itemViewArray.get(i) && i != selectReason) {
					// Move the single vote of this session from the previous reason to the clicked one
					if(selectReason != -1) {
						reasonArray.set(selectReason, new Pair<String, Integer>(reasonArray.get(selectReason).first, reasonArray.get(selectReason).second - 1));
					}
					
					selectReason = i;
					reasonArray.set(selectReason, new Pair<String, Integer>(reasonArray.get(selectReason).first, reasonArray.get(selectReason).second + 1));
					updateReason();
				}
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		for(int i = 0; i < itemViewArray.size(); i++) {
			if(v == itemViewArray.get(i)) {
				dialog(2, i);
			}
		}
		// The long press is consumed, so releasing the finger delivers no click on the item.
		return true;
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
	
	/**
	 * Scales every bar against the largest count and sets each row's share of the total. Negative
	 * counts, which mark deleted reasons, are left out of both the maximum and the total.
	 */
	private void updateReason() {
		int maxValue = 0;
		int totalValue = 0;
		for(Pair<String, Integer> pair : reasonArray) {
			if(pair.second > 0) {
				totalValue += pair.second;
				if(pair.second > maxValue) {
					maxValue = pair.second;
				}
			}
		}
		
		int perCountLength = 0;
		if(maxValue > 0) {
			// Width left after 160dp, split per vote; e.g. 1080px wide at density 3 leaves 600px,
			// and a largest count of 4 gives 150px per vote.
			perCountLength = (getWindowManager().getDefaultDisplay().getWidth() - GetupUtil.dp2px(this, 160)) / maxValue;
		}
		
		for(int i = 0; i < itemViewArray.size(); i++) {
			View itemView = itemViewArray.get(i);
			
			int value = reasonArray.get(i).second;
			
			View barView = itemView.findViewById(R.id.bar);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) barView.getLayoutParams();
			// The extra 2px keeps a thin bar visible for a count of 0; a count of 2 in the example
			// above gives 302px.
			llp.width = perCountLength * value + 2;
			barView.setLayoutParams(llp);
			
			TextView percentView = (TextView) itemView.findViewById(R.id.percent);
			if(totalValue == 0) {
				percentView.setText("0%");
			}
			else {
				// Integer division truncates, e.g. counts 1 and 2 show 33% and 66%, so shares need
				// not add up to 100.
				percentView.setText(value * 100 / totalValue + "%");
			}
		}
	}
	
	/**
	 * Single-argument form for the add dialog, whose branch ignores value.
	 */
	private void dialog(final int type) {
		dialog(type, 0);
	}
	/**
	 * type 1 asks for a new reason name; type 2 confirms deletion of the reason at index value.
	 * Both get a cancel button that only closes the dialog.
	 */
	private void dialog(final int type, final int value) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(type == 1) {
			builder.setTitle("请输入原因");
			final EditText editText = new EditText(this);
			builder.setView(editText);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String reasonName = editText.getText().toString().trim();
					// A blank or whitespace-only name adds nothing, but the dialog still closes.
					if(! reasonName.equals("")) {
						// Read before the add, so it equals the position the new pair takes.
						int newIndex = reasonArray.size();
						
						View itemView = LayoutInflater.from(NightDelayActivity.this).inflate(R.layout.night_delay_item, null);
						
						TextView nameView = (TextView) itemView.findViewById(R.id.name);
						nameView.setText(reasonName);
						
						TextView percentView = (TextView) itemView.findViewById(R.id.percent);
						percentView.setTypeface(lane);
						
						itemView.setOnClickListener(NightDelayActivity.this);
						itemView.setLongClickable(true);
						itemView.setOnLongClickListener(NightDelayActivity.this);
						
						delayReasonStatView.addView(itemView);
						itemViewArray.add(itemView);
						
						if(selectReason != -1) {
							reasonArray.set(selectReason, new Pair<String, Integer>(reasonArray.get(selectReason).first, reasonArray.get(selectReason).second - 1));
						}
						// The new reason starts with 1, the session's vote moved from the old
						// pick.
						selectReason = newIndex;
						reasonArray.add(new Pair<String, Integer>(reasonName, 1));
						updateReason();
						
						// Deleted reasons carry a count of -1 and are not counted
						int count = 0;
						for(Pair<String, Integer> pair : reasonArray) {
							if(pair.second >= 0) {
								count++;
							}
						}
						
						if(count >= 10) {
							addView.setVisibility(View.GONE);
						}
					}
				}
			});
		}
		else if(type == 2) {
			builder.setTitle("确定要删除‘" + reasonArray.get(value).first + "’吗？");
			
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Kept in place with -1 instead of removed, so later rows keep their indexes.
					reasonArray.set(value, new Pair<String, Integer>(reasonArray.get(value).first, -1));
					itemViewArray.get(value).setVisibility(View.GONE);
					// A deleted pick takes this session's vote with it.
					if(value == selectReason) {
						selectReason = -1;
					}
					
					updateReason();
					
					// Shown again unconditionally, since a deletion leaves fewer than ten live
					// reasons.
					addView.setVisibility(View.VISIBLE);
				}
			});
		}
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
