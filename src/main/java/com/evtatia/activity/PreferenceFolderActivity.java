/*
 * Lets the user pick one folder from the stored folders plus a final entry shown as "全部", then
 * returns the chosen folder's name and display name. Tapping a row only records its index; the OK
 * button builds the result from that index, or returns RESULT_CANCELED when no row was tapped.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evtatia.bean.PFolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PreferenceFolderActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton okView = null;
	private ListView folderListView = null;

	private ArrayAdapter<String> arrayAdapter = null;
	private ArrayList<PFolder> pFolderArray = new ArrayList<PFolder>();
	/**
	 * -1 means no row has been tapped yet.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_folder);

		okView = (ImageButton) findViewById(R.id.ok);
		okView.setOnClickListener(this);

		GetupUtil.loadFolderArray(pFolderArray);
		// Added after the stored folders load, so it is always the last row.
		pFolderArray.add(new PFolder(0, "", "全部",""));
		arrayAdapter = new ArrayAdapter<String>(this, R.layout.ringtone_item);
		// Rows are added in list order, so a row position indexes pFolderArray directly.
		for (PFolder pFolder : pFolderArray) {
			arrayAdapter.add(pFolder.getDisplayName());
		}
		folderListView = (ListView) findViewById(R.id.folder_list);
		folderListView.setAdapter(arrayAdapter);
		folderListView.setOnItemClickListener(this);
		folderListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}

	public void onClick(View v) {
		GetupUtil.playVibrator(this);
		// Every click also calls StopAlarmRing before the button is checked.
		GetupUtil.StopAlarmRing();
		if (v == okView) { // Ok
			if (position == -1) {
				setResult(RESULT_CANCELED);
			} else {
				PFolder pFolder = pFolderArray.get(position);
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("folder_name", pFolder.getName());
				data.putString("folder_display_name", pFolder.getDisplayName());
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == folderListView) {
			this.position = position;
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

}
