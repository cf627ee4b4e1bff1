/*
 * Holds the two Android view ids of one setup step; both are fixed in the constructor and are only
 * read back afterwards.
 */
package com.zenvibex.minuum;

/**
 * The view ids of one setup step: the step's button image and its number image.
 */
public class StepViewIds {
    private final int stepId;
    private final int numberId;

    public StepViewIds(int stepId, int numberId) {
        this.stepId = stepId;
        this.numberId = numberId;
    }

    public int getStepId() {
        return stepId;
    }

    public int getNumberId() {
        return numberId;
    }
}
