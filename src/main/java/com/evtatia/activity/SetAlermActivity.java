/*
 * Edits one stored alarm, chosen by an index passed in the starting extras, across three tabs:
 * morning time, night time and preferences. onCreate loads the alarm into the field alerm and
 * fills each view from it. Later taps, and results from child screens, change alerm and the
 * matching view together, so the screen shows the in-memory copy. Nothing is written back until
 * the ok button or a save choice in a dialog calls saveAlerm. Leaving by back, or through the name
 * list, first compares alerm with a fresh load to decide whether to ask about unsaved changes.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtatia.bean.PAlerm;
import com.evtatia.bean.PRingtone;
import com.evtatia.view.CustomClock;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SetAlermActivity extends Activity implements OnClickListener {
	private ImageButton okView = null;
	private TextView nameView = null;
	private ImageButton removeView = null;
	private ImageButton editView = null;

	private Button morningTimeView = null;
	private Button nightTimeView = null;
	private Button preferenceView = null;
	private RelativeLayout timePageView = null;
	private LinearLayout timeStateView = null;
	private ImageView timeOffView = null;
	private TextView timeView = null;
	private ImageView timeOnView = null;
	private CustomClock clockView = null;

	private ScrollView preferencePageView = null;
	private RelativeLayout folderNameView = null;
	private TextView folderNameValueView = null;
	private RelativeLayout ringtoneView = null;
	private TextView ringtoneValueView = null;
	private RelativeLayout vibrateStateView = null;
	private ImageView vibrateStateValueView = null;
	private RelativeLayout delayView = null;
	private TextView delayValueView = null;
	private RelativeLayout durationView = null;
	private TextView durationValueView = null;
	private RelativeLayout volumeView = null;
	private TextView volumeValueView = null;
	private RelativeLayout airplaneStateView = null;
	private ImageView airplaneStateValueView = null;
	/**
	 * Seven weekday toggles, filled in onCreate; slot i is styled from alerm.getDay(i) and toggles
	 * alerm.setDay(i, ...), so array order must match the alarm's day order.
	 */
	private TextView dayViewArray[] = new TextView[7];

	private View maskView = null;
	private ImageView helpView = null;

	/**
	 * Position of the edited alarm, used to load and save it, to delete it, to rename its entry in
	 * alermNameArray, and to reload the stored copy for change checks.
	 */
	private int alermIndex;

	private int tabBarTextUpColor = 0;
	private int tabBarTextDownColor = 0;

	/**
	 * Names of all alarms as supplied by the caller; the list dialog shows them, and they are
	 * passed on unchanged to the next instance when another alarm is picked.
	 */
	private ArrayList<String> alermNameArray = new ArrayList<String>();
	/**
	 * Working copy that every control edits; it differs from storage until a save, which is how
	 * the change checks detect edits.
	 */
	private PAlerm alerm = null;

	/**
	 * Selected tab: 0 morning time, 1 night time, 2 preferences. It decides which time the shared
	 * clock and on/off strip edit, and it is passed to the clock in each setClockSetting call.
	 */
	private int page = 0;

	/**
	 * Reads the extras, loads the alarm, wires every control to onClick and draws the morning tab,
	 * since page starts at 0. It also shows the help overlay on the first run only.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alerm);

		Bundle bundle = this.getIntent().getExtras();
		// Both extras are required; getExtras() returns null when the starting intent carries
		// none, and the following calls would then fail.
		alermNameArray = bundle.getStringArrayList("alerm_name_array");
		alermIndex = bundle.getInt("alerm_index");

		tabBarTextUpColor = this.getResources().getColor(R.color.tab_bar_text_up);
		tabBarTextDownColor = this.getResources().getColor(R.color.tab_bar_text_down);

		alerm = GetupUtil.loadAlerm(this, alermIndex);

		okView = (ImageButton) this.findViewById(R.id.ok);
		okView.setOnClickListener(this);
		nameView = (TextView) this.findViewById(R.id.name);
		nameView.setText(alerm.getName());
		nameView.setOnClickListener(this);
		removeView = (ImageButton) this.findViewById(R.id.remove);
		removeView.setOnClickListener(this);
		editView = (ImageButton) this.findViewById(R.id.edit);
		editView.setOnClickListener(this);

		LinearLayout tabBarView = (LinearLayout) this.findViewById(R.id.tab_bar);
		// Slides the tab bar down into place from 48 dp above over 500 ms.
		Animation animation1 = new TranslateAnimation(0, 0, -GetupUtil.dp2px(this, 48), 0);
		animation1.setDuration(500);
		tabBarView.startAnimation(animation1);

		morningTimeView = (Button) this.findViewById(R.id.morning_time);
		morningTimeView.setOnClickListener(this);
		// The selected tab is drawn at 20 sp in the "down" colour and the others in the "up"
		// colour; the tab switches in onClick repeat this styling with 18 sp for the unselected
		// tabs.
		morningTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		morningTimeView.setTextColor(tabBarTextDownColor);
		nightTimeView = (Button) this.findViewById(R.id.night_time);
		nightTimeView.setOnClickListener(this);
		nightTimeView.setTextColor(tabBarTextUpColor);
		preferenceView = (Button) this.findViewById(R.id.preference);
		preferenceView.setOnClickListener(this);
		preferenceView.setTextColor(tabBarTextUpColor);

		timePageView = (RelativeLayout) this.findViewById(R.id.time_page);
		timeStateView = (LinearLayout) this.findViewById(R.id.time_state);
		timeStateView.setOnClickListener(this);
		timeOffView = (ImageView) this.findViewById(R.id.time_off);
		Typeface fontType = Typeface.createFromAsset(this.getAssets(), "fonts/lane.ttf");
		timeView = (TextView) this.findViewById(R.id.time);
		timeView.setTypeface(fontType);
		timeOnView = (ImageView) this.findViewById(R.id.time_on);
		clockView = (CustomClock) this.findViewById(R.id.clock);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
		// Makes the clock square, 100 pixels narrower than the screen; for example, a
		// 720-pixel-wide display gives a 620 by 620 clock.
		rllp.width = this.getWindowManager().getDefaultDisplay().getWidth() - 100;
		rllp.height = rllp.width;
		clockView.setLayoutParams(rllp);
		int hourColor = this.getResources().getColor(R.color.clock2);
		int minuteColor = this.getResources().getColor(R.color.clock1);
		// An empty morning time means the alarm time is off: the strip shows its off colour and
		// icon, the text reads XX:XX and the clock starts at hour 7, minute 0. Otherwise the saved
		// text is parsed by text2time to place the clock hands.
		String morningTime = alerm.getMorningTime();
		if (morningTime.equals(""))
		{
			timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_off));
			timeOffView.setVisibility(View.VISIBLE);
			timeOnView.setVisibility(View.GONE);
			timeView.setText("XX:XX");
			clockView.setClockSetting(page, alerm, timeStateView, timeOffView, timeView, timeOnView, 7, 0, hourColor, minuteColor);
		}
		else
		{
			timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_on));
			timeOffView.setVisibility(View.GONE);
			timeOnView.setVisibility(View.VISIBLE);
			timeView.setText(morningTime);
			java.sql.Time time = GetupUtil.text2time(morningTime);
			clockView.setClockSetting(page, alerm, timeStateView, timeOffView, timeView, timeOnView, time.getHours(), time.getMinutes(), hourColor, minuteColor);
		}
		// Fades the clock in from transparent over 500 ms.
		AlphaAnimation animation2 = new AlphaAnimation(0, 1);
		animation2.setDuration(500);
		clockView.startAnimation(animation2);

		preferencePageView = (ScrollView) this.findViewById(R.id.preference_page);
		folderNameView = (RelativeLayout) this.findViewById(R.id.folder_name);
		folderNameView.setOnClickListener(this);
		folderNameValueView = (TextView) this.findViewById(R.id.folder_name_value);
		folderNameValueView.setText(alerm.getFolderDisplayName());
		ringtoneView = (RelativeLayout) this.findViewById(R.id.ringtone);
		ringtoneView.setOnClickListener(this);
		ringtoneValueView = (TextView) this.findViewById(R.id.ringtone_value);
		ringtoneValueView.setText(alerm.getRingtone().getName());
		vibrateStateView = (RelativeLayout) this.findViewById(R.id.vibrate_state);
		vibrateStateView.setOnClickListener(this);
		vibrateStateValueView = (ImageView) this.findViewById(R.id.vibrate_state_value);
		if (alerm.getVibrateState())
			vibrateStateValueView.setBackgroundResource(R.drawable.set_alerm_state_on);
		else
			vibrateStateValueView.setBackgroundResource(R.drawable.set_alerm_state_off);
		delayView = (RelativeLayout) this.findViewById(R.id.delay);
		delayView.setOnClickListener(this);
		delayValueView = (TextView) this.findViewById(R.id.delay_value);
		// A value of zero gets its own label: no delay, unlimited duration, or mute for volume.
		// Other values show the number followed by minutes or a percent sign. onActivityResult
		// repeats the same mapping, so the two places must stay in step.
		if (alerm.getDelay() == 0)
			delayValueView.setText("无延迟");
		else
			delayValueView.setText(alerm.getDelay() + "分钟");
		durationView = (RelativeLayout) this.findViewById(R.id.duration);
		durationView.setOnClickListener(this);
		durationValueView = (TextView) this.findViewById(R.id.duration_value);
		if (alerm.getDuration() == 0)
			durationValueView.setText("无限");
		else
			durationValueView.setText(alerm.getDuration() + "分钟");
		volumeView = (RelativeLayout) this.findViewById(R.id.volume);
		volumeView.setOnClickListener(this);
		volumeValueView = (TextView) this.findViewById(R.id.volume_value);
		if (alerm.getVolume() == 0)
			volumeValueView.setText("静音");
		else
			volumeValueView.setText(alerm.getVolume() + "%");
		airplaneStateView = (RelativeLayout) this.findViewById(R.id.airplane_state);
		airplaneStateView.setOnClickListener(this);
		airplaneStateValueView = (ImageView) this.findViewById(R.id.airplane_state_value);
		if (alerm.getAirplaneState())
			airplaneStateValueView.setBackgroundResource(R.drawable.set_alerm_state_on);
		else
			airplaneStateValueView.setBackgroundResource(R.drawable.set_alerm_state_off);
		dayViewArray[0] = (TextView) this.findViewById(R.id.day0);
		dayViewArray[1] = (TextView) this.findViewById(R.id.day1);
		dayViewArray[2] = (TextView) this.findViewById(R.id.day2);
		dayViewArray[3] = (TextView) this.findViewById(R.id.day3);
		dayViewArray[4] = (TextView) this.findViewById(R.id.day4);
		dayViewArray[5] = (TextView) this.findViewById(R.id.day5);
		dayViewArray[6] = (TextView) this.findViewById(R.id.day6);
		// Selected days are drawn in black on the day drawable and unselected ones in light gray
		// on a transparent background; the day toggle in onClick uses the same styling.
		for (int i = 0; i < 7; i++)
		{
			if (alerm.getDay(i))
			{
				dayViewArray[i].setTextColor(Color.BLACK);
				dayViewArray[i].setBackgroundResource(R.drawable.set_alerm_day);
			}
			else
			{
				dayViewArray[i].setTextColor(Color.LTGRAY);
				dayViewArray[i].setBackgroundColor(Color.TRANSPARENT);
			}
			dayViewArray[i].setOnClickListener(this);
		}

		maskView = this.findViewById(R.id.mask);
		maskView.setOnClickListener(this);
		helpView = (ImageView) this.findViewById(R.id.help);

		// The help flag defaults to true and is written false before the overlay is shown, so the
		// help appears only on the first opening. The time page is hidden so the mask and help
		// image stand alone until the mask is tapped.
		SharedPreferences sp = this.getSharedPreferences("Getup", Context.MODE_PRIVATE);
		boolean setAlermHelp = sp.getBoolean("set_alerm_help", true);
		if (setAlermHelp)
		{
			Editor editor = sp.edit();
			editor.putBoolean("set_alerm_help", false);
			editor.commit();
			timePageView.setVisibility(View.GONE);
			maskView.setVisibility(View.VISIBLE);
			helpView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap vibrates first, including taps on the mask and the day views.
		GetupUtil.playVibrator(this);

		if (v == okView)
		{
			GetupUtil.saveAlerm(this, alermIndex, alerm);
			this.finish();
		}
		else if (v == nameView)
		{
			// If the working copy equals the stored one, the alarm list opens at once (type 4);
			// otherwise the user is asked about saving first (type 3).
			PAlerm origin = GetupUtil.loadAlerm(this, alermIndex);
			if (alerm.equals(origin))
				dialog(4);
			else
				dialog(3);
		}
		else if (v == editView)
		{
			dialog(1);
		}
		else if (v == removeView)
		{
			dialog(2);
		}

		else if (v == morningTimeView)
		{
			// Tapping the tab that is already selected does nothing. A switch redraws the strip
			// and the clock from alerm, so the clock does not keep the other page's time.
			if (page != 0)
			{
				page = 0;
				morningTimeView.setTextColor(tabBarTextDownColor);
				morningTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				nightTimeView.setTextColor(tabBarTextUpColor);
				nightTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				preferenceView.setTextColor(tabBarTextUpColor);
				preferenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				timePageView.setVisibility(View.VISIBLE);
				preferencePageView.setVisibility(View.GONE);
				String morningTime = alerm.getMorningTime();
				int hourColor = this.getResources().getColor(R.color.clock2);
				int minuteColor = this.getResources().getColor(R.color.clock1);
				if (morningTime.equals(""))
				{
					timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_off));
					timeOffView.setVisibility(View.VISIBLE);
					timeOnView.setVisibility(View.GONE);
					timeView.setText("XX:XX");
					clockView.setClockSetting(page, alerm, timeStateView, timeOffView, timeView, timeOnView, 7, 0, hourColor, minuteColor);
				}
				else
				{
					timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_on));
					timeOffView.setVisibility(View.GONE);
					timeOnView.setVisibility(View.VISIBLE);
					timeView.setText(morningTime);
					java.sql.Time time = GetupUtil.text2time(morningTime);
					clockView.setClockSetting(page, alerm, timeStateView, timeOffView, timeView, timeOnView, time.getHours(), time.getMinutes(), hourColor, minuteColor);
				}
			}
		}
		else if (v == nightTimeView)
		{
			if (page != 1)
			{
				page = 1;
				morningTimeView.setTextColor(tabBarTextUpColor);
				morningTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nightTimeView.setTextColor(tabBarTextDownColor);
				nightTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				preferenceView.setTextColor(tabBarTextUpColor);
				preferenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

				timePageView.setVisibility(View.VISIBLE);
				preferencePageView.setVisibility(View.GONE);
				String nightTime = alerm.getNightTime();
				// The night page uses a different hour colour from the morning page and starts an
				// unset clock at 21:00 instead of 7:00.
				int hourColor = this.getResources().getColor(R.color.clock0);
				int minuteColor = this.getResources().getColor(R.color.clock1);
				if (nightTime.equals(""))
				{
					timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_off));
					timeOffView.setVisibility(View.VISIBLE);
					timeOnView.setVisibility(View.GONE);
					timeView.setText("XX:XX");
					clockView.setClockSetting(page, alerm, timeStateView, timeOffView, timeView, timeOnView, 21, 0, hourColor, minuteColor);
				}
				else
				{
					timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_on));
					timeOffView.setVisibility(View.GONE);
					timeOnView.setVisibility(View.VISIBLE);
					timeView.setText(nightTime);
					java.sql.Time time = GetupUtil.text2time(nightTime);
					clockView.setClockSetting(page, alerm, timeStateView, timeOffView, timeView, timeOnView, time.getHours(), time.getMinutes(), hourColor, minuteColor);
				}
			}
		}
		else if (v == preferenceView)
		{
			if (page != 2)
			{
				page = 2;
				morningTimeView.setTextColor(tabBarTextUpColor);
				morningTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				nightTimeView.setTextColor(tabBarTextUpColor);
				nightTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				preferenceView.setTextColor(tabBarTextDownColor);
				preferenceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

				// The preference page replaces the time page, and the clock and strip keep
				// whatever they last showed.
				timePageView.setVisibility(View.GONE);
				preferencePageView.setVisibility(View.VISIBLE);
			}
		}

		else if (v == timeStateView)
		{
			// The on/off state is read from whether the off icon is visible, not from alerm.
			// Turning off clears the current page's time to an empty string. Turning on takes the
			// hour and minute the clock currently shows, formats them with hourMinute2text and
			// stores the result. With page 2 neither time is touched.
			if (timeOffView.getVisibility() == View.GONE)
			{
				timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_off));
				timeOffView.setVisibility(View.VISIBLE);
				timeOnView.setVisibility(View.GONE);
				timeView.setText("XX:XX");
				if (page == 0)
					alerm.setMorningTime("");
				else if (page == 1)
					alerm.setNightTime("");
			}
			else
			{
				timeStateView.setBackgroundColor(this.getResources().getColor(R.color.set_alerm_time_state_on));
				timeOffView.setVisibility(View.GONE);
				timeOnView.setVisibility(View.VISIBLE);
				String time = GetupUtil.hourMinute2text(clockView.getHour(), clockView.getMinute());
				timeView.setText(time);
				if (page == 0)
					alerm.setMorningTime(time);
				else if (page == 1)
					alerm.setNightTime(time);
			}
		}

		else if (v == folderNameView)
		{
			// Request codes 1 and 2 select the folder and ringtone branches in onActivityResult.
			Intent intent = new Intent(this, PreferenceFolderActivity.class);
			this.startActivityForResult(intent, 1);
		}
		else if (v == ringtoneView)
		{
			Intent intent = new Intent(this, RingtoneActivity.class);
			this.startActivityForResult(intent, 2);
		}
		else if (v == vibrateStateView)
		{
			if (alerm.getVibrateState())
			{
				alerm.setVibrateState(false);
				vibrateStateValueView.setBackgroundResource(R.drawable.set_alerm_state_off);
			}
			else
			{
				alerm.setVibrateState(true);
				vibrateStateValueView.setBackgroundResource(R.drawable.set_alerm_state_on);
			}
		}
		else if (v == delayView)
		{
			// For delay, duration and volume the request code equals the "type" extra (4, 5 and
			// 6). The child screen gets the current value and hands the new one back under
			// "value".
			Intent intent = new Intent(this, PreferenceValueActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 4);
			bundle.putInt("value", alerm.getDelay());
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 4);
		}
		else if (v == durationView)
		{
			Intent intent = new Intent(this, PreferenceValueActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 5);
			bundle.putInt("value", alerm.getDuration());
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 5);
		}
		else if (v == volumeView)
		{
			Intent intent = new Intent(this, PreferenceValueActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 6);
			bundle.putInt("value", alerm.getVolume());
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 6);
		}
		else if (v == airplaneStateView)
		{
			if (alerm.getAirplaneState())
			{
				alerm.setAirplaneState(false);
				airplaneStateValueView.setBackgroundResource(R.drawable.set_alerm_state_off);
			}
			else
			{
				alerm.setAirplaneState(true);
				airplaneStateValueView.setBackgroundResource(R.drawable.set_alerm_state_on);
				// The toast appears only when airplane mode is switched on, not when it is
				// switched off.
				GetupUtil.makeToast(this, "确认[睡眠闹钟]后，自动进入飞行模式");
			}
		}

		else if (v == maskView)
		{
			// Closes the first-run help and brings the time page back.
			timePageView.setVisibility(View.VISIBLE);
			maskView.setVisibility(View.GONE);
			helpView.setVisibility(View.GONE);
		}

		else
		{
			// Any other view reaches this branch, so the loop checks all seven day views and
			// toggles only the one that was tapped; a view that matches none changes nothing.
			for (int i = 0; i < 7; i++)
			{
				if (v == dayViewArray[i])
				{
					if (alerm.getDay(i))
					{
						alerm.setDay(i, false);
						dayViewArray[i].setTextColor(Color.LTGRAY);
						dayViewArray[i].setBackgroundColor(Color.TRANSPARENT);
					}
					else
					{
						alerm.setDay(i, true);
						dayViewArray[i].setTextColor(Color.BLACK);
						dayViewArray[i].setBackgroundResource(R.drawable.set_alerm_day);
					}
				}
			}
		}
	}

	/**
	 * Only RESULT_OK results are applied, so a cancelled child screen leaves alerm and its labels
	 * unchanged. On success, data and its extras must be present, because each branch reads them
	 * directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				alerm.setFolderName(data.getExtras().getString("folder_name"));
				alerm.setFolderDisplayName(data.getExtras().getString("folder_display_name"));
				folderNameValueView.setText(alerm.getFolderDisplayName());
			}
			else if (requestCode == 2)
			{
				// The ringtone comes back as a whole object in the extras and is cast to
				// PRingtone; its name is then shown in the row.
				alerm.setRingtone((PRingtone)data.getExtras().get("ringtone"));
				ringtoneValueView.setText(alerm.getRingtone().getName());
			}
			else if (requestCode == 4)
			{
				alerm.setDelay(data.getExtras().getInt("value"));
				if (alerm.getDelay() == 0)
					delayValueView.setText("无延迟");
				else
					delayValueView.setText(alerm.getDelay() + "分钟");
			}
			else if (requestCode == 5)
			{
				alerm.setDuration(data.getExtras().getInt("value"));
				if (alerm.getDuration() == 0)
					durationValueView.setText("无限");
				else
					durationValueView.setText(alerm.getDuration() + "分钟");
			}
			else if (requestCode == 6)
			{
				alerm.setVolume(data.getExtras().getInt("value"));
				if (alerm.getVolume() == 0)
					volumeValueView.setText("静音");
				else
					volumeValueView.setText(alerm.getVolume() + "%");
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reports resume and pause to the analytics agent; each onResume call has a matching
		// onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back leaves at once when the working copy equals the stored alarm; otherwise the save
	 * question (type 5) decides whether to save before finishing.
	 */
	@Override
	public void onBackPressed()
	{
		PAlerm origin = GetupUtil.loadAlerm(this, alermIndex);
		if (alerm.equals(origin))
			super.onBackPressed();
		else
			dialog(5);
	}

	/**
	 * Builds and shows one dialog by type: 1 rename, 2 delete, 3 save before opening the list, 4
	 * alarm list, 5 save before leaving.
	 */
	private void dialog(int type)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (type == 1)
		{
			builder.setTitle("重命名‘" + alerm.getName() + "’");
			final EditText editText = new EditText(this);
			builder.setView(editText);
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// The name is trimmed, and a blank result is ignored. A valid name updates
					// alerm, its entry in alermNameArray and the title, but it reaches storage
					// only when the alarm is saved.
					String name = editText.getText().toString().trim();
					if (!name.equals(""))
					{
						alerm.setName(name);
						alermNameArray.set(alermIndex, name);
						nameView.setText(name);
					}
				}
			});
			builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
		}
		else if (type == 2)
		{
			builder.setTitle("确定要删除‘" + alerm.getName() + "’吗？");
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// Deleting removes the stored alarm by index and closes the screen without
					// saving the working copy.
					GetupUtil.removeAlerm(SetAlermActivity.this, alermIndex);
					SetAlermActivity.this.finish();
				}
			});
			builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
		}
		else if (type == 3)
		{
			builder.setTitle("保存对‘" + alerm.getName() + "’的更改？");
			builder.setPositiveButton("保存", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// Both choices lead to the list. With "do not save", the edits are dropped,
					// because the instance started from the list loads the alarm from storage
					// again.
					GetupUtil.saveAlerm(SetAlermActivity.this, alermIndex, alerm);
					dialog(4);
				}
			});
			builder.setNegativeButton("不保存", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog(4);
				}
			});
		}
		else if (type == 4)
		{
			builder.setTitle("闹钟列表");
			// Item order matches the stored indices, so the tapped position becomes the new
			// alerm_index. Picking any entry, the current one included, starts a fresh instance
			// with the same name list and finishes this one.
			builder.setItems(alermNameArray.toArray(new CharSequence[alermNameArray.size()]), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(SetAlermActivity.this, SetAlermActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("alerm_name_array", alermNameArray);
					bundle.putInt("alerm_index", which);
					intent.putExtras(bundle);
					SetAlermActivity.this.startActivity(intent);
					SetAlermActivity.this.finish();
				}
			});
		}
		else if (type == 5)
		{
			builder.setTitle("保存对‘" + alerm.getName() + "’的更改？");
			// Reached from back with unsaved changes: one choice saves and closes, the other
			// closes and discards the working copy.
			builder.setPositiveButton("保存", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					GetupUtil.saveAlerm(SetAlermActivity.this, alermIndex, alerm);
					SetAlermActivity.this.finish();
				}
			});
			builder.setNegativeButton("不保存", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					SetAlermActivity.this.finish();
				}
			});
		}

		builder.create().show();
	}
}
