/*
 * Process-wide registry of activities. Screens add themselves in onCreate; exit() finishes any
 * that are not already finishing, then clears the list. Entries are removed nowhere else, so
 * finished activities stay referenced until exit.
 */
package com.peldevel.app;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，exit() 把它们全部关闭（不杀进程）。
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
