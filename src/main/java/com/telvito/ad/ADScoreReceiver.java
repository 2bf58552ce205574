/*
 * Passes every broadcast it receives, with its context, straight to ADScore.onReceive.
 */
package com.telvito.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 安装、卸载应用的广播
public class ADScoreReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ADScore.onReceive(context, intent);
	}
}
