// Stand-in for the QQ SDK's IUiListener, written for this project from the app's calls.
// The stand-in Tencent calls onComplete on the main thread for every share.
package com.tencent.tauth;

/**
 * Told how a QQ or Qzone share ended.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
