/*
 * Drives a press-and-slide options popup for the comma or period button. The first pointer down
 * opens the popup and records that pointer, and moves of that pointer update the highlighted
 * option. Any up or cancel acts on the selection, either starting voice input or committing the
 * chosen key, then closes the popup and frees the pointer slot. onTouchEvent always returns false,
 * so no event is consumed.
 */
package com.zenvibex.minuum.gesture;

import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.zenvibex.input.listeners.TouchListener;
import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.ui.OptionsPopup;
import com.zenvibex.minuum.ui.ViewUtils;

public class PopupTouchHandler implements TouchListener {
	private MinuumKeyboardService service;
	private OptionsPopup popup;
	private int buttonId;
	private String label;
	/**
	 * Integer.MAX_VALUE means no pointer is tracked, so a second finger going down while one is
	 * held is ignored.
	 */
	private int activePointerId = Integer.MAX_VALUE;
	/**
	 * Set when the popup opens; the first move after that is dropped without changing the
	 * selection.
	 */
	private boolean suppressNextMove = false;
	
	public PopupTouchHandler(MinuumKeyboardService service, int buttonId, String label, int optionsId) {
		this.service = service;
		popup = new OptionsPopup(service, optionsId);
		this.buttonId = buttonId;
		this.label = label;
	}
	
	private void setButtonPressed( boolean pressed ) {
		KeyboardHost view = service.getKeyboardView();
		view.setButtonPressed( pressed, buttonId );
	}
	
	public void hidePopup() {
		if( popup != null ) {
			// Touch input to the popup is turned off even when it is not showing.
			popup.setTouchable( false );
			if( popup.isShowing() ) {
				popup.close();
			}
		}
	}

	public void showOptions(Point p) {
		ImageButton view;
		// Only the comma button id anchors on the comma button; every other id falls back to the
		// period button.
		switch( buttonId ) {
		case R.id.commabutton:
			view = service.getKeyboardView().getCommaButton();
			break;
		default:
			view = service.getKeyboardView().getPeriodButton();
			break;
		}
		popup.showOptions(view, label);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if( ! service.getController().isTouchLocked() ) {
			switch( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if( activePointerId == Integer.MAX_VALUE ) {
					activePointerId = ViewUtils.getActionPointerId( event );
					showOptions( new Point( (int) event.getX(), (int) event.getY() ) );
					setButtonPressed( true );
					suppressNextMove = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				if( R.id.voice == popup.getSelectedId() ) {
					service.startVoiceInput();
				} else {
					Key key = popup.getSelectedKey();
					if( key != null ) {
						service.getController().commitKey( key );
					}
				}
				hidePopup();
				setButtonPressed( false );
				activePointerId = Integer.MAX_VALUE;
				break;
			case MotionEvent.ACTION_MOVE:
				if( suppressNextMove ) {
					suppressNextMove = false;
					return false;
				}
				if( popup != null ) {
					// findPointerIndex gives -1 when the tracked pointer is absent from the event,
					// and the update is then skipped.
					int pointerIndex = event.findPointerIndex( activePointerId );
					if( pointerIndex != -1 ) {
						int ex = (int) event.getX( pointerIndex );
						int ey = (int) event.getY( pointerIndex );
						popup.updateSelection(new Point( ex, ey ));
					}
				}
				break;
			}
		}
		return false;
	}
}
