package com.eldavex.widgets;

/**
 * Callback to control visibility of progress bar with load more feature used in this app
 */
public interface LoadMoreCallbacks {

    /** Callback to show progress bar while loading more items.
     * @param show
     */
    public void showProgressBar(boolean show);

}
