package com.quavanor.assistant.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.quavanor.assistant.tools.ScrollableFragmentListener;
import com.quavanor.assistant.tools.ScrollableListener;

/**
 * A pager page whose scrollable content the host watches: on attach it reports itself, with its
 * page index, to a host activity that implements ScrollableFragmentListener, and withdraws on
 * detach. The index arrives as a String ("0", "1", ...) in the arguments under
 * BUNDLE_FRAGMENT_INDEX.
 */
public abstract class BaseViewPagerFragment extends Fragment implements ScrollableListener {

	public static final String BUNDLE_FRAGMENT_INDEX = "BaseFragment.BUNDLE_FRAGMENT_INDEX";

	private ScrollableFragmentListener mListener;
	private int mFragmentIndex;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ScrollableFragmentListener) {
			// Throws when the arguments or the index are missing or not a number. This runs only
			// for a host that listens.
			mFragmentIndex = Integer.parseInt(getArguments().getString(BUNDLE_FRAGMENT_INDEX));
			mListener = (ScrollableFragmentListener) activity;
			mListener.onFragmentAttached(this, mFragmentIndex);
		}
	}

	@Override
	public void onDetach() {
		// Reports the same index it gave on attach; a host that does not listen was never told, so
		// it hears nothing.
		if (mListener != null) {
			mListener.onFragmentDetached(this, mFragmentIndex);
			mListener = null;
		}
		// The listener is told before super, while the fragment is still attached.
		super.onDetach();
	}
}
