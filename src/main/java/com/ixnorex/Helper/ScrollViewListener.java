package com.ixnorex.Helper;

/**
 * Provides callback methods for
 * notifying that the scroller has
 * been scrolled in
 * one direction or the other.
 */
public interface ScrollViewListener {
    /**
     * Arguments give the current x and y first, then the previous oldx and oldy.
     */
    void onScrollChanged(CustomScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
