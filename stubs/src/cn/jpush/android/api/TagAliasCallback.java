// Stand-in for the JPush client's TagAliasCallback, written for this project from the app's calls.
// The stand-in JPushInterface answers it at once, as no push server is reached.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Told the outcome of setAlias; responseCode 0 means it was set.
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
