/*
 * Supplies one ImageView page per path in the list. Each page's bitmap is loaded by
 * AlarmUtil.loadBitmap from the path's bare file name with ".png" added, and pages are added to
 * and removed from the pager's container when the pager asks.
 */
package com.evtatia.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter 
{
	private Context context=null;
	private ArrayList imagePaths=null;
	
	public ViewPagerAdapter(Context context,ArrayList imagePaths)
	{
		this.context=context;
		this.imagePaths=imagePaths;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		container.removeView((View)object);
	}

	@Override
	public int getCount() 
	{
		return imagePaths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		ImageView imageView=new ImageView(context);
		String imagePath=(String)imagePaths.get(position);
		// "/a/b/pic.jpg" becomes "pic" and then "pic.png"; a path with no '.' makes the end index
		// -1, and substring throws.
		String imageName=imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.lastIndexOf("."));
		imageView.setImageBitmap(AlarmUtil.loadBitmap(context,imageName+".png",0));
		container.addView(imageView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		// instantiateItem returns the page view itself, so the match is a plain identity check.
		return view==object;
	}
}
