/*
 * Draws the one-dimensional keyboard strip in layers: key background images across the width,
 * secondary labels, a glow bitmap under each active gesture that fades after release, an optional
 * zoom box, then primary labels on top. Two KeyLayer objects supply label paints, baselines and
 * heights, and the primary one also gives the renderer's height. The static bottomInset is set at
 * the start of each draw and read by AbstractKeyLayer.computeMetrics, so it must be current before
 * drawLabels runs.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.gesture2.GesturePhase;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.Layer;
import com.zenvibex.minuum.ui.feedback.ZoomInfo1D;

import java.util.Iterator;

public abstract class AbstractKeyboardRenderer extends BaseRenderer implements HeightProvider {
    /**
     * Static, so every renderer and key layer shares it; draw sets it to 0 when the spacebar is
     * shown, otherwise 5.
     */
    static int bottomInset = 5;
    /**
     * Label colours cycled per key by MultiPaintKeyLayer and chosen per row by KeyboardRenderer2D.
     */
    static final int[] glowColors = {0xfffbf6fa, 0xffb7def0, 0xff89c7e3};
    private KeyLayer primaryLayer;
    private KeyLayer secondaryLayer;
    protected boolean pressed;
    
    public int pressStage = 0;
    /**
     * alpha and selectedKey carry the glow fade from one frame to the next.
     */
    public int alpha = 255;
    public Gesture selectedKey = null;
    
    protected AbstractKeyboardRenderer(KeyLayer primaryLayer, KeyLayer secondaryLayer) {
        super();
        this.primaryLayer = primaryLayer;
        this.secondaryLayer = secondaryLayer;
    }
    
    @Override
    public int getHeight() {
        return primaryLayer.getHeight();
    }

    /**
     * Splits width into kn equal slots starting at x and centres each label in its slot; with
     * width 1000, kn 10 and x 20, key 0 is centred at 70. prepare must run first so the paints and
     * baselines exist.
     */
    protected void drawLabels(Canvas c, Layer layer, int x, int width, int h, Paint paint, KeyLayer keyLayer) {
        keyLayer.prepare(width, h, layer, paint);
        int paini = 0;
        Key[] keys = layer.getKeys();
        int kn = keys.length;
        for (int i = 0; i < kn; i++, paini++) {
            String label = keys[i].getOutput();
            Paint p = keyLayer.getPaint(paini);
            int w = (int) p.measureText(label);
            c.drawText(label,
                    ((2 * i + 1) * width / (kn * 2) + x - w / 2),
                    keyLayer.getLabelY(paini),
                    p);
        }
    }

    @Override
    public void draw(Keyboard keyboard, Canvas canvas) {
        // Set before drawLabels so label baselines use this frame's inset.
        bottomInset = service.getSettings().isShowSpacebar() ? 0 : 5;
        PrimaryKeyboardView view = service.getPrimaryKeyboardView();
        
        ZoomInfo1D zoomView = view.getZoomViewInfo1D();
        boolean zoomActive = (zoomView != null && zoomView.isActive());
        
        KeyImage.loadAll(view.getResources());
        Layer primary = keyboard.getLayer(0);
        Layer secondary = keyboard.getLayer(1);
        Key[] pri = primary.getKeys();
        Key[] sec = secondary.getKeys();
        
        // Background slots use the smaller layer's key count, while the zoom box below divides by
        // the primary count.
        int kn = Math.min(pri.length, sec.length);
        // An even key count selects the ODD right-cap images.
        boolean oddKeys = kn % 2 == 0;

        int w = view.getWidth();
        int h = view.getHeight();

        Rect drawingRect = new Rect(0, 0, 0, h - bottomInset);

        NinePatchDrawable leftKey = (NinePatchDrawable) (pressed ? KeyImage.KB_LEFT_PRESSED : KeyImage.KB_LEFT).getDrawable();
        NinePatchDrawable rightKey = (NinePatchDrawable) (pressed ? oddKeys ? KeyImage.KB_RIGHT_ODD_PRESSED : KeyImage.KB_RIGHT_EVEN_PRESSED
                                     : oddKeys ? KeyImage.KB_RIGHT_ODD          : KeyImage.KB_RIGHT_EVEN).getDrawable();
        
        int buttonMargin = view.getMarginWidth();
        // pw is the width left after a margin on each side, split into kn slots.
        int pw = w - buttonMargin * 2;
        
        drawingRect.left = 0;
        // The left cap covers the left margin and the first slot; with w 1080, margin 20 and kn
        // 10, pw is 1040 and it ends at 124.
        drawingRect.right = pw / kn + buttonMargin; 
        leftKey.setBounds(drawingRect);
        leftKey.draw(canvas);
        
        int fullWidth = drawingRect.right; 
        int mn = kn - 2; 
        for (int i = 0; i < mn; i++) {
            boolean oddKey = i % 2 == 1;
            NinePatchDrawable midKey = (NinePatchDrawable) (pressed ? oddKey ? KeyImage.KB_MIDDLE_ODD_PRESSED : KeyImage.KB_MIDDLE_EVEN_PRESSED
                                       : oddKey ? KeyImage.KB_MIDDLE_ODD          : KeyImage.KB_MIDDLE_EVEN).getDrawable();
            drawingRect.left = fullWidth;
            // Each boundary is recomputed from the slot index rather than by adding a slot width,
            // so integer rounding does not build up; for i=0 it is 2*1040/10+20 = 228.
            fullWidth = (i + 2) * pw / kn + buttonMargin;
            drawingRect.right = fullWidth;
            midKey.setBounds(drawingRect);
            midKey.draw(canvas);
        }

        drawingRect.left = fullWidth;
        // The right cap runs to the view edge, taking the last slot and the right margin.
        drawingRect.right = w;

        rightKey.setBounds(drawingRect);
        rightKey.draw(canvas);
        
        Paint measPaint = new Paint();
        measPaint.setAntiAlias(true);
        measPaint.setTextSize(20);
        measPaint.setAlpha(255);
        measPaint.setShadowLayer(0.000001f, 0, -2, 0x88000000);

        // Secondary labels go down before the glow so the glow covers them; primary labels are
        // drawn last.
        drawLabels(canvas, secondary, buttonMargin, pw, h, measPaint, secondaryLayer);
        
        Iterator<Gesture> gestures = service.getController().getActiveGestures().iterator();
        // A locked touch shows the glow bitmap, otherwise the shadow bitmap.
        Bitmap bm = service.getController().isTouchLocked()
                        ? KeyImage.KB_GLOW_PRESSED.getBitmap()
                        : KeyImage.KB_SHADOW_PRESSED.getBitmap();
        boolean trailDrawn = false;
        while (gestures.hasNext()) {
            trailDrawn = true;
            Gesture g = gestures.next();
            // The loop stops at the first ACTION_SELECTION gesture, but trailDrawn is already
            // true, so no fade is drawn that frame.
            if (g.getPhase() == GesturePhase.ACTION_SELECTION) {
                break;
            }
            // A zoom selection keeps the glow where the gesture started, and any other phase
            // follows the finger.
            Point p = (g.getPhase() == GesturePhase.ZOOM_SELECTION) ? g.getFirstPoint() : g.getLastPoint();
            selectedKey = g;
            
            // A new gesture restores full opacity even if a fade was in progress.
            alpha = 255;
            measPaint.setAlpha(alpha);

            canvas.drawBitmap(bm, null, new Rect(p.x - bm.getWidth() / 2, 0, 
                                                 p.x + bm.getWidth() / 2, h - bottomInset), measPaint);
            
        }
        // Fade out the glow of the last gesture, redrawing until it is gone
        boolean needsRedraw = false;
        if (!trailDrawn) {
            if (selectedKey != null) {
                // Alpha goes 255, 191, 127, 63, then below zero, so a released glow shows three
                // fading frames before it is cleared.
                alpha -= 64;
                if (alpha > 0) {
                    measPaint.setAlpha(alpha);
                    Point p = (selectedKey.getPhase() == GesturePhase.ZOOM_SELECTION) ? selectedKey.getFirstPoint() : selectedKey.getLastPoint();
                    canvas.drawBitmap(bm, null, new Rect(p.x - bm.getWidth() / 2, 0, 
                            p.x + bm.getWidth() / 2, h - bottomInset), measPaint);
                    // Each faded frame asks for another draw through the invalidate call at the
                    // end.
                    needsRedraw = true;
                } else {
                    selectedKey = null;
                    alpha = 255;
                }
            }                               
        }
        
        if (zoomActive) {
            // The box spans the zoomed primary keys from first to last index and hangs below the
            // primary layer's height.
            drawingRect.left = zoomView.getFirstIndex() * pw / pri.length + buttonMargin;
            drawingRect.right = (zoomView.getLastIndex() + 1) * pw / pri.length + buttonMargin;
            drawingRect.top = primaryLayer.getHeight();
            drawingRect.bottom = h - bottomInset;
            ZoomInfo1D.boxPaint.setShader(new LinearGradient(0, 0, 0, drawingRect.bottom, 
                    0xff272727, 0x272727, Shader.TileMode.MIRROR));
            canvas.drawRect(drawingRect, ZoomInfo1D.boxPaint);
            // The path joins the box's top edge to the zoom view's start and end x at the top of
            // the view.
            Path p = new Path();
            p.moveTo(drawingRect.left, drawingRect.top);
            p.lineTo(zoomView.getStartX(), 0);
            p.lineTo(zoomView.getEndX(), 0);
            p.lineTo(drawingRect.right, drawingRect.top);
            p.lineTo(drawingRect.left, drawingRect.top);
            canvas.drawPath(p, ZoomInfo1D.cellPaint);

            // The selected key gets its own accent box and path inside the zoom box.
            drawingRect.left = zoomView.getSelectedIndex() * pw / pri.length + buttonMargin;
            drawingRect.right = (zoomView.getSelectedIndex() + 1) * pw / pri.length + buttonMargin;
            ZoomInfo1D.accentPaint.setShader(new LinearGradient(0, 0, 0, drawingRect.bottom, 
                    0xff0099cc, 0x0099cc, Shader.TileMode.CLAMP));
            canvas.drawRect(drawingRect, ZoomInfo1D.accentPaint);
            p.reset();
            p.moveTo(drawingRect.left, drawingRect.top);
            p.lineTo(zoomView.getItemLeftX(), 0);
            p.lineTo(zoomView.getItemRightX(), 0);
            p.lineTo(drawingRect.right, drawingRect.top);
            p.lineTo(drawingRect.left, drawingRect.top);
            canvas.drawPath(p, ZoomInfo1D.selectedPaint);
            
        }
        
        // The paint is reset because the glow and fade changed its alpha, and primary labels use
        // white with a heavier shadow.
        measPaint.setColor(Color.WHITE);
        measPaint.setTextSize(20);
        measPaint.setAlpha(255);
        measPaint.setShadowLayer(4.0f, 1, 1, Color.BLACK);
        drawLabels(canvas, primary, buttonMargin, pw, h, measPaint, primaryLayer);

        if (needsRedraw) {
            service.getPrimaryKeyboardView().invalidate();
        }
        
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Kept so draw can choose the pressed background images.
        this.pressed = pressed;
    }

}
