/*
 * Queues each URL from the "update_array" extra with the system DownloadManager, saving each under
 * GetupUtil.HOME_DIRECTORY with the URL's last path segment as its file name. It then clears the
 * list and finishes at once, without showing any content.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

//下载更新文件的Activity
public class UpdateActivity extends Activity 
{
	private ArrayList updateUrls=null;//保存要下载地址
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);//友盟错误分析
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        //获取下载地址
        Bundle extras =getIntent().getExtras();
        updateUrls=extras.getStringArrayList("update_array");
        //获取下载管理服务
        DownloadManager downloadManager=(DownloadManager)getSystemService(DOWNLOAD_SERVICE);
    	//加入下载队列
        for(int i=0;i<updateUrls.size();i++)
        {
        	// For ".../img/p3.jpg" the file is "p3.jpg"; a URL with no '/' gives lastIndexOf -1,
        	// so the whole string becomes the name.
        	String url=(String)updateUrls.get(i);
        	Uri uri=Uri.parse(url);
        	DownloadManager.Request request=new DownloadManager.Request(uri);
        	//允许在移动网络和WIFI下下载
        	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        	//设置下载时通知服务栏出现下载进度
        	request.setShowRunningNotification(true);
        	//在系统下载列表中显示
        	request.setVisibleInDownloadsUi(true); 
        	//设置下载路径和文件名
        	request.setDestinationUri(Uri.fromFile(new File(GetupUtil.HOME_DIRECTORY, url.substring(url.lastIndexOf("/")+1))));
        	//设置通知标题
        	request.setTitle("早睡早起更新 第"+(i+1)+"张");
        	//加入下载队列
        	try
        	{
        		// An exception from one request is caught, so the remaining URLs are still queued;
        		// the titles count from 1.
        		downloadManager.enqueue(request);
        	}
        	catch(Exception e)
        	{
        	}
        }
        //关闭界面
        this.updateUrls.clear();
        this.finish();
	}

	@Override
	public void onPause()
	{
		 super.onPause();
		 MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		 super.onResume();
		 MobclickAgent.onResume(this);
	}
}
