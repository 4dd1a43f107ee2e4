/*
 * Keeps one process-wide list of open screens. Screens are added on creation and removed on
 * removal, and AppExit finishes every screen still listed and then empties the list.
 */
package com.nordanor.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的界面，退出程序时逐个关闭
 */
public class ActivityStack {
	private static ActivityStack instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	public static synchronized ActivityStack getActivityManager() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 只从记录中移除，不关闭界面（Fragment 传入的是宿主界面）
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void AppExit(Context context) {
		// Iterates over a copy, so changes to the list while screens are being finished cannot
		// break the loop. Screens that are already finishing are skipped.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
