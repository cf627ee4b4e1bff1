/*
 * Layout used as popup content that calls its listener once after the first draw following
 * creation or each resetFirstDraw, so popups can react once their content is on screen.
 */
package com.zenvibex.minuum.ui.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Content view used for the popups, mainly so that we know when it itself has completed first draw
 */
public class PopupFeedbackContentView extends LinearLayout {
    private boolean shouldCallListener = true;
    private OnFirstDrawListener firstDrawListener;

    public PopupFeedbackContentView(Context context) {
        super(context);
    }

    public PopupFeedbackContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetFirstDraw(){
        shouldCallListener = true;
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        // The flag is cleared even when no listener is set, so a listener set later waits for the
        // next reset.
        if(shouldCallListener) {
            shouldCallListener = false;
            if(firstDrawListener != null){
                firstDrawListener.onFirstDraw();
            }
        }
    }

    public OnFirstDrawListener getOnFirstDrawListener() {
        return firstDrawListener;
    }

    public void setOnFirstDrawListener(OnFirstDrawListener firstDrawListener) {
        this.firstDrawListener = firstDrawListener;
    }
}
