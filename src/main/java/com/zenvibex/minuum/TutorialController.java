package com.zenvibex.minuum;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zenvibex.input.listeners.KeyboardController;

import java.util.ArrayList;

/**
 * Receives callbacks from Keyboard service.
 * Handles feeding text into keyboard service automatically.
 */
public class TutorialController {

    private boolean finished = false;

    KeyboardController keyboard;

    private int stepIndex;

    private ArrayList steps = null;

    Handler handler = new Handler();
    Runnable nextStepTask = new TutorialStepTask(this);

    private boolean paused = false;

    public TutorialController(KeyboardController keyboard){
        this.keyboard = keyboard;
    }

    /**
     * Only a single space or a single character is played. A space calls onSpaceKey and
     * advances at once. A character advances after its touch-up.
     */
    public void playCurrentStep() {

        if(paused || finished)
          return;

        // Running past the last step goes through advance(), which sets steps to null.
        if(steps == null || stepIndex >= steps.size())
        {
            advance();
            return;
        }

        TutorialStep step = (TutorialStep) steps.get(stepIndex);
        String text = step.getText();

        //Space
        if(text.equals(" ")){
            keyboard.onSpaceKey();
            advance();
        } else if(text.length() == 1){
            sendKeyTap(text.charAt(0));
        }
    }

    /**
     * x is the key's position plus half a key width. y is fixed at 61, the same value TouchUpTask
     * uses.
     */
    public void sendKeyTap(char c)
    {
        // Tap the middle of the key for this character
        int x = keyboard.getPrimaryView().getKeyPosition(c)
                + keyboard.getPrimaryView().getKeyWidth(1)/2;
        int y = 61;
        long now = SystemClock.uptimeMillis();
        final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        keyboard.onTouchWithFlag(null, down, true);
        down.recycle();

        // The up event is sent 70 ms later with the same down time, so the keyboard sees one tap.
        handler.postDelayed(new TouchUpTask(this, now, x), 70);
    }

    /**
     * Starts the tutorial at the beginning.
     *
     * Tutorial must not already be active. Ignored if already active.
     */
    public void start(ArrayList steps){
        if(this.steps != null){
            //Already active
            return;
        }

        // The keyboard is stopped before the first step plays.
        keyboard.disableTouch();

        this.steps = steps;
        stepIndex = 0;

        handler.postDelayed(nextStepTask, 150);
    }

    /**
     * Steps play 150 ms apart. After the last one, steps becomes null so start() can run again.
     */
    public void advance() {

        stepIndex++;
        if(this.steps != null && stepIndex < this.steps.size()){
            if (!paused)
                handler.postDelayed(nextStepTask, 150);
            else
                keyboard.enableTouch();
        }
        else {
            this.steps = null;
            keyboard.enableTouch();
        }
    }


    /**
     * Cancels any pending step. The model is cleared only on the first pause.
     */
    public void pause() {
        handler.removeCallbacks(nextStepTask);
        if(!paused && !finished)
        {
            keyboard.getActiveGestures().clear();
            this.keyboard.replaceText("Welcome to the Minuum guide. ");
            keyboard.enableTouch();
        }
        paused = true;
    }

    /**
     * finished never resets, so playCurrentStep returns immediately from then on.
     */
    public void finish()
    {
        paused = false;
        if(!finished)
        {
            this.keyboard.replaceText("Welcome to the Minuum guide. ");
        }
        keyboard.enableTouch();
        finished = true;
    }
}
