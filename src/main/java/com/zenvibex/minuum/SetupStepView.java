package com.zenvibex.minuum;

import android.app.Activity;
import android.widget.ImageView;

public class SetupStepView {
    // StepViews are used in the SetupActivity to represent the state of a specific step!
    StepViewIds ids;
    private int[] backgrounds;
    private int[] numbers;
    private int[] icons;
    Activity activity;

    /**
     * Leaves every field null; showState needs the other constructor.
     */
    public SetupStepView() {

    }

    /**
     * Each array is indexed by state (0 future, 1 current, 2 completed) and needs three entries.
     * The views are looked up on every call.
     */
    public SetupStepView(StepViewIds ids, int[] backgrounds, int[] icons, int[] numbers, int initialState, Activity activity) {
        // Initialize the ids and images
        this.ids = ids;
        this.backgrounds = backgrounds;
        this.numbers = numbers;
        this.icons = icons;
        this.activity = activity;

        showState(initialState);
    }

    void showState(int state) {
        // Show the state number (a value from 0 to 2)
        ImageView background = (ImageView) activity.findViewById(ids.getStepId());
        ImageView number = (ImageView) activity.findViewById(ids.getNumberId());

        // The background holds the button image and the image holds the icon.
        background.setBackgroundResource(backgrounds[state]);
        background.setImageResource(icons[state]);

        // Stops any running animation on the number before its image changes.
        number.clearAnimation();
        number.setImageResource(numbers[state]);
    }
}
