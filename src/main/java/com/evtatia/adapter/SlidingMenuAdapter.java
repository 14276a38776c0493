/*
 * Renders menu rows from (icon resource id, label) pairs: each getView inflates sliding_menu_item
 * afresh, sets the pair's first value as the icon background and its second as the text.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatia.activity.R;

public class SlidingMenuAdapter extends ArrayAdapter<Pair<Integer, String>>{
	private Context context=null;
	
	public SlidingMenuAdapter(Context context) {
		// Resource id 0 because getView inflates its own layout; rows come from items added later
		// through ArrayAdapter.
		super(context, 0);
		this.context=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=LayoutInflater.from(context).inflate(R.layout.sliding_menu_item, null);
		Pair<Integer, String> pair=getItem(position);
		
		ImageView img=(ImageView)v.findViewById(R.id.icon);
		img.setBackgroundResource(pair.first);
		TextView tv=(TextView)v.findViewById(R.id.text);
		tv.setText(pair.second);
		
		return v;
	}

}
