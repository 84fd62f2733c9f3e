/*
 * Working replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's callers: the labels of the text shown while pulling and refreshing.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
