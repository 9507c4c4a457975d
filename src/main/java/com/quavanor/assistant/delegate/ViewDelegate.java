/*
 * Callback answering isReadyForPull for a view at touch point x, y.
 */
package com.quavanor.assistant.delegate;

import android.view.View;

public interface ViewDelegate {
	boolean isReadyForPull(View view, float x, float y);
}
