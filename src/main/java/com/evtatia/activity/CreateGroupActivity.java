/*
 * Collects a new group's name, wake and sleep times, description and invite code, then sends it to
 * be created. The OK button checks the input, builds a PGroup with the current user as the only
 * member, shows a progress dialog and calls GetupUtil.createGroup with handler and code 1.
 * MyHandler receives the outcome, shows a message, and always dismisses the dialog. On success it
 * opens InviteActivity with the group's name and invite code, sets RESULT_OK and finishes this
 * screen. The time fields are filled only through time-picker dialogs.
 */
package com.evtatia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evtatia.bean.PGroup;
import com.umeng.analytics.MobclickAgent;

import java.sql.Timestamp;

public class CreateGroupActivity extends Activity implements View.OnClickListener {
	
	private ImageButton okView = null;
	private EditText nameView = null;
	private TextView morningTimeView = null;
	private TextView nightTimeView = null;
	private EditText descriptionView = null;
	private EditText inviteCodeView = null;
	
	/**
	 * Receives the result of createGroup, and is built with the same ProgressDialog that onClick
	 * shows, so it can close it.
	 */
	private MyHandler handler = null;
	private ProgressDialog pd = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group);
		
		okView = (ImageButton)findViewById(R.id.ok);
		okView.setOnClickListener(this);
		nameView = (EditText)findViewById(R.id.name);
		morningTimeView = (TextView)findViewById(R.id.morning_time);
		morningTimeView.setOnClickListener(this);
		nightTimeView = (TextView)findViewById(R.id.night_time);
		nightTimeView.setOnClickListener(this);
		descriptionView = (EditText)findViewById(R.id.description);
		inviteCodeView = (EditText)findViewById(R.id.invite_code);
		
		pd = new ProgressDialog(this);
		pd.setMessage("  载入中...  ");
		handler = new MyHandler(this, this, pd);
	}
	
	@Override
	public void onClick(View v) {
		if (v == okView) {
			SharedPreferences sp = getSharedPreferences("Getup", Context.MODE_PRIVATE);
			// With no stored id the creator is recorded as 0.
			long userId = sp.getLong("user_id", 0);
			
			String name = nameView.getText().toString();
			if (name.equals("")) {
				GetupUtil.makeToast(this, "请输入小组名称");
				return;
			}
			String morningTime = morningTimeView.getText().toString();
			String nightTime = nightTimeView.getText().toString();
			// At least one of the two times is required, and the other may stay empty.
			if (morningTime.equals("") && nightTime.equals("")) {
				GetupUtil.makeToast(this, "请输入起床时间或睡觉时间");
				return;
			}
			String description = descriptionView.getText().toString();
			String creatorName = sp.getString("user_name", "");
			// Member ids are kept as a semicolon-terminated string, so a user id of 42 gives
			// "42;".
			String userIdArray = userId + ";";
			Timestamp createTime = new Timestamp(System.currentTimeMillis());
			String inviteCode = inviteCodeView.getText().toString();
			final PGroup pGroup = new PGroup(name, creatorName, createTime, 0, description, GetupUtil.text2time(morningTime), GetupUtil.text2time(nightTime), 1, userIdArray, inviteCode);
			// Shown before the request starts and dismissed only by MyHandler or onDestroy.
			pd.show();
			GetupUtil.createGroup(pGroup, handler, 1, this);
		}
		else if (v == morningTimeView) {
			dialog(1);
		}
		else if (v == nightTimeView) {
			dialog(2);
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
	
	// A reply that comes after the screen is gone finds its progress dialog already closed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pd.dismiss();
	}
	
	private void dialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择时间");
		
		final TimePicker timePicker = new TimePicker(this);
		timePicker.setIs24HourView(true);
		// The picker opens at 07:00 for the wake time and at 21:00 for the sleep time; any other
		// type leaves the picker's own default hour.
		if (type == 1) {
			timePicker.setCurrentHour(7);
		}
		else if (type == 2) {
			timePicker.setCurrentHour(21);
		}
		timePicker.setCurrentMinute(0);
		builder.setView(timePicker);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String time = GetupUtil.hourMinute2text(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				if (type == 1) {
					morningTimeView.setText(time);
				}
				else if (type == 2) {
					nightTimeView.setText(time);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel clears the matching field, which is the only way to empty a time once it
				// has been picked.
				if (type == 1) {
					morningTimeView.setText("");
				}
				else if (type == 2) {
					nightTimeView.setText("");
				}
			}
		});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Static, holding the context, activity and dialog it needs directly instead of an implicit
	 * reference to the outer activity.
	 */
	private static class MyHandler extends Handler {
		private Context context = null;
		private Activity activity = null;
		private ProgressDialog pd = null;
		
		public MyHandler(Context context, Activity activity, ProgressDialog pd) {
			this.context = context;
			this.activity = activity;
			this.pd = pd;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Negative codes are failures: -3 carries the error text in obj, -2 means the server's
			// data was not as expected, and -1 means the connection failed. Code 1 carries the
			// created PGroup.
			int state = msg.what;
			if (state == -3) {
				String error = (String)msg.obj;
				GetupUtil.makeToast(context, error);
			}
			else if (state == -2) {
				GetupUtil.makeToast(context, "服务器返回数据异常");
			}
			else if (state == -1) {
				GetupUtil.makeToast(context, "网络连接失败");
			}
			else if (state == 1) {
				PGroup pGroup = (PGroup)msg.obj;
				GetupUtil.makeToast(context, "创建成功");
				Intent intent = new Intent(context, InviteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("group_name", pGroup.getName());
				bundle.putString("group_invite_code", pGroup.getInviteCode());
				intent.putExtras(bundle);
				activity.startActivity(intent);
				// The result is set before finishing so that the caller's onActivityResult sees
				// RESULT_OK.
				activity.setResult(RESULT_OK);
				activity.finish();
			}
			// Runs after every message, including unknown codes, so the progress dialog never
			// stays open once a reply arrives.
			pd.dismiss();
		}
	}
}
