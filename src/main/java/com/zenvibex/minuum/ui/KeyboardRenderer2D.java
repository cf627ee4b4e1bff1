/*
 * Draws a two-dimensional grid keyboard. layoutKeys rebuilds every row's and button's pixel bounds
 * when the view size differs from the size stored on the keyboard, writes them into the Row and
 * Button fields, and resizes the label paints. draw then walks rows and buttons, skips those
 * outside the clip, places the backspace and shift ImageButtons over their keys, and paints each
 * GLYPH button as a zoom highlight, a pressed accent, or a nine-patch with up to three labels. Any
 * other button mode throws.
 */
package com.zenvibex.minuum.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.ButtonMode;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.Row;
import com.zenvibex.minuum.ui.feedback.ZoomInfo2D;

public class KeyboardRenderer2D extends BaseRenderer {
    
    /**
     * Gap between buttons in a row; draw also grows each button by this much for its clip test and
     * background bounds.
     */
    private static final int buttonMargin = 8;
    /**
     * Vertical gap above the first row, between rows and below the last.
     */
    private static final int rowMargin = 16;

    private Paint primaryPaint;
    private Paint secondaryPaint;
    /**
     * Loaded once, on the first layout that actually runs.
     */
    private Typeface regularTypeface;
    private Typeface lightTypeface;
    
