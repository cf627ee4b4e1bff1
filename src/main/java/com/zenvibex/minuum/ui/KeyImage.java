/*
 * Lists the keyboard segment images, each loaded from its drawable resource as both a Drawable and
 * a decoded Bitmap. loadAll must run before getDrawable or getBitmap, which return null until
 * then.
 */
package com.zenvibex.minuum.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.zenvibex.minuum.R;

public enum KeyImage {
	KB_LEFT(R.drawable.kb_left_dark),
	KB_MIDDLE_EVEN(R.drawable.kb_mid_light),
	KB_MIDDLE_ODD(R.drawable.kb_mid_dark),
	KB_RIGHT_EVEN(R.drawable.kb_right_dark),
	KB_RIGHT_ODD(R.drawable.kb_right_light),
	/**
	 * Each pressed variant points at the same resource as its unpressed counterpart.
	 */
	KB_LEFT_PRESSED(R.drawable.kb_left_dark),
	KB_MIDDLE_EVEN_PRESSED(R.drawable.kb_mid_light),
	KB_MIDDLE_ODD_PRESSED(R.drawable.kb_mid_dark),
	KB_RIGHT_EVEN_PRESSED(R.drawable.kb_right_dark),
	KB_RIGHT_ODD_PRESSED(R.drawable.kb_right_light),
	KB_SHADOW_PRESSED(R.drawable.kb_shadow_pressed),
	KB_GLOW_PRESSED(R.drawable.kb_glow_pressed);
	
	private final int resId;
	private Drawable drawable;
	private Bitmap bitmap;
	
	KeyImage(int resId) {
		this.resId = resId;
	}
	
	public static void loadAll(Resources resources) {
		// KB_LEFT serves as the loaded flag: one call fills every constant, so later calls decode
		// nothing.
		if(KB_LEFT.drawable == null) {
			for(KeyImage image : KeyImage.values()) {
				image.loadResources(resources);
			}
		}
	}
	
	private void loadResources(Resources resources) {
		this.drawable = resources.getDrawable(resId);
		this.bitmap = BitmapFactory.decodeResource(resources, resId);
	}
	
	public Drawable getDrawable() {
		return this.drawable;
	}
	
	public Bitmap getBitmap() {
		return this.bitmap;
	}
}
