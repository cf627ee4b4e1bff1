/*
 * Runs the shift/mode button. A press moves the shift state to its pressed form and opens a
 * mode-choices popup, and sliding highlights a popup button. A release either applies the popup
 * choice or, when no popup exists, treats a release over the button as a tap. Only one pointer is
 * tracked at a time, through activePointerId. Every finish except a tap cycles to the next state,
 * while onReset and setShiftState set the state directly, each pushing it to the mode button.
 */
package com.zenvibex.minuum.gesture;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.zenvibex.input.listeners.ShiftHandler;
import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.StringUtils;
import com.zenvibex.minuum.ui.ModeChoicesPopup;
import com.zenvibex.minuum.ui.ShiftState;
import com.zenvibex.minuum.ui.ViewUtils;

public class ShiftTouchHandler implements ShiftHandler {
	private ShiftState shiftState = ShiftState.SHIFT_OFF;
	private Handler handler = new Handler();
	private MinuumKeyboardService service;
	private int activePointerId = Integer.MAX_VALUE;
	private Runnable showPopupTask = new PopupShowTask( this );
	private ModeChoicesPopup popup;
	private int popupX;
	private int popupY;
	private KeyboardViewBase keyboard;
	/**
	 * True if the next move event should be ignored.
	 */
	private boolean ignoreMove = false;
	
	public ShiftTouchHandler(MinuumKeyboardService service) {
		this.service = service;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( ! service.getController().isTouchLocked() ) {
			switch( event.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if( activePointerId == Integer.MAX_VALUE ) {
					activePointerId = ViewUtils.getActionPointerId( event );
					// The true flag is passed only here, on press; every other button update
					// passes false.
					shiftState = shiftState.pressedState();
					service.getKeyboardView().updateModeButton( shiftState, true );
					showPopup();
					ignoreMove = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Ups of any other pointer are ignored, so a second finger lifting does not end
				// the gesture.
				if( ViewUtils.getActionPointerId( event ) == activePointerId ) {
					int pointerIndex = event.findPointerIndex( activePointerId );
					int wx = (int) event.getX( pointerIndex );
					int wy = (int) event.getY( pointerIndex );
					if( popup != null ) {
						mapPosition( wx, wy );
						// The release point, in popup coordinates, decides the popup's outcome
						// before the popup is dismissed and the state cycles.
						popup.handleOutsideTouch( popupX, popupY );
						dismissPopup();
						cycleShiftState();
					} else {
						dismissPopup();
						// A release that isPointInView places on the mode button, given margins of
						// 10 and 10, is a tap; anywhere else cycles the state.
						if( ViewUtils.isPointInView( getModeButton(), wx, wy, 10, 10 ) ) {
							handleShiftTap();
						} else {
							cycleShiftState();
						}
					}
					activePointerId = Integer.MAX_VALUE;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if( ViewUtils.getActionPointerId( event ) == activePointerId ) {
					dismissPopup();
					cycleShiftState();
					activePointerId = Integer.MAX_VALUE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if( ignoreMove ) {
					ignoreMove = false;
					return false;
				}
				if( popup != null ) {
					int pointerIndex = event.findPointerIndex( activePointerId );
					if( pointerIndex != -1 ) {
						int wx = (int) event.getX( pointerIndex );
						int wy = (int) event.getY( pointerIndex );
						mapPosition( wx, wy );
						popup.selectButtonAt( popupX, popupY );
					}
				}
				break;
			}
		}
		return false;
	}
	// maps a position on the mode button's layout into popup coordinates
	private void mapPosition( int wx, int wy ) {
		KeyboardViewBase layout = getKeyboardLayout();
		// Both positions are re-read on every call. popup must be non-null here, which both
		// callers check.
		layout.locateOnScreen();
		popup.locateOnScreen();
		int left = layout.toScreenX( wx );
		popupX = popup.toLocalX( left );
		int top = layout.toScreenY( wy );
		popupY = popup.toLocalY( top );
	}
	
	final void showPopup() {
		popup = ModeChoicesPopup.create( service, service, shiftState );
	}
	
	private void dismissPopup() {
		handler.removeCallbacks( showPopupTask );
		if( popup != null ) {
			popup.dismiss();
			popup = null;
		}
	}
	
	private void cycleShiftState() {
		// nextState is applied to the current state, including the pressed form set on down.
		shiftState = shiftState.nextState();
		service.getKeyboardView().updateModeButton( shiftState, false );
	}
	
	private void handleShiftTap() {
		// Only alt mode returns to the first keyboard; both branches then refresh the button.
		final ShiftState currentShiftState = shiftState;
		if( currentShiftState.isAltMode() ) {
			service.getController().selectFirstKeyboard();
			service.getKeyboardView().updateModeButton( currentShiftState, false );
		} else {
			service.getKeyboardView().updateModeButton( currentShiftState, false );
		}

	}
	
	private View getModeButton() {
		return service.getKeyboardView().getModeButton();
	}
	
	private KeyboardViewBase getKeyboardLayout() {
		// Wraps the mode button anew on each call and keeps the latest wrapper in keyboard.
		keyboard = ViewUtils.wrapView( service, getModeButton() );
		return keyboard;
	}
	
	@Override
	public void onReset() {
		ShiftState newState;
		boolean allowShift = false;
		// Layouts with shift disabled always reset to alt mode.
		if( service.getCurrentLayout().isShiftDisabled() ) {
			newState = ShiftState.ALT_MODE;
		} else {
			InputConnection connection = service.getCurrentInputConnection();
			if( connection == null ) {
				// With no connection the state drops to off and the method returns before
				// dismissPopup runs.
				setShiftState( ShiftState.SHIFT_OFF );
				return;
			}
			try {
				// Reads one character before the cursor. With auto-capitalize enabled, a newline
				// gives SHIFT_ON and "a" gives SHIFT_OFF; a null result leaves allowShift false,
				// so off.
				CharSequence text = connection.getTextBeforeCursor( 1, 0 );
				if( text != null ) {
					allowShift = service.isAutoCapitalizeEnabled() &&
							StringUtils.isEmptyOrNewline( text.toString() );
				}
			} catch( Exception e ) {
				// If the read throws, the auto-capitalize setting alone decides.
				allowShift = service.isAutoCapitalizeEnabled();
			}

			newState = allowShift ? ShiftState.SHIFT_ON : ShiftState.SHIFT_OFF;
		}
		setShiftState( newState );
		dismissPopup();
	}
	
	@Override
	public void setShiftState( ShiftState state ) {
		shiftState = state;
		service.getKeyboardView().updateModeButton( state, false );
	}
	
	@Override
	public ShiftState getShiftState() {
		return shiftState;
	}
}
