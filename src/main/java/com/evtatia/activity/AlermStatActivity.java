/*
 * Lists the saved alarms in a grid and lets the user open or create one. Alarms are loaded through
 * GetupUtil into alermArray, the same list the adapter reads, so refilling it and notifying the
 * adapter redraws the grid. Tapping a loaded alarm opens SetAlermActivity with every alarm name
 * and the tapped index. Tapping past the end asks for a name, saves a new alarm, then opens the
 * same editor. Both paths use request code 1, and that result reloads the list.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.evtatia.adapter.AlermAdapter;
import com.evtatia.bean.PAlerm;
import com.evtatia.view.MySlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AlermStatActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private MySlidingMenu menu = null;
	private ImageButton slidingMenuView = null;
	private GridView itemGridView = null;
	/**
	 * Shared with alermAdapter, so it must be refilled in place rather than replaced for
	 * notifyDataSetChanged to show the new data.
	 */
	private ArrayList<PAlerm> alermArray = new ArrayList<PAlerm>();
	private AlermAdapter alermAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alerm_stat);
		
		menu = new MySlidingMenu(this, this);
		
		slidingMenuView = (ImageButton)this.findViewById(R.id.sliding_menu);
		slidingMenuView.setOnClickListener(this);
		
		GetupUtil.loadAlermArray(this, alermArray);
		// Each cell is half of the screen width minus a 15dp margin: on a 1080 px screen where
		// 15dp is 45 px, (1080 - 45) / 2 gives 517, with integer division dropping the half pixel.
		int width = (this.getWindowManager().getDefaultDisplay().getWidth()-GetupUtil.dp2px(this, 15))/2;
		alermAdapter = new AlermAdapter(this, alermArray, width);
		itemGridView = (GridView)this.findViewById(R.id.item_grid);
		itemGridView.setAdapter(alermAdapter);
		itemGridView.setOnItemClickListener(this);
		
		AnimationSet animationSet = new AnimationSet(true);
		// The grid starts one full screen height above its place and slides down while fading in
		// over 500 ms.
		animationSet.addAnimation(new TranslateAnimation(0, 0, -this.getWindowManager().getDefaultDisplay().getHeight(), 0));
		animationSet.addAnimation(new AlphaAnimation(0, 1));
		animationSet.setDuration(500);
		itemGridView.startAnimation(animationSet);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the editor launched with request code 1 triggers a reload, and it does so whatever
		// result code comes back.
		if (requestCode == 1) {
			GetupUtil.loadAlermArray(this, alermArray);
			alermAdapter.notifyDataSetChanged();
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(new TranslateAnimation(0, 0, -this.getWindowManager().getDefaultDisplay().getHeight(), 0));
			animationSet.addAnimation(new AlphaAnimation(0, 1));
			animationSet.setDuration(500);
			itemGridView.startAnimation(animationSet);
		}
	}
	
	@Override
	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		
		if (v == slidingMenuView) {
			menu.toggle();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == itemGridView) {
			// Positions past the last loaded alarm do not index alermArray and instead start the
			// naming dialog that creates an alarm.
			if (position < alermArray.size()) {
				Intent intent = new Intent(this, SetAlermActivity.class);
				Bundle bundle = new Bundle();
				// The editor receives every alarm's name, not just the tapped one, along with the
				// tapped index.
				ArrayList<String> alermNameArray = new ArrayList<String>();
				for (PAlerm alerm : alermArray) {
					alermNameArray.add(alerm.getName());
				}
				bundle.putStringArrayList("alerm_name_array", alermNameArray);
				bundle.putInt("alerm_index", position);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, 1);
			}
			else {
				dialog(position);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {
			super.onBackPressed();
		}
		else {
			menu.showMenu();
		}
	}
	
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
	
	/**
	 * Appends the alarm to the in-memory list and also stores it under alermIndex, so the grid and
	 * the saved data both include it before the editor opens.
	 */
	private void createAlerm(int alermIndex, String alermName) {
		PAlerm alerm = new PAlerm(alermName);
		alermArray.add(alerm);
		GetupUtil.saveAlerm(this, alermIndex, alerm);
	}
	
	private void dialog(final int alermIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入闹钟名字");
		final EditText editText = new EditText(this);
		// Suggests a default name ending in the 1-based position, so tapping position 2 proposes a
		// name ending in 3.
		editText.setText("闹铃计划" + (alermIndex + 1));
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String alermName = editText.getText().toString().trim();
				// A blank or whitespace-only entry falls back to the same default name instead of
				// saving an empty one.
				if (alermName.equals("")) {
					alermName = "闹铃计划" + (alermIndex + 1);
				}
				
				// The alarm is created before the name list is built, so the list passed to the
				// editor already includes the new name.
				createAlerm(alermIndex, alermName);
				Intent intent = new Intent(AlermStatActivity.this, SetAlermActivity.class);
				Bundle bundle = new Bundle();
				ArrayList<String> alermNameArray = new ArrayList<String>();
				for (PAlerm alerm : alermArray) {
					alermNameArray.add(alerm.getName());
				}
				bundle.putStringArrayList("alerm_name_array", alermNameArray);
				bundle.putInt("alerm_index", alermIndex);
				intent.putExtras(bundle);
				AlermStatActivity.this.startActivityForResult(intent, 1);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
