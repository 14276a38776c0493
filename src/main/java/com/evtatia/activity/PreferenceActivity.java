/*
 * A settings screen with five tabs (general, ringtone, volume, vibrate, airplane), each of which
 * shows one panel and hides the other four. onCreate finds the views, makes this activity the one
 * listener for clicks and for the volume seek bar, and restores each control from the "Getup"
 * shared preferences. onClick tells the clicked view apart by comparing it with the stored fields,
 * then updates the interface and commits the choice back to the same preferences. The alarm
 * ringtone and music file lists are built the first time they are needed and kept in fields, so
 * later tab switches reuse them. Switching tabs, clicking the header and pausing the screen each
 * stop any sound that is still playing through AlarmUtil.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The class is its own listener for every registered view and for the seek bar, so any new
 * clickable view also needs a branch in onClick.
 */
public class PreferenceActivity extends Activity implements
		OnClickListener, OnSeekBarChangeListener {

	private ImageView headerImage = null;
	private TextView updateModeLabel = null;
	private TextView ringtoneNameText = null;
	private TextView volumeLabel = null;
	private TextView vibrateText = null;
	private TextView airplaneText = null;
	private ImageButton generalTab = null;
	private ImageButton ringtoneTab = null;
	private ImageButton volumeTab = null;
	private ImageButton vibrateTab = null;
	private ImageButton airplaneTab = null;
	private RelativeLayout generalPanel = null;
	private RelativeLayout ringtonePanel = null;
	private RelativeLayout volumePanel = null;
	private RelativeLayout vibratePanel = null;
	private RelativeLayout airplanePanel = null;
	private RelativeLayout manualOption = null;
	private RelativeLayout autoOption = null;
	private RelativeLayout wifiOption = null;
	private ImageView manualCheck = null;
	private ImageView autoCheck = null;
	private ImageView wifiCheck = null;
	private ListView ringtoneList = null;
	private ImageButton systemRingtoneTab = null;
	private ImageButton musicFileTab = null;
	private TextView volumeSeekText = null;
	private SeekBar volumeSeekBar = null;
	private Switch vibrateSwitch = null;
	private Switch airplaneSwitch = null;
	/**
	 * An empty list counts as not yet loaded, so a query that found nothing is run again on the
	 * next click.
	 */
	private ArrayList ringtones = new ArrayList();
	private ArrayList musicFiles = new ArrayList();
	/**
	 * prefsEditor is created once in onCreate and reused for every write. Each write is followed
	 * by commit, so the value is stored before the handler returns.
	 */
	private SharedPreferences prefs = null;
	private Editor prefsEditor = null;
	
	/**
	 * Fills the ringtone cache with alarm-type ringtones on the first call and sorts them in
	 * AudioItem's natural order. On every call it then puts a new adapter on the shared ListView,
	 * which switches the list back to system ringtones. The adapter is also given
	 * ringtoneNameText.
	 */
	private void loadRingtones() {

		if (ringtones.isEmpty()) {
			RingtoneManager ringtoneMgr = new RingtoneManager(this);
			ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
			Cursor cursor = ringtoneMgr.getCursor();
			if (cursor != null) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					// The same cursor index i gives both the URI and the Ringtone that supplies
					// the title.
					Uri uri = ringtoneMgr.getRingtoneUri(i);
					Ringtone ringtone = ringtoneMgr.getRingtone(i);
					String title = ringtone.getTitle(this);
					ringtones.add(new AudioItem(title, uri));
				}
				// Only closed by hand on older platform versions
				if (Build.VERSION.SDK_INT < 14)
					cursor.close();

				Collections.sort(ringtones);
			}
		}
		ringtoneList.setAdapter(new AudioListAdapter(this, ringtones,
				ringtoneNameText));
	}

	/**
	 * Each tab branch sets all five tab backgrounds and all five panel visibilities, so only the
	 * chosen panel is shown, whatever was visible before. The update options store 0 for manual, 1
	 * for auto and 2 for wifi under update_state, which are the values onCreate reads back.
	 */
	@Override
	public void onClick(View v) {

		if (v == generalTab) {
			generalTab.setBackgroundResource(2130837604);
			ringtoneTab.setBackgroundResource(2130837601);
			volumeTab.setBackgroundResource(2130837611);
			vibrateTab.setBackgroundResource(2130837608);
			airplaneTab.setBackgroundResource(2130837595);
			generalPanel.setVisibility(View.VISIBLE);
			ringtonePanel.setVisibility(View.GONE);
			volumePanel.setVisibility(View.GONE);
			vibratePanel.setVisibility(View.GONE);
			airplanePanel.setVisibility(View.GONE);
			// Leaving a tab stops any preview still playing from the ringtone list.
			AlarmUtil.stopPlaying();
		} else if (v == ringtoneTab) {
			// Opening the ringtone tab always resets the list and the sub-tab highlight to system
			// ringtones, even if music files were shown last time.
			loadRingtones();
			systemRingtoneTab
					.setBackgroundResource(2130837599);
			musicFileTab.setBackgroundResource(2130837598);
			generalTab.setBackgroundResource(2130837605);
			ringtoneTab.setBackgroundResource(2130837596);
			volumeTab.setBackgroundResource(2130837611);
			vibrateTab.setBackgroundResource(2130837608);
			airplaneTab.setBackgroundResource(2130837595);
			generalPanel.setVisibility(View.GONE);
			ringtonePanel.setVisibility(View.VISIBLE);
			volumePanel.setVisibility(View.GONE);
			vibratePanel.setVisibility(View.GONE);
			airplanePanel.setVisibility(View.GONE);
			AlarmUtil.stopPlaying();
		} else if (v == volumeTab) {
			generalTab.setBackgroundResource(2130837605);
			ringtoneTab.setBackgroundResource(2130837601);
			volumeTab.setBackgroundResource(2130837609);
			vibrateTab.setBackgroundResource(2130837608);
			airplaneTab.setBackgroundResource(2130837595);
			generalPanel.setVisibility(View.GONE);
			ringtonePanel.setVisibility(View.GONE);
			volumePanel.setVisibility(View.VISIBLE);
			vibratePanel.setVisibility(View.GONE);
			airplanePanel.setVisibility(View.GONE);
			AlarmUtil.stopPlaying();
		} else if (v == vibrateTab) {
			generalTab.setBackgroundResource(2130837605);
			ringtoneTab.setBackgroundResource(2130837601);
			volumeTab.setBackgroundResource(2130837611);
			vibrateTab.setBackgroundResource(2130837606);
			airplaneTab.setBackgroundResource(2130837595);
			generalPanel.setVisibility(View.GONE);
			ringtonePanel.setVisibility(View.GONE);
			volumePanel.setVisibility(View.GONE);
			vibratePanel.setVisibility(View.VISIBLE);
			airplanePanel.setVisibility(View.GONE);
			AlarmUtil.stopPlaying();
		} else if (v == airplaneTab) {
			generalTab.setBackgroundResource(2130837605);
			ringtoneTab.setBackgroundResource(2130837601);
			volumeTab.setBackgroundResource(2130837611);
			vibrateTab.setBackgroundResource(2130837608);
			airplaneTab.setBackgroundResource(2130837590);
			generalPanel.setVisibility(View.GONE);
			ringtonePanel.setVisibility(View.GONE);
			volumePanel.setVisibility(View.GONE);
			vibratePanel.setVisibility(View.GONE);
			airplanePanel.setVisibility(View.VISIBLE);
			AlarmUtil.stopPlaying();
		} else if (v == manualOption) {
			updateModeLabel.setText("\u624b\u52a8");
			manualCheck.setBackgroundResource(2130837603);
			autoCheck.setBackgroundResource(2130837602);
			wifiCheck.setBackgroundResource(2130837602);
			prefsEditor.putInt("update_state", 0);
			prefsEditor.commit();
		} else if (v == autoOption) {
			updateModeLabel.setText("\u81ea\u52a8");
			manualCheck.setBackgroundResource(2130837602);
			autoCheck.setBackgroundResource(2130837603);
			wifiCheck.setBackgroundResource(2130837602);
			prefsEditor.putInt("update_state", 1);
			prefsEditor.commit();
		} else if (v == wifiOption) {
			updateModeLabel.setText("wifi");
			manualCheck.setBackgroundResource(2130837602);
			autoCheck.setBackgroundResource(2130837602);
			wifiCheck.setBackgroundResource(2130837603);
			prefsEditor.putInt("update_state", 2);
			prefsEditor.commit();
		} else if (v == systemRingtoneTab) {
			loadRingtones();
			systemRingtoneTab
					.setBackgroundResource(2130837599);
			musicFileTab.setBackgroundResource(2130837598);
		} else if (v == musicFileTab) {
			// Queries only the DATA column, the file path, of every audio file on external
			// storage, and only the first time the music tab is clicked.
			if (musicFiles.isEmpty()) {
				Cursor musicFile = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media.DATA }, null,
						null, null);
				if (musicFile != null) {
					while (musicFile.moveToNext()) {
						// The URI is parsed from the raw file path, not built as a content URI for
						// the media item.
						Uri uri = Uri.parse(musicFile.getString(0));
						// Title is the file name without folder and extension
						String title = musicFile.getString(0);
						// For example, /sdcard/Music/song.mp3 becomes song.mp3 and then song. A
						// name without a dot is kept whole.
						if (title.contains("/"))
							title = title.substring(title.lastIndexOf("/") + 1);
						if (title.contains("."))
							title = title.substring(0, title.lastIndexOf("."));
						musicFiles.add(new AudioItem(title, uri));
					}
					musicFile.close();

					Collections.sort(musicFiles);
				}			
			}
			// The adapter is set even when the query returned null, so the list then shows an
			// empty cache.
			ringtoneList.setAdapter(new AudioListAdapter(this, musicFiles,
					ringtoneNameText));
			systemRingtoneTab
					.setBackgroundResource(2130837600);
			musicFileTab
					.setBackgroundResource(2130837597);
		} else if (v == vibrateSwitch) {
			// The toggle reads the stored flag rather than the switch, so the preferences decide
			// the new state. A toast is shown only when turning the option on.
			if (prefs.getBoolean("vibrate_state", false)) {
				vibrateSwitch.setState(false);
				vibrateText.setText("\u5173\u95ed");
				prefsEditor.putBoolean("vibrate_state", false);
				prefsEditor.commit();
			} else {
				AlarmUtil.showToast(this, "\u5f00\u542f\u95f9\u94c3\u632f\u52a8");
				vibrateSwitch.setState(true);
				vibrateText.setText("\u5f00\u542f");
				prefsEditor.putBoolean("vibrate_state", true);
				prefsEditor.commit();
			}
		} else if (v == airplaneSwitch) {
			// Works the same way as the vibrate toggle, using the airplane_state key and its own
			// toast.
			if (prefs.getBoolean("airplane_state", false)) {
				airplaneSwitch.setState(false);
				airplaneText.setText("\u5173\u95ed");
				prefsEditor.putBoolean("airplane_state", false);
				prefsEditor.commit();
			} else {
				AlarmUtil.showToast(this, "\u7761\u89c9\u65f6\uff0c\u81ea\u52a8\u542f\u7528\u98de\u884c\u6a21\u5f0f");
				airplaneSwitch.setState(true);
				airplaneText.setText("\u5f00\u542f");
				prefsEditor.putBoolean("airplane_state", true);
				prefsEditor.commit();
			}
		} else if (v == headerImage) {
			AlarmUtil.stopPlaying();
		}

		// Every handled or unhandled click except on the header plays the click sound. A header
		// click only stops playback.
		if (v != headerImage)
			AlarmUtil.playClickSound(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(2130903046);
		
		// The preferences must be opened before any view is restored, because each control below
		// reads its starting state from them.
		prefs = getSharedPreferences("Getup", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		headerImage = (ImageView) findViewById(R.id.header);

		// Day header from 5:00 until 17:00, night header otherwise
		Date curDate = new Date(System.currentTimeMillis());
		// For example, 4:59 shows the night image, while 5:00 through 16:59 show the day image.
		if (curDate.getHours() >= 5 && curDate.getHours() < 17) 
			headerImage.setBackgroundResource(2130837513);	
		else	 
			headerImage.setBackgroundResource(2130837514);			
		headerImage.setOnClickListener(this);
		updateModeLabel = (TextView) findViewById(R.id.update_mode_label);
		generalTab = (ImageButton) findViewById(R.id.general_tab);
		generalTab.setOnClickListener(this);
		generalPanel = (RelativeLayout) findViewById(R.id.general);
		manualOption = (RelativeLayout) findViewById(R.id.manual_option);
		manualOption.setOnClickListener(this);
		autoOption = (RelativeLayout) findViewById(R.id.auto_option);
		autoOption.setOnClickListener(this);
		wifiOption = (RelativeLayout) findViewById(R.id.wifi_option);
		wifiOption.setOnClickListener(this);
		manualCheck = (ImageView) findViewById(R.id.manual_check);
		autoCheck = (ImageView) findViewById(R.id.auto_check);
		wifiCheck = (ImageView) findViewById(R.id.wifi_check);

		// update_state defaults to 0 when absent. Any other value than 0, 1 or 2 leaves the label
		// unchanged and no option checked.
		int updateState = prefs.getInt("update_state", 0);
		if (updateState == 0) {
			updateModeLabel.setText("\u624b\u52a8");
			manualCheck.setBackgroundResource(2130837603);
		} else if (updateState == 1) {
			updateModeLabel.setText("\u81ea\u52a8");
			autoCheck.setBackgroundResource(2130837603);
		} else if (updateState == 2) {
			updateModeLabel.setText("wifi");
			wifiCheck.setBackgroundResource(2130837603);
		}

		ringtoneNameText = (TextView) findViewById(R.id.ringtone_name_text);
		ringtoneNameText.setText(prefs.getString("ringtone_name_state",
				"\u9ed8\u8ba4"));
		ringtoneTab = (ImageButton) findViewById(R.id.ringtone_tab);
		ringtoneTab.setOnClickListener(this);
		ringtonePanel = (RelativeLayout) findViewById(R.id.ringtone);
		ringtoneList = (ListView) findViewById(R.id.ringtone_list);
		systemRingtoneTab = (ImageButton) findViewById(R.id.system_ringtone);
		systemRingtoneTab.setOnClickListener(this);
		musicFileTab = (ImageButton) findViewById(R.id.music_file);
		musicFileTab.setOnClickListener(this);
		volumeLabel = (TextView) findViewById(R.id.volume_label);

		// Volume defaults to 50 and is used directly as the seek bar progress, so it is a percent.
		// Both labels show it with a % sign.
		int volumePct = prefs.getInt("volume_state", 50);
		volumeLabel.setText(volumePct + "%");
		volumeTab = (ImageButton) findViewById(R.id.volume_tab);
		volumeTab.setOnClickListener(this);
		volumePanel = (RelativeLayout) findViewById(R.id.volume);
		volumeSeekText = (TextView) findViewById(R.id.volume_seek_text);
		volumeSeekText.setText(volumePct + "%");
		volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
		volumeSeekBar.setProgress(volumePct);
		// The listener is attached after setProgress, so restoring the stored value does not
		// trigger onProgressChanged.
		volumeSeekBar.setOnSeekBarChangeListener(this);
		vibrateText = (TextView) findViewById(R.id.vibrate_text);
		vibrateTab = (ImageButton) findViewById(R.id.vibrate_tab);
		vibrateTab.setOnClickListener(this);
		vibratePanel = (RelativeLayout) findViewById(R.id.vibrate_set);
		vibrateSwitch = (Switch) findViewById(R.id.vibrate_state);
		// Square switch, screen width minus 100, centred vertically
		RelativeLayout.LayoutParams vibrateParams = (RelativeLayout.LayoutParams) vibrateSwitch.getLayoutParams();
		// For example, on a 480 by 800 display the switch is 380 by 380, with a top margin of (800
		// - 380) / 2 = 210.
		vibrateParams.width = this.getWindowManager().getDefaultDisplay().getWidth() - 100;
		vibrateParams.height = vibrateParams.width;
		vibrateParams.topMargin = (this.getWindowManager().getDefaultDisplay().getHeight() - vibrateParams.height) / 2;
		vibrateSwitch.setLayoutParams(vibrateParams);
		vibrateSwitch.setOnClickListener(this);
		if (prefs.getBoolean("vibrate_state", false)) {
			vibrateText.setText("\u5f00\u542f");
			vibrateSwitch.setState(true);
		} else {
			vibrateText.setText("\u5173\u95ed");
			vibrateSwitch.setState(false);
		}
		airplaneText = (TextView) findViewById(R.id.airplane_text);
		airplaneTab = (ImageButton) findViewById(R.id.airplane_tab);
		airplaneTab.setOnClickListener(this);
		airplanePanel = (RelativeLayout) findViewById(R.id.airplane_set);
		airplaneSwitch = (Switch) findViewById(R.id.airplane_state);
		// Same sizing as the vibrate switch: a square of display width minus 100, centred
		// vertically.
		RelativeLayout.LayoutParams airplaneParams = (RelativeLayout.LayoutParams) airplaneSwitch.getLayoutParams();
		airplaneParams.width = this.getWindowManager().getDefaultDisplay().getWidth() - 100;
		airplaneParams.height = airplaneParams.width;
		airplaneParams.topMargin = (this.getWindowManager().getDefaultDisplay().getHeight() - airplaneParams.height) / 2;
		airplaneSwitch.setLayoutParams(airplaneParams);
		airplaneSwitch.setOnClickListener(this);
		if (prefs.getBoolean("airplane_state", false)) {
			airplaneText.setText("\u5f00\u542f");
			airplaneSwitch.setState(true);
		} else {
			airplaneText.setText("\u5173\u95ed");
			airplaneSwitch.setState(false);
		}
	}

	/**
	 * Stops any preview when the screen leaves the foreground, then reports the pause to the
	 * analytics agent.
	 */
	@Override
	public void onPause() {

		super.onPause();
		AlarmUtil.stopPlaying();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Updates only the text beside the bar while dragging. The stored value and the volume label
	 * change in onStopTrackingTouch, so a drag causes one write, not one per step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (seekBar == volumeSeekBar)
			volumeSeekText.setText(progress + "%");
	}

	/**
	 * Paired with the pause report in onPause.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Commits the final position when the user releases the bar, and copies it to the volume label
	 * shown in the general tab.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int position = seekBar.getProgress();
		volumeLabel.setText(position + "%");
		prefsEditor.putInt("volume_state", position);
		prefsEditor.commit();
	}
}
