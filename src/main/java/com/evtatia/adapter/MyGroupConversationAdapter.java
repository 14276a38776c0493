/*
 * Builds one row per PConversation, showing who created the message, when it was created and its
 * text. A single date formatter is created in the constructor and reused for every row.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtatia.activity.R;
import com.evtatia.bean.PConversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyGroupConversationAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<PConversation> pConversationArray = null;
	private SimpleDateFormat sdf = null;

	public MyGroupConversationAdapter(Context context,
			ArrayList<PConversation> pConversationArray) {
		this.context = context;
		this.pConversationArray = pConversationArray;
		// The pattern shows the month, day, hour and minute but no year, using the device's
		// default locale.
		this.sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
	}

	@Override
	public int getCount() {
		return pConversationArray.size();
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

		View rootView = LayoutInflater.from(context).inflate(
				R.layout.my_group_conversation_item, null);

		PConversation pConversation = pConversationArray.get(position);

		TextView conversationCreatorNameView = (TextView) rootView
				.findViewById(R.id.conversation_creator_name);
		conversationCreatorNameView.setText(pConversation.getCreatorName());

		TextView conversationCreateTimeView = (TextView) rootView
				.findViewById(R.id.conversation_create_time);
		// The create time goes straight into the shared formatter, so every row uses the same
		// pattern.
		conversationCreateTimeView.setText(sdf.format(pConversation
				.getCreateTime()));

		TextView conversationContentView = (TextView) rootView
				.findViewById(R.id.conversation_content);
		conversationContentView.setText(pConversation.getContent());

		return rootView;
	}

}
