/*
 * Callback interface with one method that receives a SwipeMenu to build.
 */
package com.quavanor.assistant.swipemenulistview;

public interface SwipeMenuCreator {

    /**
     * Create Menu
     */
    public void create(SwipeMenu menu);

}
