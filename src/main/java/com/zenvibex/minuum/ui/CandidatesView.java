/*
 * Shows up to ten word suggestions in a horizontal strip. It sizes and highlights them, commits
 * one on tap, and offers to remove it from the dictionary on long press. attach binds the ten
 * candidate TextViews and nine separators by id and must run before any list is set.
 * setCandidateList stores the list and selection, shows one slot per candidate and hides the rest;
 * relayout replays the stored state after a resize. Touches on the strip, slots and separators all
 * reach onTouch, which follows one pointer as a Gesture and hands it to the service's gesture
 * handler on release.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.keyboard.views.CandidatesController;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.gesture2.SwipeDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CandidatesView extends HorizontalScrollView implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, CandidatesController {
	/**
	 * Slot views in CANDIDATE_IDS order, filled by attach, so slot i shows candidate i.
	 */
	private List candidateViews;
	private static final int[] CANDIDATE_IDS = {
		R.id.candidate_1,
		R.id.candidate_2,
		R.id.candidate_3,
		R.id.candidate_4,
		R.id.candidate_5,
		R.id.candidate_6,
		R.id.candidate_7,
		R.id.candidate_8,
		R.id.candidate_9,
		R.id.candidate_10
	};
	/**
	 * Nine separators for ten slots: separator i-1 is shown or hidden along with slot i, so slot 0
	 * has none.
	 */
	private static final int[] SEPARATOR_IDS = {
		R.id.separator_1,
		R.id.separator_2,
		R.id.separator_3,
		R.id.separator_4,
		R.id.separator_5,
		R.id.separator_6,
		R.id.separator_7,
		R.id.separator_8,
		R.id.separator_9,
	};
	MinuumKeyboardService keyboardService;
	private List separatorViews;
	/**
	 * Id of the pointer being followed, or Integer.MAX_VALUE when none; only the first pointer
	 * down starts a gesture.
	 */
	private int pointerId;
	private Gesture gesture;
	/**
	 * Highest pointer count seen in the current touch, reset once a release arrives with one
	 * pointer left.
	 */
	private int maxPointerCount;
	List candidates;
	int selectedIndex;
	private Drawable selectedBackground;

	public CandidatesView(Context context) {
		this(context, null, 0);
	}

	public CandidatesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public CandidatesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pointerId = Integer.MAX_VALUE;
		gesture = null;
		maxPointerCount = 0;
		candidateViews = new ArrayList();
		separatorViews = new ArrayList();
		// Starts empty so relayout has a list to lay out before any suggestions arrive.
		candidates = Collections.unmodifiableList(new ArrayList());
		// -1 matches no slot, since slot indices start at 0.
		selectedIndex = -1;
		selectedBackground = getResources().getDrawable(R.drawable.candidate_background_color);
	}

	@Override
	public void clearCandidates() {
		// relayout passes this empty list on, so every slot and separator ends up hidden.
		this.candidates = new ArrayList(0);
		this.selectedIndex = -1;
		relayout();

	}

	@Override
	public void attach(MinuumKeyboardService service) {
		keyboardService = service;
		setOnTouchListener(this);
		// findViewById searches this view's children, so the layout must already hold the slots;
		// each candidate id is cast to TextView.
		for (int id : CANDIDATE_IDS) {
			this.candidateViews.add((TextView) findViewById(id));
		}
		for (int id : SEPARATOR_IDS) {
			// Separators get the same touch listener, so a touch starting between words is
			// followed too.
			findViewById(id).setOnTouchListener(this);
			this.separatorViews.add(findViewById(id));
		}
		for (TextView candidateView : (List<TextView>) this.candidateViews) {
			candidateView.setOnClickListener(this);
			candidateView.setOnLongClickListener(this);
			candidateView.setOnTouchListener(this);
		}

	}

	@Override
	public void setCandidateList(List candidates, int selectedIndex) {
		// An empty list keeps the stored candidates and selection. The loop below still uses the
		// argument, so every slot is hidden, and a later relayout() lays out the stored list again.
		if (candidates.size() > 0) {
			this.candidates = candidates;
			this.selectedIndex = selectedIndex;
		}
		int width = getMeasuredWidth();
		// Width is 0 before the first measure. onSizeChanged calls relayout() once a width exists,
		// which re-runs this with the stored list.
		if (width == 0) return;
		int numCandidates = candidates.size();
		int nViews = this.candidateViews.size();

		for (int i = 0; i < nViews; i++) {
			TextView candidateView = (TextView) this.candidateViews.get(i);
			if (numCandidates > i) {
				// Resets scaling before the measurement below, so a squeeze applied to an earlier,
				// longer word is not carried over.
				candidateView.setTextScaleX(1.0F);
				String candidateText = (String) candidates.get(i);

				// Each slot gets at least a fifth of the width, or 0.98/n when that is larger: 3
				// candidates on 1000 px gives about 326 px each, while 8 candidates gives 200 px
				// each, so the strip grows wider than the view and scrolls.
				double minWidth = Math.max(0.2D, 0.98F / numCandidates);
				int viewMinWidth = (int) (width * minWidth);

				float textWidth = candidateView.getPaint().measureText(candidateText);

				candidateView.setText(candidateText);
				candidateView.setMinWidth(viewMinWidth);
				candidateView.setMinimumWidth(viewMinWidth);

				// Scale text if it's too big
				float textPad = Math.max(0.3F, 0.9F / numCandidates);
				float maxLen = textPad * width;
				if (textWidth > maxLen) {
					float scale = maxLen / textWidth;
					candidateView.setTextScaleX(scale);
				}
				candidateView.setVisibility(View.VISIBLE);
				candidateView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

				// The selected slot gets black text on the highlight drawable; the others white
				// text on a clear background.
				if (i == selectedIndex) {
					candidateView.setTextColor(Color.BLACK);
					candidateView.setBackgroundDrawable(this.selectedBackground);
				}
				else {
					candidateView.setTextColor(Color.WHITE);
					candidateView.setBackgroundColor(Color.TRANSPARENT);
				}
				if (i > 0) {
					((View) this.separatorViews.get(i - 1)).setVisibility(View.VISIBLE);
				}
			}
			else {
				candidateView.setVisibility(View.GONE);
				candidateView.setMinWidth(0);
				candidateView.setMinimumWidth(0);
				// Zero min widths and zero-size params keep a hidden slot from holding the width
				// it had before.
				candidateView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				if (i > 0) {
					((View) this.separatorViews.get(i - 1)).setVisibility(View.GONE);
				}
			}
		}
		invalidate();
		// A new list is shown from the first candidate.
		scrollTo(0, 0);
	}

	@Override
	public void relayout() {
		setCandidateList(this.candidates, this.selectedIndex);
	}

	@Override
	public void onClick(View v) {
		// Commits the text the slot shows, which is the text setCandidateList set.
		String candidateText = (String) ((TextView) v).getText();
		keyboardService.getController().commitText(candidateText);
	}

	@Override
	public boolean onLongClick(View view) {
		TextView textView = (TextView) view;
		final String candidateText = (String) textView.getText();
		// A single punctuation candidate gets no removal dialog; returning false leaves the long
		// press unhandled.
		if (candidateText.matches("[\\.\\,\\?\\!]")) {
			return false;
		}

		AlertDialog.Builder builder = ViewUtils.createAlertBuilder(keyboardService.getBaseContext());
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Remove the word \"" + candidateText + "\" from your dictionary?")
		.setPositiveButton("Remove!", new WordDeleteListener(this, candidateText, textView))
		.setNegativeButton("Cancel", null);

		AlertDialog alertDialog = builder.create();

		final Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is tied to the keyboard view's window through its token and the
		// attached-dialog window type.
		lp.token = keyboardService.getPrimaryKeyboardView().getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		Display display = window.getWindowManager().getDefaultDisplay();
		Point windowSize = new Point();
		windowSize.set(display.getWidth(), display.getHeight());

		// Lifts the dialog by twice the keyboard height from half the display height: with a 1280
		// px display and a 300 px keyboard, y is 640 - 600 = 40.
		lp.y = (windowSize.y/2) - keyboardService.getPrimaryKeyboardView().getHeight() * 2;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		alertDialog.show();

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width is skipped, since setCandidateList would return early for it anyway.
		if (w != 0)
			relayout();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int pointerCount = event.getPointerCount();
		this.maxPointerCount = Math.max(pointerCount, this.maxPointerCount);
		int index;
		int x, y;
		// While the controller locks touch, every event is consumed here and the gesture state is
		// left as it is.
		if (keyboardService.getController().isTouchLocked()) {
			return true;
		}
		// Masking strips the pointer index, so pointer-down and pointer-up events match
		// their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			// Later pointers leave the current gesture alone until it is released or cancelled.
			if (this.pointerId == Integer.MAX_VALUE) {
				this.pointerId = ViewUtils.getActionPointerId(event);
				index = event.findPointerIndex(this.pointerId);

				this.gesture = new Gesture(this.pointerId);

				x = (int)event.getX(index);
				y = (int)event.getY(index);

				this.gesture.addSample(event.getEventTime(), new Point(x, y));
			}

			// Returning false lets the slot still run its own click and long-click handling.
			return false;

		case MotionEvent.ACTION_MOVE:
			index = event.findPointerIndex(this.pointerId);
			// The followed pointer is not in this event, so no sample is added and false is
			// returned.
			if (index == -1) {
				break;
			}

			x = (int)event.getX(index);
			y = (int)event.getY(index);
			this.gesture.addSample(event.getEventTime(), new Point(x, y));
			return false;

		case MotionEvent.ACTION_CANCEL:
			this.maxPointerCount -= 1;
			// A cancel clears tracking only when its pointer is the one being followed.
			if (ViewUtils.getActionPointerId(event) == this.pointerId) {
				this.pointerId = Integer.MAX_VALUE;
			}
			return false;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:

			if (this.maxPointerCount == 2) {
			}
			if (pointerCount == 1) {
				this.maxPointerCount = 0;
			}
			// Only the followed pointer's release completes the gesture; it is passed with the
			// keyboard's velocity scale, and tracking is cleared so the next down can start a new
			// one.
			if (ViewUtils.getActionPointerId(event) == this.pointerId) {
				keyboardService.getController().getGestureHandler().onKeyPress(this.gesture,
						keyboardService.getKeyboardView().getVelocityScale());

				this.pointerId = Integer.MAX_VALUE;
				// A down swipe also resets modifiers. Down and up swipes consume the release so no
				// click fires; other directions fall through to return false, which lets a tap
				// commit the word.
				if (this.gesture.getDirection() == SwipeDirection.DOWN)
				{
					keyboardService.getController().resetModifiers();
					return true;
				}
				if (this.gesture.getDirection() == SwipeDirection.UP) {
					return true;
				}
			}
		default:
			return false;
		}
		return false;
	}
}
