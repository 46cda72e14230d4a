/*
 * Declares a single-method callback that is invoked with one string when some work completes.
 */
package com.talnelin.optimatrans.bean;

public interface DownLoadStateListener {
    void onComplete(String s);
}
