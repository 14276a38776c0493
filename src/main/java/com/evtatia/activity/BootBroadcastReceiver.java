/*
 * Re-registers every stored alarm when the broadcast arrives, loading the saved list and calling
 * GetupUtil.setAlerm for each alarm with its list position as the index.
 */
package com.evtatia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtatia.bean.PAlerm;

import java.util.ArrayList;

public class BootBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<PAlerm> alermArray = new ArrayList<PAlerm>();
		GetupUtil.loadAlermArray(context, alermArray);
		
		for (int i = 0; i < alermArray.size(); ++i) {
			GetupUtil.setAlerm(context, i, alermArray.get(i));
		}
	}
}
