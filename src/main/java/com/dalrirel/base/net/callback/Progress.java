/*
 * Receives progress as current and total counts, plus a flag for completion.
 */
package com.dalrirel.base.net.callback;

public interface Progress {
    void onUpdate(long current, long total, boolean done);
}
