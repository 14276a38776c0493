/*
 * Menu screen reached from the sliding menu that leads to help, feedback, about and a store rating
 * page. Each row click vibrates and opens its target. Feedback goes through the analytics
 * library's own feedback screen, and rating sends a view intent for this app's store page.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.evtatia.view.MySlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class HelpFeedbackActivity extends Activity implements OnClickListener {
	private MySlidingMenu menu = null;
	private ImageButton slidingMenuView = null;
	private RelativeLayout helpView = null;
	private RelativeLayout feedbackView = null;
	private RelativeLayout aboutView = null;
	private RelativeLayout scoreView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_feedback);
        
        // The sliding menu is attached here; the menu button toggles it and back first reveals it.
        menu = new MySlidingMenu(this, this);
        
        slidingMenuView = (ImageButton)findViewById(R.id.sliding_menu);
        slidingMenuView.setOnClickListener(this);
        helpView = (RelativeLayout)findViewById(R.id.help);
        helpView.setOnClickListener(this);
        feedbackView = (RelativeLayout)findViewById(R.id.feedback);
        feedbackView.setOnClickListener(this);
        aboutView = (RelativeLayout)findViewById(R.id.about);
        aboutView.setOnClickListener(this);
        scoreView = (RelativeLayout)findViewById(R.id.score);
        scoreView.setOnClickListener(this);
    }

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		
		if(v == slidingMenuView) {
			menu.toggle();
		} else if(v == helpView) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		} else if(v == feedbackView) {
        	FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
		} else if(v == aboutView) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if(v == scoreView) {
			// The market URI is built from this package's name; if no installed app can handle it,
			// startActivity throws and a toast is shown instead of the screen crashing.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				GetupUtil.makeToast(this, "没有可以打开应用市场的应用");
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back while the menu is hidden only shows it; a second press, with the menu showing,
		// leaves the screen.
		if(menu.isMenuShowing()) {
			super.onBackPressed();
		} else {
			menu.showMenu();
		}
	}
	
    /**
     * Resume and pause both report to the analytics agent so it can track each visit.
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
