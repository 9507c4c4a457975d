package com.quavanor.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open activities, so a screen can close others and the app can close all of
 * them at once.
 */
public class Tuichu {
	private static Tuichu singleton;
	/**
	 * Holds strong references: an activity stays in memory until destroy or exit removes it.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private Tuichu() {
	}

	public static synchronized Tuichu getSingleton() {
		if (singleton == null) {
			singleton = new Tuichu();
		}
		return singleton;
	}

	/**
	 * Registers an activity; adding the same one twice keeps a single entry.
	 */
	public synchronized void addActivity(Activity activity) {
		// contains() compares activities by identity.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Finishes the activity and drops it from the registry.
	 */
	public synchronized void destroy(Activity activity) {
		if (activity == null) {
			return;
		}
		activities.remove(activity);
		// Removed from the registry either way; an activity that is already finishing is not asked
		// again.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * Finishes the last count activities that are still open, newest first. Entries already
	 * finishing (closed by the back key) are dropped without being counted.
	 */
	public synchronized void destroy(int count) {
		int i = activities.size() - 1;
		while (count > 0 && i >= 0) {
			// Removing from the end keeps the lower indices valid. With 5 entries, count 2 and
			// entry 4 already finishing, entries 4, 3 and 2 go and 3 and 2 are finished.
			Activity activity = activities.remove(i);
			if (!activity.isFinishing()) {
				activity.finish();
				count--;
			}
			i--;
		}
	}

	/**
	 * Finishes every registered activity and empties the registry.
	 */
	public synchronized void exit() {
		// The entries are cleared after the loop, not removed inside it, which would throw
		// ConcurrentModificationException.
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
