/*
 * Lets the user pick a sound from two tabs and returns the chosen PRingtone to the caller as a
 * serializable "ringtone" extra. One tab lists what RingtoneManager reports and the other lists
 * audio files from external storage. Both tabs share one ArrayAdapter over ringtoneNameArray,
 * which setRingtoneSystem or setRingtoneMusic refills from the cached systemArray or musicArray.
 * Tapping a row stores its index in position and previews the sound, and isSystem tells which
 * array that index belongs to. The ok button returns RESULT_OK only if a row was tapped since the
 * last tab switch, and RESULT_CANCELED otherwise.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtatia.bean.PRingtone;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class RingtoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout backgroundView = null;
	private ImageButton okView = null;
	
	private Button systemView = null;
	private Button musicView = null;
	private ListView ringtoneListView = null;
	
	private int tabBarTextUpColor = 0;
	private int tabBarTextDownColor = 0;
	private ArrayAdapter<String> arrayAdapter = null;
	/**
	 * The adapter reads this list, so it is cleared and refilled in place rather than replaced,
	 * and the adapter keeps seeing the same object.
	 */
	private ArrayList<String> ringtoneNameArray  = new ArrayList<String>();
	
	private ArrayList<PRingtone> systemArray = new ArrayList<PRingtone>();
	private ArrayList<PRingtone> musicArray = new ArrayList<PRingtone>();
	
	private boolean isSystem = true;
	/**
	 * Index of the tapped row in the current tab's array, or -1 for no choice; it is reset on each
	 * tab switch so an index from one list is never used against the other.
	 */
	private int position = -1;
	
    @Override
    protected void onCreate(final Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.ringtone);
		
		Resources res = getResources();
		tabBarTextUpColor = res.getColor(R.color.tab_bar_text_up);
		tabBarTextDownColor = res.getColor(R.color.tab_bar_text_down);
		
		backgroundView = (RelativeLayout)findViewById(R.id.background);
		backgroundView.setOnClickListener(this);
		
		okView = (ImageButton)findViewById(R.id.ok);
		okView.setOnClickListener(this);
		
		LinearLayout tabBarView = (LinearLayout)findViewById(R.id.tab_bar);
		// Slides the tab bar from 48dp above its resting place down into position over 500 ms.
		Animation translate = new TranslateAnimation(0, 0, -GetupUtil.dp2px(this, 48), 0);
		translate.setDuration(500);
		tabBarView.startAnimation(translate);
		
		systemView = (Button)findViewById(R.id.system);
		systemView.setOnClickListener(this);
		// The active tab is drawn at 20sp and the inactive one at 18sp.
		systemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		systemView.setTextColor(tabBarTextDownColor);
		
		musicView = (Button)findViewById(R.id.music);
		musicView.setOnClickListener(this);
		musicView.setTextColor(tabBarTextUpColor);
		
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.ringtone_item, ringtoneNameArray);
		ringtoneListView = (ListView)findViewById(R.id.ringtone_list);
		ringtoneListView.setAdapter(arrayAdapter);
		ringtoneListView.setOnItemClickListener(this);
		ringtoneListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The system tab is shown first, matching the initial value of isSystem.
		setRingtoneSystem();
    }

	@Override
	public void onClick(View v) {
		// Every click, even on the background, vibrates and stops any preview that is playing.
		GetupUtil.playVibrator(this);
		GetupUtil.StopAlarmRing();
		if (v == okView) {
			// No row tapped since the screen opened or since the last tab switch counts as a
			// cancel.
			if (position == -1) {
				setResult(RESULT_CANCELED);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (isSystem) {
					bundle.putSerializable("ringtone", systemArray.get(position));
				} else {
					bundle.putSerializable("ringtone", musicArray.get(position));
				}
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
			finish();
		} else if (v == systemView) {
			// Tapping the tab that is already active does nothing, so the list and the selection
			// stay as they are.
			if (isSystem == false) {
				isSystem = true;
				// Clears the check on the old row before the list is refilled, while position
				// still holds the old index.
				ringtoneListView.setItemChecked(position, false);
				setRingtoneSystem();
				systemView.setTextColor(tabBarTextDownColor);
				systemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				musicView.setTextColor(tabBarTextUpColor);
				musicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				position = -1;
			}
		} else if (v == musicView) {
			if (isSystem == true) {
				isSystem = false;
				ringtoneListView.setItemChecked(position, false);
				setRingtoneMusic();
				systemView.setTextColor(tabBarTextUpColor);
				systemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				musicView.setTextColor(tabBarTextDownColor);
				musicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				position = -1;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The previous preview is stopped first so that only one sound plays at a time.
		GetupUtil.StopAlarmRing();
		if (parent == ringtoneListView) {
			position = pos;
			if (isSystem) {
				// The row index maps straight into the active array, because the names list is
				// built in the same order as that array.
				GetupUtil.playAlarmRing(this, systemArray.get(position).getUri(), 50);
			} else {
				GetupUtil.playAlarmRing(this, musicArray.get(position).getUri(), 50);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a preview that is still playing when the screen goes away.
		GetupUtil.StopAlarmRing();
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
	
	private void setRingtoneSystem() {
		// The system list is queried only while it is empty, so later switches back to this tab
		// just rebuild the names.
		if (systemArray.isEmpty()) {
			RingtoneManager ringtoneManager = new RingtoneManager(this);
			ringtoneManager.setType(RingtoneManager.TYPE_ALL);
			Cursor cursor = ringtoneManager.getCursor();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Appends the row id to the base URI from the URI column; for example, a base
					// B and an id of 12 give "B/12".
					String path = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getLong(RingtoneManager.ID_COLUMN_INDEX); 
					String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
					systemArray.add(new PRingtone(name, path));
				}
			}
			// Sorting uses PRingtone's natural ordering, so both lists appear in that order.
			Collections.sort(systemArray);
		}
		ringtoneNameArray.clear();
		for (PRingtone ringtone : systemArray) {
			ringtoneNameArray.add(ringtone.getName());
		}
		arrayAdapter.notifyDataSetChanged();
	}
	
	private void setRingtoneMusic() {
		if (musicArray.isEmpty()) {
			// Only the file path column is read, because the path serves both as the stored
			// location and as the source of the display name.
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					String name = cursor.getString(0);
					// Turns the path into a display name: "/sdcard/Music/song.mp3" becomes "song",
					// "a.b.mp3" keeps "a.b", and a name with no dot is kept whole.
					if (name.contains("/")) {
						name = name.substring(name.lastIndexOf("/") + 1);
					}
					if (name.contains(".")) {
						name = name.substring(0, name.lastIndexOf("."));
					}
					musicArray.add(new PRingtone(name, path));
				}
				
				// The cursor is closed and the list sorted only when the query returned a cursor;
				// otherwise musicArray stays empty and is queried again on the next switch.
				cursor.close();
				Collections.sort(musicArray);
			}
		}
		ringtoneNameArray.clear();
		for (PRingtone ringtone : musicArray) {
			ringtoneNameArray.add(ringtone.getName());
		}
		arrayAdapter.notifyDataSetChanged();
	}
}
