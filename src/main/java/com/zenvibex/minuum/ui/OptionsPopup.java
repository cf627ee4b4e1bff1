/*
 * Shows a row of option views above a pressed key and tracks which option the finger is over.
 * showOptions restores option widths, resizes the window and finds the option whose text equals
 * the label. It then places the popup so that option sits centered over the anchor view, and
 * highlights it. updateSelection maps a touch point from anchor to popup coordinates and updates
 * the highlight. getSelectedKey and getSelectedId read the result; keys are cached by text in a
 * static map shared by all instances.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Key;

import java.util.HashMap;
import java.util.Map;

public class OptionsPopup extends BasePopup
{
	private KeyboardViewBase anchor;
	private static Map optionCache = new HashMap();
	private int optionWidth;
	private View[] optionViews = null;
	private int selectedIndex = -1;
	/**
	 * Field initializers run after the BasePopup constructor, so the inflated layout exists here
	 * and must contain R.id.options.
	 */
	private LinearLayout contentLayout = (LinearLayout) getContentView();
	private LinearLayout optionsLayout = (LinearLayout) contentLayout.findViewById(R.id.options);

	public OptionsPopup(MinuumKeyboardService service, int resource)
	{
		super(service, resource);
		int childCount = optionsLayout.getChildCount();
		optionViews = new View[childCount];
		for (int i = 0; i < childCount; i++)
		{
			optionViews[i] = optionsLayout.getChildAt(i);
		}
		// The first option's layout width becomes the reference that showOptions restores. The
		// layout needs at least one option, or this index fails.
		optionWidth = optionViews[0].getLayoutParams().width;
	}

	// Highlights the option at the given index; -1 clears the highlight
	private void highlightOption(int index)
	{
		int length = optionViews.length;
		for (int i = 0; i < length; i++)
		{
			boolean selected = i == index;
			View view = optionViews[i];
			ViewUtils.setBackground(view, selected ? backgroundColorRound : backgroundTransparent);
			if (view instanceof TextView)
			{
				((TextView) view).setTextColor(selected ? WHITE : GRAY);
			}
			else if (view instanceof ImageButton)
			{
				((ImageButton) view).setImageResource(selected ? R.drawable.icon_mic_white : R.drawable.icon_mic_gray);
			}
		}
		selectedIndex = index;
	}

	public void updateSelection(Point point)
	{
		if (isShowing())
		{
			// locateOnScreen is a no-op, so x relies on the offset set in showOptions.
			locateOnScreen();
			int x = toLocalX(anchor.toScreenX(point.x));
			int length = optionViews.length;
			View first = optionViews[0];
			View last = optionViews[length - 1];
			int halfWidth = first.getWidth() / 2;
			// The hit range extends half an option width past both ends, and a point outside it
			// clears the highlight. For options spanning 0-40 and 40-80, the range is -20..100,
			// and x=50 gives index 1.
			int left = first.getLeft() - halfWidth;
			int right = last.getRight() + halfWidth;
			int index;
			if (x >= left && x <= right)
			{
				index = 0;
				// This picks the last option whose left edge lies strictly left of x.
				for (int i = 1; i < length && x > optionViews[i].getLeft(); i++)
				{
					index = i;
				}
			}
			else
			{
				index = -1;
			}
			highlightOption(index);
			setContentView(contentLayout);
		}
	}

	public void showOptions(View view, String label)
	{
		KeyboardView keyboardView = service.getKeyboardView();
		int length = optionViews.length;
		boolean resized = false;
		for (int i = 0; i < length; i++)
		{
			if (optionViews[i].getLayoutParams().width != optionWidth)
			{
				optionViews[i].getLayoutParams().width = optionWidth;
				resized = true;
			}
		}
		// The window is forced to re-measure only when some option width had to be restored.
		updateSize(resized);

		// index of the option whose text matches the label, or -1
		int index = 0;
		while (true)
		{
			if (index >= length)
			{
				index = -1;
				break;
			}
			View option = optionViews[index];
			if (option instanceof TextView && label.equals(((TextView) option).getText().toString()))
			{
				break;
			}
			index++;
		}

		anchor = ViewUtils.wrapView(service, view);
		anchor.locateOnScreen();
		keyboardView.locateOnScreen();
		// This is the center of option slot index, assuming equal widths. Width 300 with three
		// options gives 150 for index 1. With no match (index -1) it gives -50, shifting the popup
		// right of the anchor's center.
		int center = getWidth() * (index * 2 + 1) / (length * 2);
		int x = anchor.toScreenX(view.getWidth() / 2) - center;
		// The popup's bottom sits 6px above the anchor's top.
		int y = anchor.toScreenY(0) - getHeight() - 6;
		int localX = keyboardView.toLocalX(x);
		int localY = keyboardView.toLocalY(y);
		// The offset is the popup's screen position, so this popup's toLocalX and toScreenX
		// convert against it.
		setOffset(x, y);
		contentLayout.setFocusable(true);
		contentLayout.setFocusableInTouchMode(true);
		// The content stays invisible while the window appears and the highlight is applied.
		// Because the window is untouchable, touches keep going to the keyboard.
		contentLayout.setVisibility(View.INVISIBLE);
		setTouchable(false);
		showAtLocation(keyboardView.getView(), Gravity.NO_GRAVITY, localX, localY);
		highlightOption(index);
		contentLayout.setVisibility(View.VISIBLE);
	}

	public Key getSelectedKey()
	{
		if (selectedIndex != -1)
		{
			View view = optionViews[selectedIndex];
			if (view instanceof TextView)
			{
				String text = ((TextView) view).getText().toString();
				Key key = (Key) optionCache.get(text);
				if (key == null)
				{
					key = new Key(text);
					optionCache.put(text, key);
				}
				return key;
			}
		}
		return null;
	}

	public int getSelectedId()
	{
		// Returns the selected option's view id, or -1 when nothing is selected.
		return selectedIndex != -1 ? optionViews[selectedIndex].getId() : -1;
	}

	public void close()
	{
		dismiss();
	}
}
