package com.quavanor.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows a fragment over a screen's own layout and takes it away again.
 */
public class FragmentUtils {

	/**
	 * Adds the fragment into the container view. With addToBackStack the back key (or
	 * removeFragment) takes it away again; tag may be null.
	 */
	public static void addFragment(FragmentActivity activity, Fragment fragment, int containerId,
			boolean addToBackStack, String tag) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// add, not replace: the fragment lies over whatever the container already shows.
		transaction.add(containerId, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		// commit() throws once the activity has saved its state, e.g. after onSaveInstanceState.
		transaction.commit();
	}

	/**
	 * Takes away the fragment added last, by popping the back stack.
	 */
	public static void removeFragment(FragmentActivity activity) {
		// Asynchronous, and it leaves alone fragments that were added without the back stack.
		activity.getSupportFragmentManager().popBackStack();
	}
}
