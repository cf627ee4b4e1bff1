/*
 * Second half of a synthetic key tap, run after a delay: it builds an ACTION_UP at the saved x and
 * fixed y 61 with the original down time, feeds it to the keyboard, recycles it and advances the
 * tutorial.
 */
package com.zenvibex.minuum;

import android.os.SystemClock;
import android.view.MotionEvent;

class TouchUpTask implements Runnable {
    final TutorialController controller;
    private final long downTime;
    private final int x;

    TouchUpTask(TutorialController controller, long downTime, int x)
    {
        this.controller = controller;
        this.downTime = downTime;
        this.x = x;
    }

    @Override
    public void run() {
        final MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 61, 0);
        this.controller.keyboard.onTouchWithFlag(null, up, true);
        up.recycle();
        this.controller.advance();
    }
}
