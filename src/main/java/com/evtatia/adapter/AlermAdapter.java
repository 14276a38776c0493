/*
 * Builds the rows of an alarm list from a PAlerm list that the adapter shares with its caller,
 * since the constructor keeps the given reference rather than a copy. Each alarm row shows a name,
 * a morning and a night time with an on/off icon each, and seven day labels. After the stored
 * alarms comes an "add" row, as long as fewer than six alarms exist. Tapping an on/off icon flips
 * that state on the shared PAlerm, calls notifyDataSetChanged so the rows are rebuilt, and saves
 * the alarm through GetupUtil.saveAlerm under its row position.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.evtatia.bean.PAlerm;

import java.util.ArrayList;

public class AlermAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<PAlerm> alermArray = null;
	/**
	 * Loaded once from the app assets in the constructor and applied to both time labels of every
	 * row.
	 */
	private Typeface lane = null; // lane字体
	/**
	 * Despite its name, this value is used as the fixed height of each row in getView.
	 */
	private int width;

	public AlermAdapter(Context context, ArrayList<PAlerm> alermArray, int width) {
		this.context = context;
		this.alermArray = alermArray;
		this.width = width;
		this.lane = Typeface.createFromAsset(context.getAssets(), "fonts/lane.ttf");
	}

	@Override
	public int getCount() {
		// While fewer than six alarms exist, one extra slot is added for the "add" row. From six
		// alarms on, the count stays at six and no add row appears. Worked example: 3 alarms give
		// 4 rows (positions 0 to 2 are alarms, 3 is add); 6 alarms give 6 rows; 8 alarms also give
		// 6, so only the first six are shown.
		return alermArray.size() < 6 ? alermArray.size() + 1 : 6;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PAlerm, so callers must index alermArray
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.alerm_item, null);
		// The layout is inflated without a parent, so the row's size is set here: full width, with
		// the fixed height from the constructor.
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, width));
		// getCount never exceeds six, so positions 0 to 5 cover every row and each row gets its
		// own colour.
		switch (position) {
		case 0:
			view.setBackgroundColor(context.getResources().getColor(R.color.alerm_item0));
			break;
		case 1:
			view.setBackgroundColor(context.getResources().getColor(R.color.alerm_item1));
			break;
		case 2:
			view.setBackgroundColor(context.getResources().getColor(R.color.alerm_item2));
			break;
		case 3:
			view.setBackgroundColor(context.getResources().getColor(R.color.alerm_item3));
			break;
		case 4:
			view.setBackgroundColor(context.getResources().getColor(R.color.alerm_item4));
			break;
		case 5:
			view.setBackgroundColor(context.getResources().getColor(R.color.alerm_item5));
			break;

		default:
			break;
		}

		// Positions below the list size are alarm rows; the single position after them is the add
		// row.
		if (position < alermArray.size()) {
			final PAlerm alerm = alermArray.get(position);

			final TextView name_tv = (TextView) view.findViewById(R.id.name);
			name_tv.setText(alerm.getName());

			final TextView mt_tv = (TextView) view.findViewById(R.id.morning_time);
			String mt = alerm.getMorningTime();
			// An empty string means no time is set, and a placeholder is shown instead.
			if (mt.equals("")) {
				mt_tv.setText("XX:XX");
			} else {
				mt_tv.setText(mt);
			}
			mt_tv.setTypeface(lane);

			ImageView ms = (ImageView) view.findViewById(R.id.morning_state);
			if (alerm.getMorningState()) {
				ms.setBackgroundResource(R.drawable.alerm_state_on);
			} else {
				ms.setBackgroundResource(R.drawable.alerm_state_off);
			}
			// The listener reads the current state when tapped, not the state at bind time, so
			// repeated taps keep toggling correctly; the captured position becomes the slot index
			// passed to saveAlerm.
			ms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alerm.getMorningState()) {
						alerm.setMorningState(false);
						GetupUtil.makeToast(context, "早闹钟已关闭");
					} else {
						alerm.setMorningState(true);
						GetupUtil.makeToast(context, "早闹钟已开启");
					}
					notifyDataSetChanged();
					GetupUtil.saveAlerm(context, position, alerm);
				}
			});

			final TextView nt_tv = (TextView) view.findViewById(R.id.night_time);
			String nt = alerm.getNightTime();
			if (nt.equals("")) {
				nt_tv.setText("XX:XX");
			} else {
				nt_tv.setText(nt);
			}
			nt_tv.setTypeface(lane);

			ImageView ns = (ImageView) view.findViewById(R.id.night_state);
			if (alerm.getNightState()) {
				ns.setBackgroundResource(R.drawable.alerm_state_on);
			} else {
				ns.setBackgroundResource(R.drawable.alerm_state_off);
			}
			ns.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alerm.getNightState()) {
						alerm.setNightState(false);
						GetupUtil.makeToast(context, "晚闹钟已关闭");
					} else {
						alerm.setNightState(true);
						GetupUtil.makeToast(context, "晚闹钟已开启");
					}
					notifyDataSetChanged();
					GetupUtil.saveAlerm(context, position, alerm);
				}
			});

			TextView day0 = (TextView) view.findViewById(R.id.day0);
			TextView day1 = (TextView) view.findViewById(R.id.day1);
			TextView day2 = (TextView) view.findViewById(R.id.day2);
			TextView day3 = (TextView) view.findViewById(R.id.day3);
			TextView day4 = (TextView) view.findViewById(R.id.day4);
			TextView day5 = (TextView) view.findViewById(R.id.day5);
			TextView day6 = (TextView) view.findViewById(R.id.day6);
			TextView[] dayViewArray = new TextView[] { day0, day1, day2, day3, day4, day5, day6 };
			// Day flags 0 to 6 map in order onto labels day0 to day6: set days use the topic
			// colour and unset days are light grey.
			for (int i = 0; i < 7; i++) {
				if (alerm.getDay(i)) {
					dayViewArray[i].setTextColor(context.getResources().getColor(R.color.topic_text));
				} else {
					dayViewArray[i].setTextColor(Color.LTGRAY);
				}
			}
		} else {
			// The add row reuses the alarm layout, hiding the alarm content and showing the add
			// section.
			LinearLayout main = (LinearLayout) view.findViewById(R.id.main);
			main.setVisibility(View.GONE);
			LinearLayout add = (LinearLayout) view.findViewById(R.id.add);
			add.setVisibility(View.VISIBLE);
		}
		return view;
	}

}
