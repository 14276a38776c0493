/*
 * Backs a ViewPager that shows one full picture per page. instantiateItem creates an ImageView
 * with a placeholder, attaches it to the container and starts an ImageLoader request. That
 * request's listener shows the progress dialog on start, dismisses it on completion, failure or
 * cancellation, and shows a toast on failure. The ImageView itself is the page key, which is why
 * isViewFromObject compares by identity and destroyItem removes the key as a view.
 */
package com.evtatia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtatia.activity.GetupUtil;
import com.evtatia.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

	private Context context=null;
	private boolean isLocal=true;
	private String folderName=null;
	private ArrayList<String> picNameArray=null;
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options=null; 
	/**
	 * One dialog for the whole adapter, so any page's load start shows it and any page's load end
	 * hides it.
	 */
	private ProgressDialog pd=null;

	public ViewPagerAdapter(Context c, boolean isLocal, String folderName, ArrayList<String> picNameArray) {
		this.context=c;
		this.isLocal=isLocal;
		this.folderName=folderName;
		this.picNameArray=picNameArray;

		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

		pd=new ProgressDialog(c);
		pd.setMessage("  载入中...  ");
	}

	//返回要滑动的view个数  
	@Override
	public int getCount() {
		return picNameArray.size();  
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;  
	}

	public boolean getIsLocal(){
		return isLocal;
	}
	
	//实例化view  
	@Override
	public View instantiateItem(ViewGroup container, int position){
		ImageView img=new ImageView(context);
		img.setImageResource(R.drawable.pic_loading);
		
		// The last argument is false here, unlike the true that PicAdapter passes for the same
		// folder and name.
		imageLoader.displayImage(GetupUtil.folderPic2Uri(folderName, picNameArray.get(position), isLocal, false), img, options, new ImageLoadingListener(){
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pd.show();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pd.dismiss();		
				GetupUtil.makeToast(context, "载入失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pd.dismiss();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				pd.dismiss();
			}
			
		});
		// The page must be attached to the container before it is returned, since the pager
		// expects instantiateItem to add it.
		container.addView(img);  
		return img;
	}

	//销毁view  
	@Override  
	public void destroyItem(ViewGroup container, int position, Object object) {  
		container.removeView((View) object);
	}  

}
