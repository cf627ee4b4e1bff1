/*
 * Runnable that the tutorial controller posts to its handler to play the current step once the
 * delay expires.
 */
package com.zenvibex.minuum;

class TutorialStepTask implements Runnable {
    final TutorialController controller;

    TutorialStepTask(TutorialController controller)
    {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.playCurrentStep();
    }
}
