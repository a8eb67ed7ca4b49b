/*
 * isOver is true at zero or below, so a remain of 0 already counts as over.
 */
package com.wh.authsdk;

public class RemainTime {

    private final long mRemainSeconds;

    RemainTime(long remainSeconds) {
        mRemainSeconds = remainSeconds;
    }

    public long getRemainSeconds() {
        return mRemainSeconds;
    }

    public boolean isOver() {
        return mRemainSeconds <= 0;
    }
}
