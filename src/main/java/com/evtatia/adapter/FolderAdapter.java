/*
 * Builds square folder tiles from a PFolder list, each with the folder's display name and a cover
 * image. Universal Image Loader fetches the cover asynchronously from a URI that
 * GetupUtil.folderPic2Uri builds from the folder name, cover and the isLocal flag. isLocal is read
 * each time a tile is built, so after setIsLocal only tiles built later use the new value until
 * the list is refreshed.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.evtatia.bean.PFolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Passed to folderPic2Uri for every tile to choose how the cover URI is formed.
	 */
	private boolean isLocal = true;

	private ArrayList<PFolder> pFolderArray = null;
	private int width = 0;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public FolderAdapter(Context context, boolean isLocal,
			ArrayList<PFolder> pFolderArray, int width) {
		this.context = context;
		this.isLocal = isLocal;
		this.pFolderArray = pFolderArray;
		this.width = width;
		this.imageLoader = ImageLoader.getInstance();
		// Covers are cached in memory and on disk, so tiles that scroll back into view need not
		// fetch them again.
		this.options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return pFolderArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public boolean getIsLocal() {
		return isLocal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.folder_item, null);

		RelativeLayout pic_rl = (RelativeLayout) view
				.findViewById(R.id.pic_layout);
		LayoutParams rllp = (LayoutParams) pic_rl.getLayoutParams();
		// Setting the tile height to the given width makes the tile square.
		rllp.height = width;
		pic_rl.setLayoutParams(rllp);

		ImageView pic = (ImageView) view.findViewById(R.id.pic);
		// The picture takes six sevenths of the tile side, using integer division: a width of 350
		// gives 300, and 100 gives 85.
		int picLength = width * 6 / 7;
		rllp = (LayoutParams) pic.getLayoutParams();
		rllp.width = picLength;
		rllp.height = picLength;
		pic.setLayoutParams(rllp);

		PFolder pFolder = pFolderArray.get(position);
		TextView folder_name_tv = (TextView) view
				.findViewById(R.id.folder_name);
		folder_name_tv.setText(pFolder.getDisplayName());

		// The loading drawable is set first, so it shows until the loader replaces it with the
		// cover.
		pic.setImageResource(R.drawable.pic_loading);
		imageLoader.displayImage(
				GetupUtil.folderPic2Uri(pFolder.getName(), pFolder.getCover(),
						isLocal, true), pic, options);

		return view;
	}

}
