package com.dranefen.kaidianbao.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.dranefen.kaidianbao.helper.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Stack of the open activities (top is last), and a per-class count of live instances for spotting
 * leaks: addMemory counts up on create, finalize counts down when the collector reclaims one.
 */
public class AppManager {
	/**
	 * Loops below iterate a copy, because finishActivity removes entries from this stack.
	 */
	public static Stack<Activity> activityStack = new Stack<Activity>();
	private static final Map<String, Integer> memory = new HashMap<String, Integer>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void addMemory(Activity activity) {
		count(activity, 1);
	}

	/**
	 * This overloads Object.finalize rather than overriding it, so it counts down only when called
	 * explicitly.
	 */
	public void finalize(Activity activity) {
		count(activity, -1);
	}

	private static void count(Activity activity, int delta) {
		String name = activity.getClass().getName();
		// Locked because counts may change from the finalizer thread as well as the main thread.
		synchronized (memory) {
			Integer n = memory.get(name);
			// A class not yet in the map starts at 0, so a count can go negative.
			memory.put(name, (n == null ? 0 : n) + delta);
		}
	}

	/** Logs the classes that still have live instances. */
	public static void getStandMemory() {
		synchronized (memory) {
			for (Map.Entry<String, Integer> e : memory.entrySet()) {
				if (e.getValue() > 0) {
					LogManager.d("AppManager", e.getKey() + " alive: " + e.getValue());
				}
			}
		}
	}

	/** Removes the activity from the stack and finishes it unless it is already finishing or destroyed. */
	public void finishActivity(Activity activity) {
		// remove is false for an activity not in the stack, so untracked activities are never
		// finished here. isDestroyed only exists from API 17, so older versions check isFinishing
		// alone.
		if (activity != null && activityStack.remove(activity) && !activity.isFinishing()
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
			activity.finish();
		}
	}

	public void finishActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Only an exact class match counts; subclasses of cls stay open.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** True when an activity with this simple class name is in the stack. */
	public boolean equalsActivity(String simpleName) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Only simple names are compared, so equally named classes in different packages both
			// match.
			if (activity.getClass().getSimpleName().equals(simpleName)) {
				return true;
			}
		}
		return false;
	}

	public static void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			instance.finishActivity(activity);
		}
		// Every copied entry was already removed above; clear also drops any that were added
		// meanwhile.
		activityStack.clear();
	}

	public void AppExit(Context context) {
		finishAllActivity();
		// finish() only schedules the close, so the activities' later lifecycle callbacks may
		// never run before the process dies.
		Process.killProcess(Process.myPid());
	}
}
