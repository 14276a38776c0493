/*
 * Builds one row per PUser for either the morning or the night statistics. Each row has seven week
 * icons decoded from the user's weekly value, and today's recorded time in the lane font.
 * isMorning picks both the weekly value and the timestamp, and chooses the morning or night icon
 * set. setIsMorning changes it only for rows built afterwards.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.evtatia.bean.PUser;

import java.sql.Timestamp;
import java.util.ArrayList;

public class MyGroupStatAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<PUser> pUserArray = null;
	/**
	 * Chooses between getWeekMorning/getTodayMorning and getWeekNight/getTodayNight, and between
	 * the morning and night icon sets for the first two levels.
	 */
	private boolean isMorning = true;
	private Typeface lane = null;

	public MyGroupStatAdapter(Context context, ArrayList<PUser> pUserArray,
			boolean isMorning) {
		this.context = context;
		this.pUserArray = pUserArray;
		this.isMorning = isMorning;
		this.lane = Typeface.createFromAsset(context.getAssets(),
				"fonts/lane.ttf");
	}

	@Override
	public int getCount() {
		return pUserArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIsMorning(boolean isMorning) {
		this.isMorning = isMorning;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.my_group_stat_item, null);
		PUser pUser = pUserArray.get(position);

		TextView userNameView = (TextView) view.findViewById(R.id.user_name);
		userNameView.setText(pUser.getName());

		// Worked example for a weekly value of 213: the first loop fills slots 0 and 1 (213
		// becomes 113, then 13), the second fills slot 2 (13 becomes 3), the third fills slots 3
		// to 5, and slot 6 is hidden.
		int status = 0;
		if (isMorning) {
			status = pUser.getWeekMorning();
		} else {
			status = pUser.getWeekNight();
		}

		ImageView user_week0 = (ImageView) view.findViewById(R.id.user_week0);
		ImageView user_week1 = (ImageView) view.findViewById(R.id.user_week1);
		ImageView user_week2 = (ImageView) view.findViewById(R.id.user_week2);
		ImageView user_week3 = (ImageView) view.findViewById(R.id.user_week3);
		ImageView user_week4 = (ImageView) view.findViewById(R.id.user_week4);
		ImageView user_week5 = (ImageView) view.findViewById(R.id.user_week5);
		ImageView user_week6 = (ImageView) view.findViewById(R.id.user_week6);
		ImageView[] userWeekArray = new ImageView[] { user_week0, user_week1,
				user_week2, user_week3, user_week4, user_week5, user_week6 };

		// hundreds, tens and ones of the weekly value count days of each status
		int index = 0;
		// The loops must run in this order, hundreds first, because each one uses the remainder
		// left by the one before. The shared index caps the total at seven icons, so any counts
		// beyond seven slots are never drawn.
		while (status >= 100 && index < 7) {
			if (isMorning) {
				userWeekArray[index].setBackgroundResource(R.drawable.my_group_stat_item_status1_morning);
			} else {
				userWeekArray[index].setBackgroundResource(R.drawable.my_group_stat_item_status1_night);
			}

			index++;
			status -= 100;
		}
		while (status >= 10 && index < 7) {
			if (isMorning) {
				userWeekArray[index].setBackgroundResource(R.drawable.my_group_stat_item_status2_morning);
			} else {
				userWeekArray[index].setBackgroundResource(R.drawable.my_group_stat_item_status2_night);
			}
			index++;
			status -= 10;
		}
		// The lowest level uses one icon for both morning and night.
		while (status >= 1 && index < 7) {
			userWeekArray[index].setBackgroundResource(R.drawable.my_group_stat_item_status3);
			index++;
			status -= 1;
		}
		// Leftover slots are made INVISIBLE rather than GONE, so they still take up space and the
		// filled icons keep their positions.
		while (index < 7) {
			userWeekArray[index].setVisibility(View.INVISIBLE);
			index++;
		}

		TextView user_today = (TextView) view.findViewById(R.id.user_today);
		Timestamp today = null;
		if (isMorning) {
			today = pUser.getTodayMorning();
		} else {
			today = pUser.getTodayNight();
		}
		// The time is shown only if the timestamp falls on today, as GetupUtil.isToday judges it;
		// a time from an earlier day shows "XX:XX".
		if (GetupUtil.isToday(today)) {
			user_today.setText(GetupUtil.hourMinute2text(today.getHours(),
					today.getMinutes()));
		} else {
			user_today.setText("XX:XX");
		}
		user_today.setTypeface(lane);

		return view;
	}

}
