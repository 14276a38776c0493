/*
 * Lists four help topics and opens a separate screen for each; the back button just finishes.
 * Clicks are dispatched by comparing the clicked view with the stored fields, and the analytics
 * agent is told of each resume and pause.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity implements OnClickListener {
	private ImageButton backView = null;
	private RelativeLayout groupView = null;
	private RelativeLayout picView = null;
	private RelativeLayout dataView = null;
	private RelativeLayout errorView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        backView = (ImageButton)findViewById(R.id.back);
        backView.setOnClickListener(this);
        groupView = (RelativeLayout)findViewById(R.id.group);
        groupView.setOnClickListener(this);
        picView = (RelativeLayout)findViewById(R.id.pic);
        picView.setOnClickListener(this);
        dataView = (RelativeLayout)findViewById(R.id.data);
        dataView.setOnClickListener(this);
        errorView = (RelativeLayout)findViewById(R.id.error);
        errorView.setOnClickListener(this);
    }

	/**
	 * Every click vibrates first; topic screens open on top of this one without finishing it, so
	 * back returns here.
	 */
	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		
		if(v == backView) {
			finish();
		} else if(v == groupView) {
			Intent intent = new Intent(this, HelpGroupActivity.class);
			startActivity(intent);
		} else if(v == picView) {
			Intent intent = new Intent(this, HelpPicActivity.class);
			startActivity(intent);
		} else if(v == dataView) {
			Intent intent = new Intent(this, HelpDataActivity.class);
			startActivity(intent);
		} else if(v == errorView) {
			Intent intent = new Intent(this, HelpErrorActivity.class);
			startActivity(intent);
		}
	}
	
    /**
     * Paired with the call in onPause so the analytics agent sees each visit's start and end.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
