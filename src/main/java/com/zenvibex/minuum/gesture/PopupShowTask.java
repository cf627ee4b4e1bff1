/*
 * Lets a Handler call ShiftTouchHandler.showPopup as a posted Runnable.
 */
package com.zenvibex.minuum.gesture;

class PopupShowTask implements Runnable {
	final ShiftTouchHandler owner;

	PopupShowTask( final ShiftTouchHandler owner ) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.showPopup();
	}
}
