/*
 * Builds one row per PGroup, showing the user count, name, morning and night times, score and age
 * in days, all using the lane font. The row background marks whether the group still has room,
 * based on its user count. Times come from java.sql.Time and are formatted by
 * GetupUtil.hourMinute2text; a null time shows a placeholder.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.evtatia.bean.PGroup;

import java.sql.Time;
import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<PGroup> pGroupArray = null;
	/**
	 * Loaded once from assets in the constructor and applied to the time, score and age labels.
	 */
	private Typeface lane = null; // lane字体

	public GroupAdapter(Context context, ArrayList<PGroup> pGroupArray) {
		this.context = context;
		this.pGroupArray = pGroupArray;
		this.lane = Typeface.createFromAsset(context.getAssets(), "fonts/lane.ttf");
	}

	@Override
	public int getCount() {
		return pGroupArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.group_item, null);

		PGroup pGroup = pGroupArray.get(position);
		// Fewer than seven users uses the "available" background, and seven or more uses "full": 6
		// users gives available, 7 gives full.
		if (pGroup.getUserCount() < 7) {
			view.setBackgroundResource(R.drawable.group_item_available);
		} else {
			view.setBackgroundResource(R.drawable.group_item_full);
		}

		TextView user_count_tv = (TextView) view.findViewById(R.id.user_count);
		user_count_tv.setText("人数 " + pGroup.getUserCount());

		TextView name_tv = (TextView) view.findViewById(R.id.name);
		name_tv.setText(pGroup.getName());

		TextView morning_time_tv = (TextView) view.findViewById(R.id.morning_time);
		Time morningTime = pGroup.getMorningTime();
		// A group without a morning time shows "XX:XX"; otherwise only the hour and minute are
		// shown.
		if (morningTime == null) {
			morning_time_tv.setText("XX:XX");
		} else {
			morning_time_tv.setText(GetupUtil.hourMinute2text(morningTime.getHours(), morningTime.getMinutes()));
		}
		morning_time_tv.setTypeface(lane);

		TextView night_time_tv = (TextView) view.findViewById(R.id.night_time);
		Time nightTime = pGroup.getNightTime();
		if (nightTime == null) {
			night_time_tv.setText("XX:XX");
		} else {
			night_time_tv.setText(GetupUtil.hourMinute2text(nightTime.getHours(), nightTime.getMinutes()));
		}
		night_time_tv.setTypeface(lane);

		TextView score_tv = (TextView) view.findViewById(R.id.score);
		// The score is shown with a degree-Celsius suffix.
		score_tv.setText(pGroup.getScore() + " °C");
		score_tv.setTypeface(lane);

		TextView age_tv = (TextView) view.findViewById(R.id.age);
		// Age is the whole number of days since the group was created, measured by the device
		// clock; integer division drops partial days, so 36 hours gives "1 d" and 23 hours gives
		// "0 d".
		long age = (System.currentTimeMillis() - pGroup.getCreateTime().getTime()) / 1000 / 3600 / 24;
		age_tv.setText(age + " d");
		age_tv.setTypeface(lane);

		return view;
	}

}
