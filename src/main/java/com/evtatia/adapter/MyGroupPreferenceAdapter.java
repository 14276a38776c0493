/*
 * Builds one row per PUser, showing an avatar, the user's name and score. Universal Image Loader
 * fetches each avatar asynchronously from a URI that GetupUtil.userId2Uri builds from the user id.
 * The score is drawn in the lane font, which is loaded once in the constructor.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyGroupPreferenceAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<PUser> pUserArray = null;
	private Typeface lane = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public MyGroupPreferenceAdapter(Context context, ArrayList<PUser> pUserArray) {
		this.context = context;
		this.pUserArray = pUserArray;
		this.lane = Typeface.createFromAsset(context.getAssets(),
				"fonts/lane.ttf");
		this.imageLoader = ImageLoader.getInstance();
		// IN_SAMPLE_POWER_OF_2 decodes avatars at a reduced size by power-of-two sampling, which
		// lowers memory use. Caching in memory and on disk avoids fetching an avatar again.
		this.options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.cacheInMemory(true).cacheOnDisc(true).build();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.my_group_preference_item, null);

		PUser pUser = pUserArray.get(position);

		ImageView user_avatar = (ImageView) view
				.findViewById(R.id.user_avatar);
		// The URI depends only on the user id, so each user's avatar shares one cache entry
		// wherever it appears.
		imageLoader.displayImage(GetupUtil.userId2Uri(pUser.getId()),
				user_avatar, options);

		TextView user_name = (TextView) view.findViewById(R.id.user_name);
		user_name.setText(pUser.getName());

		TextView user_score = (TextView) view.findViewById(R.id.user_score);
		// The score is converted to a String first, because TextView.setText(int) would treat an
		// int as a string resource id.
		user_score.setText(String.valueOf(pUser.getScore()));
		user_score.setTypeface(lane);

		return view;
	}

}
