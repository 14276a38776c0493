/*
 * Routes alarm broadcasts to a full-screen alarm screen, choosing the path by the "type" extra.
 * Types 1 and 2 load the stored alarm named by "alerm_index" and open the morning or night screen
 * only if that alarm is set for today's weekday. Types 3 and 4 open the same two screens with no
 * day check, and any other type does nothing. The whole incoming bundle is forwarded, so the
 * started screen receives the same type and index.
 */
package com.evtatia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evtatia.bean.PAlerm;

import java.util.Calendar;

public class AlermReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int type = bundle.getInt("type");
		if (type == 1) {
			int alermIndex = bundle.getInt("alerm_index");
			PAlerm alerm = GetupUtil.loadAlerm(context, alermIndex);
			Calendar calendar = Calendar.getInstance();
			if (alerm.getDay(GetupUtil.getDayOfWeek(calendar))) {
				Intent newIntent = new Intent(context, MorningAlermActivity.class);
				newIntent.putExtras(bundle);
				// A receiver's context has no task of its own, so starting an activity from here
				// needs the new-task flag.
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);
			}
		}
		else if (type == 2) {
			int alermIndex = bundle.getInt("alerm_index");
			PAlerm alerm = GetupUtil.loadAlerm(context, alermIndex);
			Calendar calendar = Calendar.getInstance();
			if (alerm.getDay(GetupUtil.getDayOfWeek(calendar))) {
				Intent newIntent = new Intent(context, NightAlermActivity.class);
				newIntent.putExtras(bundle);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newIntent);
			}
		}
		else if (type == 3) {
			Intent newIntent = new Intent(context, MorningAlermActivity.class);
			newIntent.putExtras(bundle);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}
		else if (type == 4) {
			Intent newIntent = new Intent(context, NightAlermActivity.class);
			newIntent.putExtras(bundle);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}
	}
}
