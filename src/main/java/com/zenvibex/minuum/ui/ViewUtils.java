/*
 * Collects static view helpers. Dialog creation picks the Holo factory above Gingerbread MR1 and
 * the plain one otherwise. wrapView adapts any view to KeyboardViewBase coordinate conversion. The
 * hit tests, span tagging, background setting and pointer-id lookup stand alone.
 */
package com.zenvibex.minuum.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * Static utility methods for various purposes.
 *
 */
public class ViewUtils {
	
	/**
	 * Gets the diagonal screen size in inches
	 */
	public static float getDiagonalInches(View view) {
		DisplayMetrics dm = (view.getResources().getDisplayMetrics());
		// Pixels divided by densityDpi give inches per side; 1080 by 1920 at 480 dpi is 2.25 by 4,
		// a diagonal of about 4.59.
		float x = ((float) dm.widthPixels / dm.densityDpi);
		float y = ((float) dm.heightPixels / dm.densityDpi);

		return (float) Math.sqrt(x * x + y * y);

	}
	
	public static int getActionPointerId(MotionEvent e) {
		// The pointer index is masked and shifted out of the action, then mapped to that pointer's
		// id.
		return e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	}
	
	public static AlertDialog.Builder createAlertBuilder(Context context) {
		return ViewUtils.isHoneycombPlus() ? HoloDialogFactory.createBuilder(context) : DialogFactory.createBuilder(context);
	}
	
	public static KeyboardViewBase wrapView(MinuumKeyboardService service, View view) {
		if(view instanceof KeyboardViewBase) {
			return (KeyboardViewBase) view;
		}
		return new ViewOffsetHelper(service, view);
	}
	
	public static CharSequence applySpans(CharSequence sequence, String tag, CharacterStyle... spans) {
		if(sequence == null || sequence.length() == 0) {
			return sequence;
		}
		final int tagLength = tag.length();
		// Every span covers the text between the first two occurrences of tag. With no tag, spanTo
		// is -1 and the input comes back unchanged; '*hi*' with tag '*' gives spans over 1 to 3.
		final int spanFrom = sequence.toString().indexOf(tag) + tagLength;
		final int spanTo = sequence.toString().indexOf(tag, spanFrom);
		if(spanFrom > -1 && spanTo > -1) {
			SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
			for(CharacterStyle span : spans) {
				builder.setSpan(span, spanFrom, spanTo, 0);
			}
			// The trailing tag goes first, so spanFrom still marks the leading one; the spans
			// shift with the text, leaving 'hi' styled.
			builder.delete(spanTo, spanTo + tagLength);
			builder.delete(spanFrom - tagLength, spanFrom);
			return builder;
		} else {
			return sequence;
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists only from API 16, so older releases use the deprecated setter.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		}else{
			view.setBackground(drawable);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void clearPopupBackground(PopupWindow popupWindow) {
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	static boolean isHoneycombPlus() {
		// True from API 11 (Honeycomb) upward.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	
	public static boolean isXInView(View view, int x, int tolerance) {
		// tolerance widens the accepted range on both sides. With width 100 and tolerance 10, x
		// from -10 to 110 passes.
		return x >= 0 - tolerance && x <= view.getWidth() + tolerance;
	}
	
	public static boolean isPointInView(View view, int x, int y, int toleranceX, int toleranceY) {
		return isXInView(view, x, toleranceX) && (y >= 0 - toleranceY) && y <= view.getHeight() + toleranceY;
	}

	public static ProgressDialog createProgressDialog(Context context) {
		return ViewUtils.isHoneycombPlus() ? HoloDialogFactory.createProgressDialog(context) : DialogFactory.createProgressDialog(context);
	}
}
