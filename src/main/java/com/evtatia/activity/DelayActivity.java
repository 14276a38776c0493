/*
 * Shows six delay reasons as a bar chart and, once a reason is picked, lets the user schedule a
 * delayed reminder. Per-reason counts live in the "Getup" SharedPreferences; selectReason updates
 * them, saves them and redraws the chart. After a reason is chosen, tapping the slide panel hides
 * the chart and shows the question panel. There, the seek bar picks a delay and confirm sets an
 * AlarmManager broadcast to AlermReceiver. onCreate wires every view, loads the counts and starts
 * tickThread, which onDestroy flags to stop.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * 延迟闹钟设置窗口
 */
public class DelayActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	Handler handler = new DelayHandler(this);

	TextView titleView = null;

	private RelativeLayout containerLayout = null;
	private RelativeLayout slidePanel = null;
	/**
	 * These six-element arrays are parallel: index i means the same reason in each, filled in
	 * onCreate from the views and drawables numbered i+1.
	 */
	private LinearLayout [] reasonLayouts = new LinearLayout [6];
	private ImageView [] reasonBars = new ImageView[6];
	TextView [] percentViews = new TextView[6];
	ImageView [] reasonBackgrounds = new ImageView[6];
	TextView [] countViews = new TextView[6];
	int [] normalBackgrounds = new int[6];// for ImageViews.
	int [] selectedBackgrounds = new int[6];// for ImageViews.

	private RelativeLayout questionPanel = null;
	private ImageView questionImage = null;
	private SeekBar delaySeekBar = null;
	private ImageButton cancelButton = null;
	private ImageButton confirmButton = null;

	private int [] reasonCounts = new int[6];// The counts of the reasons; the count will be stored on the phone even after closing the app.
	private int selectedReason = -1;// The reason the user selects. If the user doesn't select any ones, it's -1;

	private TickThread tickThread = null;

	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;

	@Override
	public void onClick(View v) {
		ClickHelper.click(this);
		// The panel reacts only after a reason has been selected. It hides every other child of
		// the container so that only the question panel shows.
		if (v == slidePanel && selectedReason != -1){
			for (int i = 0; i < containerLayout.getChildCount(); i++){
				View view = containerLayout.getChildAt(i);
				if (view != slidePanel)
					view.setVisibility(View.GONE);
			}
			questionPanel.setVisibility(View.VISIBLE);

			questionImage.setBackgroundResource(R.drawable.indicate4);
		}else if (v == cancelButton){
			this.finish();
		}else if (v == confirmButton){
			// Each seek bar step is five minutes, so progress 3 gives 15 minutes. Zero schedules
			// nothing and just closes the screen.
			int minute = delaySeekBar.getProgress() * 5;
			if (minute > 0){
				Intent intent = new Intent(this, AlermReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);// 3 marks a delayed reminder.
				intent.putExtras(bundle);
				// Request code 3 with an equal intent matches an earlier PendingIntent, so set()
				// replaces a pending delayed reminder rather than adding a second one.
				PendingIntent pi = PendingIntent.getBroadcast(this, 3, intent, 0);
				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				Calendar calendar = Calendar.getInstance();
				// Calendar rolls over hours and days, so 23:50 plus 15 minutes becomes 00:05 the
				// next day.
				calendar.add(Calendar.MINUTE, minute);
				// RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			}
			this.finish();
		}else{
			// Tapping the reason that is already selected leaves the counts as they were:
			// selectReason increments it and then decrements it again as the previous selection.
			for (int i = 0; i < 6; i++){
				if (v == reasonLayouts[i]){
					selectReason(i);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);// for error report.

		setContentView(R.layout.delay_layout);

		// preparations which are needed before setting event listeners.
		prefs = getSharedPreferences("Getup", Activity.MODE_PRIVATE);
		editor = prefs.edit();

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/lane.ttf");// set font

		titleView = (TextView) this.findViewById(R.id.reason_title);
		titleView.setTypeface(font);
		containerLayout = (RelativeLayout) this.findViewById(R.id.container_layout);
		RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams)containerLayout.getLayoutParams();
		// Height is 5/4 of the screen width less 20; for a 720-pixel screen that is 700 * 5 / 4 =
		// 875. selectReason repeats this formula for the bar scale, so the two must change
		// together.
		containerLp.height = (getWindowManager().getDefaultDisplay().getWidth() - 20) * 5 / 4;// the scale between width and height: 4 : 5.
		containerLayout.setLayoutParams(containerLp);

		slidePanel = (RelativeLayout) this.findViewById(R.id.slide_board);
		slidePanel.setClickable(true);
		slidePanel.setOnClickListener(this);

		// set the click listeners for these reason views.
		reasonLayouts[0] = (LinearLayout) this.findViewById(R.id.reason_layout1);
		reasonLayouts[1] = (LinearLayout) this.findViewById(R.id.reason_layout2);
		reasonLayouts[2] = (LinearLayout) this.findViewById(R.id.reason_layout3);
		reasonLayouts[3] = (LinearLayout) this.findViewById(R.id.reason_layout4);
		reasonLayouts[4] = (LinearLayout) this.findViewById(R.id.reason_layout5);
		reasonLayouts[5] = (LinearLayout) this.findViewById(R.id.reason_layout6);
		for (int i = 0; i < 6; i++)
			reasonLayouts[i].setOnClickListener(this);

		// Prepare for showing percents and bar graphs.
		reasonBars[0] = (ImageView) this.findViewById(R.id.bar1);
		reasonBars[1] = (ImageView) this.findViewById(R.id.bar2);
		reasonBars[2] = (ImageView) this.findViewById(R.id.bar3);
		reasonBars[3] = (ImageView) this.findViewById(R.id.bar4);
		reasonBars[4] = (ImageView) this.findViewById(R.id.bar5);
		reasonBars[5] = (ImageView) this.findViewById(R.id.bar6);
		percentViews[0] = (TextView) this.findViewById(R.id.percent1);
		percentViews[1] = (TextView) this.findViewById(R.id.percent2);
		percentViews[2] = (TextView) this.findViewById(R.id.percent3);
		percentViews[3] = (TextView) this.findViewById(R.id.percent4);
		percentViews[4] = (TextView) this.findViewById(R.id.percent5);
		percentViews[5] = (TextView) this.findViewById(R.id.percent6);
		reasonBackgrounds[0] = (ImageView) this.findViewById(R.id.reason_gray1);
		reasonBackgrounds[1] = (ImageView) this.findViewById(R.id.reason_gray2);
		reasonBackgrounds[2] = (ImageView) this.findViewById(R.id.reason_gray3);
		reasonBackgrounds[3] = (ImageView) this.findViewById(R.id.reason_gray4);
		reasonBackgrounds[4] = (ImageView) this.findViewById(R.id.reason_gray5);
		reasonBackgrounds[5] = (ImageView) this.findViewById(R.id.reason_gray6);
		countViews[0] = (TextView) this.findViewById(R.id.reason_text1);
		countViews[1] = (TextView) this.findViewById(R.id.reason_text2);
		countViews[2] = (TextView) this.findViewById(R.id.reason_text3);
		countViews[3] = (TextView) this.findViewById(R.id.reason_text4);
		countViews[4] = (TextView) this.findViewById(R.id.reason_text5);
		countViews[5] = (TextView) this.findViewById(R.id.reason_text6);
		normalBackgrounds[0] = R.drawable.eat_bg;
		normalBackgrounds[1] = R.drawable.think_bg;
		normalBackgrounds[2] = R.drawable.weather_bg;
		normalBackgrounds[3] = R.drawable.pee_bg;
		normalBackgrounds[4] = R.drawable.watch_bg;
		normalBackgrounds[5] = R.drawable.amuse_bg;
		selectedBackgrounds[0] = R.drawable.eat_bgselected;
		selectedBackgrounds[1] = R.drawable.think_bgselected;
		selectedBackgrounds[2] = R.drawable.weather_bgselected;
		selectedBackgrounds[3] = R.drawable.pee_bgselected;
		selectedBackgrounds[4] = R.drawable.watch_bgselected;
		selectedBackgrounds[5] = R.drawable.amuse_bgselected;

		View splitter = this.findViewById(R.id.under_line);
		RelativeLayout.LayoutParams splitterLp = (RelativeLayout.LayoutParams)splitter.getLayoutParams();
		// Each side margin is (width - 20) / 13, so a 720-pixel screen gives 53 pixels.
		splitterLp.leftMargin = (getWindowManager().getDefaultDisplay().getWidth() - 20) / 13;
		splitterLp.rightMargin = (getWindowManager().getDefaultDisplay().getWidth() - 20) / 13;
		splitter.setLayoutParams(splitterLp);

		LinearLayout percentLayout = (LinearLayout) this.findViewById(R.id.percent_layout);
		RelativeLayout.LayoutParams pLp = (RelativeLayout.LayoutParams)percentLayout.getLayoutParams();
		// This is half the splitter's ratio; a 720-pixel screen gives 700 / 26 = 26 pixels per
		// side.
		pLp.leftMargin = (getWindowManager().getDefaultDisplay().getWidth() - 20) / 26;
		pLp.rightMargin = (getWindowManager().getDefaultDisplay().getWidth() - 20) / 26;
		percentLayout.setLayoutParams(pLp);

		questionPanel = (RelativeLayout) this.findViewById(R.id.question_panel);
		questionImage = (ImageView) this.findViewById(R.id.question_image);
		delaySeekBar = (SeekBar) this.findViewById(R.id.delay_time);
		delaySeekBar.setOnSeekBarChangeListener(this);
		cancelButton = (ImageButton) this.findViewById(R.id.stop_button);
		cancelButton.setOnClickListener(this);
		confirmButton = (ImageButton) this.findViewById(R.id.retract_button);
		confirmButton.setOnClickListener(this);

		// Retrieve the counts from past records.
		for (int i = 0; i < 6; i++)
			reasonCounts[i] = prefs.getInt("reason"+i+"_day", 0);

		// -1 skips all selection and saving and only draws the chart from the loaded counts.
		selectReason(-1);


		tickThread = new TickThread(this);
		tickThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This only sets the stop flag and does not wait for the thread to end.
		tickThread.stopRequested = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics library sees when this screen leaves the
		// foreground.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (seekBar == delaySeekBar){
			// The label matches the confirm handler: progress 0 shows the cancel text, and
			// progress 4 shows "20分钟后".
			TextView text = (TextView) this.findViewById(R.id.delay_time_text);
			if(progress == 0)
				text.setText("取消");
			else
				text.setText(progress * 5 + "分钟后");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Required by the listener interface; only progress changes matter here.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	// Update the amount of one reason and the entire histogram.
	private void selectReason(int index){

		// -1 means redraw only. Any other index must be 0 to 5, or the array accesses throw.
		if (index != -1){
			// The new reason gains one and any previous choice loses one. Changing your mind adds
			// at most one to the total per visit. Each commit writes synchronously, so the stored
			// counts always match the array.
			reasonCounts[index]++;
			editor.putInt("reason"+index+"_day", reasonCounts[index]);
			editor.commit();

			if (selectedReason != -1){
				reasonCounts[selectedReason]--;
				reasonBackgrounds[selectedReason].setBackgroundResource(normalBackgrounds[selectedReason]);
				countViews[selectedReason].setBackgroundColor(getResources().getColor(R.color.text_normal_bg));
				countViews[selectedReason].setTextColor(getResources().getColor(R.color.text_normal));
				editor.putInt("reason"+selectedReason+"_day", reasonCounts[selectedReason]);
				editor.commit();
			}

			// The selected look is applied after the old selection is reset, so only one reason
			// looks selected at a time.
			reasonBackgrounds[index].setBackgroundResource(selectedBackgrounds[index]);
			countViews[index].setBackgroundColor(getResources().getColor(R.color.text_selected_bg));
			countViews[index].setTextColor(getResources().getColor(R.color.text_selected));

			selectedReason = index;

			// Switch the prompt panel to ask whether to remind again.
			View view = this.findViewById(R.id.icon_panel_left);
			view.setBackgroundResource(R.drawable.indicate1);
			TextView text = (TextView) this.findViewById(R.id.reason_result);
			text.setBackgroundResource(R.drawable.indicate2);
			text.setText("需要再次提醒吗？");
			view = this.findViewById(R.id.icon_panel_right);
			view.setBackgroundResource(R.drawable.indicate3);

			// Slides the prompt in from one screen width to the left over 400 ms.
			TranslateAnimation tda = new TranslateAnimation(-getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
			tda.setDuration(400);
			slidePanel.startAnimation(tda);
		}

		// max starts at 1 so the division below is safe and all-zero counts still give a valid
		// scale. For counts {3,1,0,0,0,0}, max is 3 and sum is 4.
		int max = 1, sum = 0;
		for (int i = 0; i < 6; i++){
			if (reasonCounts[i] > max)
				max = reasonCounts[i];
			sum += reasonCounts[i];
		}
		if (sum == 0)
			sum = 1;// avoid an integer-divided-by-zero exception.

		// Modify the bar graphs and percent texts.
		int baseHeight = (getWindowManager().getDefaultDisplay().getWidth() - 20) * 5 / 4;
		// The fixed amounts total 350, so an 875-pixel container leaves a 525-pixel scale.
		baseHeight = baseHeight - 30 - 150 - 6 - 2 - 20 - 6 - 50 - 56 - 30;// create a canonical base line.
		for (int i = 0; i < 6; i++){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) reasonBars[i].getLayoutParams();
			// The top margin pushes a bar down, so the largest count gets margin 0. With a 525
			// scale and max 3, a count of 1 gets 2 * 525 / 3 = 350 and a count of 0 gets 525.
			lp.topMargin = (max - reasonCounts[i]) * baseHeight / max;
			reasonBars[i].setLayoutParams(lp);

			// Integer division truncates, so percentages can add up to less than 100. Three equal
			// counts show 33% each.
			percentViews[i].setText(reasonCounts[i] * 100 / sum + "%");
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) percentViews[i].getLayoutParams();
			// The label uses the same offset as its bar plus 20 pixels, so it follows the bar's
			// height.
			lp1.topMargin = (max - reasonCounts[i]) * baseHeight / max + 20;
			percentViews[i].setLayoutParams(lp1);

			// The raw count is shown beside each reason and refreshed on every call, selection or
			// not.
			countViews[i].setText(String.valueOf(reasonCounts[i]));
		}
	}
}
