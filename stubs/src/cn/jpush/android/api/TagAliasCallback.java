// Stand-in for the JPush client's TagAliasCallback, written for this project from the app's calls.
// It is only the type of setAlias's callback: the app passes none.
package cn.jpush.android.api;

/**
 * Told the outcome of setAlias.
 */
public interface TagAliasCallback {
}
