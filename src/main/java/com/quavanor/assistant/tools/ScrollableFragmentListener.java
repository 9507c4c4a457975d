/*
 * Notified with a ScrollableListener and its position when a fragment attaches or detaches.
 */
package com.quavanor.assistant.tools;

public interface ScrollableFragmentListener {

    void onFragmentAttached(ScrollableListener listener, int position);

    void onFragmentDetached(ScrollableListener listener, int position);
}
