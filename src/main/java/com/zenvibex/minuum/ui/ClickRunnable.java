/*
 * Clicks the owning ModeChoicesPopup's selectedButton as it stands when run, not when the runnable
 * was created.
 */
package com.zenvibex.minuum.ui;

class ClickRunnable implements Runnable
{
	final ModeChoicesPopup owner;

    ClickRunnable(ModeChoicesPopup popup) {
		super();
		owner = popup;
	}

	@Override
	public void run()
    {
        owner.selectedButton.performClick();
    }
}
