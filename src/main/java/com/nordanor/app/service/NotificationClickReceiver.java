/*
 * Routes a tapped message notification by its msgType extra. Type 14 broadcasts a home refresh;
 * type 19 with a non-empty relationId opens the SOS track map. Any other case, including a missing
 * type or a 19 without relationId, opens the message list with the type passed along.
 */
package com.nordanor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordanor.app.ui.ActivityHelper;
import com.nordanor.app.ui.activity.MessageListActivity;
import com.nordanor.app.ui.activity.SosTrackMapActivity;
import com.nordanor.app.utils.Utils;

public class NotificationClickReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "NotificationClickReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("msgType");
		String relationId = intent.getStringExtra("relationId");
		// Because the constant comes first, a null type matches no branch and falls through to the
		// message list.
		if("14".equals(type)) {
			Intent i=new Intent(ActivityHelper.HOME_REFRESH);
			context.sendBroadcast(i);
		}else if ("19".equals(type) && !Utils.isStringEmpty(relationId)) {
			Intent in = new Intent(context, SosTrackMapActivity.class);
			// NEW_TASK is required because the start comes from a receiver context rather than an
			// activity; CLEAR_TOP reuses an open instance instead of stacking another one.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in.putExtra("relationId", relationId);
			context.startActivity(in);
		} else {
			Intent it = new Intent(context, MessageListActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.putExtra("msgType", type);
			context.startActivity(it);
		}
	}
}
