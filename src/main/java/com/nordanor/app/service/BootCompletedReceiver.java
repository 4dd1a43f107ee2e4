/*
 * On any broadcast it receives, this receiver asks the application object to start the message
 * service; the action is not checked, and the cast requires the app's Application class to be
 * MyApplication.
 */
package com.nordanor.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordanor.app.MyApplication;

/**
 * 开机自启广播接收器
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	MyApplication appApplication = (MyApplication) context.getApplicationContext();
    	appApplication.startMsgService();
    }
}