    public KeyboardRenderer2D() {
        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);
        primaryPaint.setTextSize(20);
        primaryPaint.setAlpha(255);
        primaryPaint.setShadowLayer(0.000001f, 0, -2, 0x88000000);
        
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
        secondaryPaint.setTextSize(22);
        secondaryPaint.setAlpha(255);
        secondaryPaint.setShadowLayer(0.000001f, 0, -2, 0x88000000);
        secondaryPaint.setColor(0xffaaaaaa);
    }
    
    /**
     * Divides the width, less one side margin and one gap per neighbour pair, by the row's total
     * weight; ten GLYPH buttons in 1080 px give (1080-8-72)/20 = 50. An empty row would divide by
     * zero.
     */
    private int computeUnitWidth(int width, Row row) {
        Button[] buttons = row.getButtons();
        int units = 0;
        for (Button b : buttons) {
            units += unitWeight(b);
        }
        int sideMargins = buttonMargin;
        int col2colMargins = buttonMargin * (buttons.length - 1);
        return (width - sideMargins - col2colMargins) / units;
    }
    
    private int unitWeight(Button b) {
        // A mode button is 3 units and a letter 2, so mode keys are 1.5 times as wide.
        return b.getMode() != ButtonMode.GLYPH ? 3 : 2;
    }

    /**
     * Width of the buttons plus inner gaps, without side margins, used to centre the row.
     */
    private int rowWidth(Row row, int unitWidth) {
        Button[] buttons = row.getButtons();
        int units = 0;
        for (Button b : buttons) {
            units += unitWeight(b);
        }
        
        int col2colMargins = buttonMargin * (buttons.length - 1);
        return unitWidth * units + col2colMargins;
    }
    
    private void layoutKeys(Keyboard keyboard, PrimaryKeyboardView view){
        
        // The keyboard stores the size it was last laid out for.
        int kbddH = keyboard.getPixelHeight();
        int kbddW = keyboard.getPixelWidth();
        
        int viewW = view.getWidth();
        int viewH = view.getHeight();
        
        // Same size as last time, so stored bounds and paint sizes are still valid.
        if (kbddH == viewH && kbddW == viewW) return;
        
        Row[] rows = keyboard.getRows();
        int rowN = rows.length;

        // Only the first row sets the unit width, and the other rows are centred using it.
        int unitWidth = computeUnitWidth(viewW, rows[0]);
        // Example: viewH 400 and 4 rows leave 400-80 = 320, so rows are 80 high and primary text
        // is 40.
        int verticalSpace = (viewH - (rowN + 1) * rowMargin);
        int rowHeight = verticalSpace / rowN;
        int texth = (int) (rowHeight * 0.5);
        
        int y1 = rowMargin;
        int y2 = y1 + rowHeight;
        for (Row r : rows) {
            Button[] buttons = r.getButtons();
            r.top = y1; 
            r.bottom = y2; 

            // With ten letters at unit 50 the row is 1072 wide, so it starts at x=4.
            int x = (viewW - rowWidth(r, unitWidth)) / 2;
            for (Button b : buttons) {
                int w = unitWeight(b);
                int buttonWidth = w * unitWidth;
                b.top = y1;
                b.bottom = y2;
                b.left = x;
                b.right = x+buttonWidth;
                x += buttonWidth + buttonMargin;
            }

            y1 = y2 + rowMargin;
            y2 = y1 + rowHeight;
        }
        // Stored after layout so the next draw at this size skips the work.
        keyboard.setPixelHeight(viewH);
        keyboard.setPixelWidth(viewW);

        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(service.getAssets(), "zRoboto-Regular.ttf");
            lightTypeface = Typeface.createFromAsset(service.getAssets(), "zRoboto-Light.ttf");
        }
        // Paint sizes follow the row height on every relayout, and secondary text is 60% of
        // primary.
        primaryPaint.setTextSize(texth);
        primaryPaint.setTypeface(lightTypeface);
        secondaryPaint.setTextSize((int) (texth * 0.6f));
        secondaryPaint.setTypeface(regularTypeface);
    }
    
    @Override
    public void draw(Keyboard keyboard, Canvas c) {
        PrimaryKeyboardView view = service.getPrimaryKeyboardView();
        Resources res = view.getResources();
        Rect clip = c.getClipBounds();
        // The two key backgrounds are fetched from resources on every draw.
        NinePatchDrawable normalKey = (NinePatchDrawable) res.getDrawable(R.drawable.mbutton);
        NinePatchDrawable pressedKey = (NinePatchDrawable) res.getDrawable(R.drawable.mbutton_pressed);       
        
        // Layout must come first, since the clip tests and drawing below read the row and button
        // bounds it writes.
        layoutKeys(keyboard, view);
        
        ZoomInfo2D zoomView = view.getZoomViewInfo2D();
        boolean zoomActive = (zoomView != null && zoomView.isActive());
        
        Rect r = new Rect();
        Row[] rows = keyboard.getRows();
        int rowIndex = -1;
        // rowIndex also picks the row's primary label colour from the three glowColors, so the
        // grid must have no more than three rows.
        for (Row row : rows) {
            rowIndex++;
            r.left = 0;
            r.right = view.getWidth();
            r.top = row.top;
            r.bottom = row.bottom;
            // Whole rows outside the clip are skipped before any button is tested.
            if (!Rect.intersects(clip, r)) continue;

            primaryPaint.setColor(AbstractKeyboardRenderer.glowColors[rowIndex]);
            // The primary baseline sits at 65% of the row height, and secondary labels sit one
            // secondary text size below the row top.
            float base1 = row.top + (row.bottom - row.top) * 0.65f;
            float base2 = row.top + secondaryPaint.getTextSize();
            for (Button b : row.getButtons()) {
                // The rectangle is widened by buttonMargin on every side and serves as both the
                // clip test and the background bounds.
                r.left = b.left - buttonMargin;
                r.right = b.right + buttonMargin;
                r.top = b.top - buttonMargin;
                r.bottom = b.bottom + buttonMargin;
                if (!Rect.intersects(clip, r)) continue;
                ButtonMode mode = b.getMode();
                
                //Draw button background and mode buttons
                switch (mode) {
                case BACKSPACE:
                case SHIFT:
                	//Fit the mode button to the key's bounds
                    ImageButton modeBtn = null;
                    // Backspace and shift are real ImageButton views placed over the key instead
                    // of drawn on the canvas.
                    switch(mode) {
	                    case BACKSPACE:
		                	modeBtn = view.getBackspaceButton2D();
		                	break;
	                    case SHIFT:
                    		modeBtn = view.getModeButton2D();
                    		break;
	                    default:
	                    	throw new IllegalStateException("Missing case in the code");
                    }
                	// A missing view means nothing is placed or drawn for this key.
                	if (modeBtn == null) break;
                    int width = r.right - r.left;
                    int height = r.bottom - r.top;
                    int x = r.left;
                    int y = r.top;
                    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) modeBtn.getLayoutParams();
                    // Layout params are replaced only when they change, since setLayoutParams
                    // requests a new layout.
                    if (lp.width != width || lp.height != height || lp.y != y || lp.x != x) {
                        lp.width = width;
                        lp.height = height;
                        lp.x = x;
                        lp.y = y;
                        modeBtn.setLayoutParams(lp);
                    }
                    // The view is shown once it has bounds.
                    if (modeBtn.getVisibility() == View.GONE) {
                        modeBtn.setVisibility(View.VISIBLE);
                    }
                	break;
                case GLYPH:
                    // The button is compared by identity with the one that the zoom view
                    // tracks.
                    if (zoomActive && b == zoomView.getButton()) {
                        RectF rect = new RectF(b.left, b.top, b.right, b.bottom);
                        // The accent covers the lower 80% of the key; for top 16 and bottom 96,
                        // topAccent is 16+80*2/10 = 32.
                        int topAccent = b.top + (b.bottom - b.top) * 2 / 10;
                        r.left = b.left;
                        r.right = b.right;
                        r.top = topAccent;
                        r.bottom = b.bottom;
                        // save and restore keep the accent clip from limiting later drawing.
                        c.save();
                        c.clipRect(r);
                        c.drawRoundRect(rect, 3, 3, zoomView.isLetterSelected()
                                ? ZoomInfo2D.accentPaint : ZoomInfo2D.plainPaint);
                        c.restore();
                        // The path links the accent's top edge to the zoom view's start and end x
                        // at its bottom y.
                        Path path = new Path();
                        path.moveTo(r.left, r.top);
                        path.lineTo(zoomView.getStartX(), zoomView.getBottomY());
                        path.lineTo(zoomView.getEndX(), zoomView.getBottomY());
                        path.lineTo(r.right, r.top);
                        path.lineTo(r.left, r.top);
                        c.drawPath(path, zoomView.isLetterSelected()
                                ? ZoomInfo2D.selectedPaint : ZoomInfo2D.cellPaint);
                    } else if (b.isPressed()) {
                        RectF rect = new RectF(b.left, b.top, b.right, b.bottom);
                        int topAccent = b.top + (b.bottom - b.top) * 2 / 10;
                        r.left = b.left;
                        r.right = b.right;
                        r.top = topAccent;
                        r.bottom = b.bottom;
                        c.save();
                        c.clipRect(r);
                        c.drawRoundRect(rect, 3, 3, ZoomInfo2D.accentPaint);
                        c.restore();
                    } else {
                        NinePatchDrawable kb = b.isPressed() ? pressedKey : normalKey; 
                        kb.setBounds(r);
                        kb.draw(c);

                        //Draw labels
                        Key p = b.getPrimaryKey();
                        Key s = b.getSecondaryKey();
                        Key t = b.getTertiaryKey();
                        String l;
                        float textWidth;
                        // Each label is optional: primary is centred, secondary left-aligned and
                        // tertiary right-aligned, each 4 px in from the button edge.
                        if (p != null) {
                            l = p.getOutput();
                            textWidth = primaryPaint.measureText(l);
                            c.drawText(l, (b.left + b.right - textWidth) / 2, base1, primaryPaint);
                        }
                        if (s != null) {
                            // primary aligned in the center
                            // secondary aligned to the left
                            l = s.getOutput();
                            c.drawText(l, b.left + 4, base2, secondaryPaint);
                        }
                        if (t != null) {
                            //tertiary aligned to the right
                            l = t.getOutput();
                            textWidth = secondaryPaint.measureText(l);
                            c.drawText(l, b.right - textWidth - 4, base2, secondaryPaint);
                        }
                    }
                    
                    break;
                // Any ButtonMode other than BACKSPACE, SHIFT and GLYPH throws, so a new mode needs
                // its own case.
                default:
                	throw new IllegalStateException("Missing case in the code");
                }
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // No state is kept, because the grid reads pressed state from each Button.
        super.setPressed(pressed);
    }

}
