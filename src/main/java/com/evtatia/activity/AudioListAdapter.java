/*
 * A single-choice list of ringtones tied to the Getup preferences. A row is checked when its uri
 * equals the saved ringtone_uri_state. A tap saves that uri and title, shows the title in
 * nameView, plays the ring at the saved volume, and redraws the list so the check moves.
 */
package com.evtatia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 铃声列表：勾选当前铃声；点一项就保存它、更新名称并试听。
 */
public class AudioListAdapter extends ArrayAdapter<AudioItem> {
	private SharedPreferences prefs;
	private TextView nameView;

	public AudioListAdapter(Context context, ArrayList<AudioItem> items, TextView nameView) {
		super(context, android.R.layout.simple_list_item_single_choice, items);
		prefs = context.getSharedPreferences("Getup", Context.MODE_PRIVATE);
		this.nameView = nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The simple_list_item_single_choice row is a CheckedTextView, which this cast relies on.
		CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
		final AudioItem item = getItem(position);
		view.setChecked(item.uri.toString().equals(prefs.getString("ringtone_uri_state", "")));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes at once, so the redraw below already reads the new uri.
				prefs.edit().putString("ringtone_uri_state", item.uri.toString())
						.putString("ringtone_name_state", item.title).commit();
				nameView.setText(item.title);
				GetupUtil.playAlarmRing(getContext(), item.uri.toString(), prefs.getInt("volume_state", 50));
				// Redrawing runs getView again, which checks each row against the saved uri.
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
