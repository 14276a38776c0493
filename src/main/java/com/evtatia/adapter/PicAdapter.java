/*
 * Supplies one image cell per picture name for a list or grid. Each getView call builds a new
 * ImageView, shows a loading placeholder, then hands the URI from GetupUtil.folderPic2Uri to the
 * shared ImageLoader, which fills the view in asynchronously with memory and disk caching.
 */
package com.evtatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PicAdapter extends BaseAdapter {
	private Context context=null;
	private boolean isLocal=true;//本地还是远程的
	private String folderName;
	private ArrayList<String> picNameArray=null;
	/**
	 * Pixel height given to every cell, while the width fills the parent; the inline comment on
	 * the layout line aims for equal sides, so pass the column width here.
	 */
	private int width;
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options=null;
	
	public PicAdapter(Context context, boolean isLocal, String folderName, ArrayList<String> picNameArray, int width) {
		this.context=context;
		this.isLocal=isLocal;
		this.folderName=folderName;
		this.picNameArray=picNameArray;
		this.width=width;
		
		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return picNameArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the picture name, so a caller needing the name must
		// read it from its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean getIsLocal(){
		return isLocal;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView=new ImageView(context);
		imgView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, width));//设置宽高相同
		imgView.setImageResource(R.drawable.pic_loading);
		imageLoader.displayImage(GetupUtil.folderPic2Uri(folderName, picNameArray.get(position), isLocal, true), imgView, options);
		return imgView;
	}

}
