/*
 * Shows a zoom popup above the one-row keyboard with five letter cells over five punctuation
 * cells, placed around the touched key, and turns the finger's position into a selected key for
 * the gesture. updateLayout picks the window origin from the first touch point, and computeAnchor
 * places the popup and records its span in zoomInfo. Each showFeedback call refills the labels,
 * picks a hint, calls gesture.setKey and updates zoomInfo's selection. prepareContent gives
 * zoomInfo to the primary keyboard view, so the values written here are shared with that view, and
 * hideWithAnimation and dismiss end the popup.
 */
package com.zenvibex.minuum.ui.feedback;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.Layer;
import com.zenvibex.minuum.ui.HeightProvider;
import com.zenvibex.minuum.ui.ViewUtils;

@SuppressLint("ViewConstructor")
public class HintZoomView1D extends DelayedFeedbackPopup {

    /**
     * Given to the primary keyboard view in prepareContent; this class writes its window indices,
     * span and selected index.
     */
    private ZoomInfo1D zoomInfo;

    /**
     * Indices 0 to 4 are the letter row and 5 to 9 the punctuation row, so hint i and hint i + 5
     * share a column; the selection code relies on that step of 5.
     */
    private TextView[] hintLabels = null;

    /**
     * -1 means none, 0 to 4 a letter hint and 5 to 9 a punctuation hint; it is kept between
     * showFeedback calls so the old highlight can be cleared.
     */
    private int selectedHint = -1;
    /**
     * Key index in layer 0 that sits under column offsetIndex, so the window's first letter index
     * is letterCell - offsetIndex.
     */
    private int letterCell;
    /**
     * Key index in layer 1 under column offsetIndex, used the same way as letterCell for the
     * punctuation row.
     */
    private int punctCell;
    /**
     * Popup column, 0 to 4, placed over the touched key; 2 centres it, and other values shift the
     * window at the ends of the rows.
     */
    private int offsetIndex;

    private View letterRow = null;
    private View punctRow = null;

    /**
     * Touch point of the previous showFeedback call, used to tell the direction of horizontal
     * movement.
     */
    private Point lastTouchPoint = null;

    /**
     * Label width from the layout, kept as the lower bound when prepareContent resizes the labels.
     */
    private int minHintWidth;

    public HintZoomView1D(MinuumKeyboardService owner, FeedbackManager feedbackManager) {
        super(owner, feedbackManager, R.layout.zoom_view_1d);

        View hintView = getFeedbackView();

        // The order here defines the index scheme of hintLabels.
        hintLabels = new TextView[] {
                (TextView) hintView.findViewById(R.id.hint_letter0), (TextView) hintView.findViewById(R.id.hint_letter1),
                (TextView) hintView.findViewById(R.id.hint_letter2), (TextView) hintView.findViewById(R.id.hint_letter3),
                (TextView) hintView.findViewById(R.id.hint_letter4),
                (TextView) hintView.findViewById(R.id.hint_punct0), (TextView) hintView.findViewById(R.id.hint_punct1),
                (TextView) hintView.findViewById(R.id.hint_punct2), (TextView) hintView.findViewById(R.id.hint_punct3),
                (TextView) hintView.findViewById(R.id.hint_punct4),
        };

        letterRow = hintView.findViewById(R.id.hint_letters);
        punctRow = hintView.findViewById(R.id.hint_puncts);


        // Read before prepareContent changes any width, so it holds the layout's own value.
        minHintWidth = hintLabels[0].getLayoutParams().width;

        zoomInfo = new ZoomInfo1D(owner, this);
    }

    /**
     * Sets letterCell, punctCell and offsetIndex so the five-cell window stays inside both layers,
     * shifting it at either end instead of centring. Near the left, with start cells 1 and 3, d is
     * 1, both cells become 1 and offsetIndex is 1, so the window starts at index 0. Near the
     * right, with 10 letter keys, start letter cell 9 and the punctuation side no nearer its end,
     * dist is 1, letterCell 9 and offsetIndex 4, so the window covers 5 to 9.
     */
    private void setOrigin(int startLetterCell, int startPunctCell) {
        letterCell = startLetterCell;
        punctCell = startPunctCell;
        // Both rows share one offset, so the row nearer the edge decides it and both cells move to
        // that same index.
        if (startLetterCell < 2 || startPunctCell < 2) {
            int d = Math.min(startLetterCell, startPunctCell);
            letterCell = punctCell = d;
            offsetIndex = d;
        } else {
            Keyboard minuumKeyboard = service.getLayoutConfig().getCurrent();
            int letterWidth = minuumKeyboard.getLayer(0).size();
            int punctWidth = minuumKeyboard.getLayer(1).size();
            if (letterWidth - startLetterCell <= 2 || punctWidth - startPunctCell <= 2) {
                int dist = Math.min(letterWidth - startLetterCell, punctWidth - startPunctCell);
                letterCell = letterWidth - dist;
                punctCell = punctWidth - dist;
                offsetIndex = 5 - dist;
            } else {
                offsetIndex = 2;
            }
        }
    }

    /**
     * Returns the popup's left x so that the centre of column offsetIndex lines up with idealX,
     * then pushes it inside minX to maxX. With width 500 and offsetIndex 2 the column centre is
     * (2*2+1)*500/10 = 250 pixels from the left, so startX is idealX - 250. Overflow on the right
     * pins it to maxX - width; a start left of minX returns minX, even when the popup is also too
     * wide for the range.
     */
    public int clampHintX(int idealX, int minX, int maxX) {
        int myWidth = getWidth();
        int startX = idealX - ((offsetIndex * 2 + 1) * myWidth / 10);
        if (startX >= minX && startX + myWidth <= maxX)
            return startX;
        else if (startX >= minX)
            return maxX - myWidth;
        else
            return minX;
    }

    /**
     * Aims at the centre of key letterCell and sets the popup's top one popup height above the
     * keyboard's origin, so it sits above the keys. The clamped local x goes into target and
     * zoomInfo's span, while setOffset receives the same point in screen coordinates.
     */
    @Override
    protected void computeAnchor(Point target) {
        PrimaryKeyboardView keyboard = service.getPrimaryKeyboardView();

        int targetX = keyboard.getKeyLeft(letterCell) + keyboard.getKeyWidth(letterCell) / 2;
        int targetY = 0 - getHeight();

        targetX = clampHintX(targetX, 0, keyboard.getWidth());
        setOffset(keyboard.toScreenX(targetX), keyboard.toScreenY(targetY));

        target.x = targetX;
        target.y = targetY;

        zoomInfo.startX = targetX;
        zoomInfo.endX = targetX + getWidth();
    }

    @Override
    public void hideFeedback() {

    }

    @Override
    public void restoreFeedback() {

    }

    /**
     * Does nothing unless the popup is showing. It refills all ten labels for the current window
     * in gray, then, given a touch point, sizes the rows, chooses selectedHint, maps it to a key
     * for gesture.setKey and updates zoomInfo. A null touchPoint only refreshes the labels and
     * leaves selectedHint and zoomInfo's selection untouched.
     */
    @Override
    public void showFeedback(Gesture gesture, Point touchPoint) {
        // Seeds the previous point on the first call so the direction test below sees no movement.
        if(lastTouchPoint == null)
            lastTouchPoint = touchPoint;
        if (isShowing()) {
            onHide();

            Keyboard minuumKeyboard = service.getLayoutConfig().getCurrent();
            KeyboardHost kbView = service.getKeyboardView();

            Layer letters = minuumKeyboard.getLayer(0);
            Layer puncts = minuumKeyboard.getLayer(1);

            // Used to scale a selected index into the range of the shorter layer.
            int minKeyCount = Math.min(letters.size(), puncts.size());

            float density = service.getResources().getDisplayMetrics().density;

            // touches at or below this y select from the letter row
            int minY = Math.max(0, kbView.toLocalY(toScreenY(getHeight() - hintLabels[0].getHeight()))) + 15;

            // Label src shows the key at window position src in each layer; a null key gets a
            // blank so the cell keeps its place.
            for (int src = 0, dst = 0; src < 5; src++, dst++) {
                int letterIdx = letterCell - offsetIndex + dst;
                int puncIdx = punctCell - offsetIndex + dst;
                Key letterKey = letters.getKey(letterIdx);
                Key puncKey = puncts.getKey(puncIdx);

                hintLabels[src].setText(letterKey == null ? " " : letterKey.getOutput());
                hintLabels[src].setTextColor(GRAY);

                hintLabels[src+5].setText(puncKey == null ? " " : puncKey.getOutput());
                hintLabels[src+5].setTextColor(GRAY);
            }

            zoomInfo.firstIndex = letterCell - offsetIndex;
            // Inclusive last index of the five-cell window.
            zoomInfo.lastIndex = zoomInfo.firstIndex +5 -1;

            View hintView = getFeedbackView();
            if (touchPoint == null) {
                setContentView(hintView);
                return;
            }

            // True while the popup is not yet positioned; in that state a touch in the letter band
            // always selects the column over the touched key.
            boolean moving = !isPositioned();

            PrimaryKeyboardView keyboardView = service.getPrimaryKeyboardView();
            int px = touchPoint.x;
            int touchX = toLocalX(keyboardView.toScreenX(px));
            // Both coordinates are brought into this popup's local space through screen
            // coordinates, touchY through the keyboard host as minY was.
            int touchY = kbView.toLocalY(keyboardView.toScreenY(touchPoint.y));

            // Row height in dp, taller in number mode; density * dp + .5 rounds to pixels, so 40
            // dp at density 2 gives 80 px.
            float dpHeight = 40f;

            if (service.isNumMode()) {
                dpHeight = 50f;
            }

            // In the letter band the filler and punctuation row each get one row height with
            // centred labels; above it the filler collapses and the punctuation row doubles in
            // height with labels centred only horizontally.
            if (touchY >= minY) {
                View hintViewSeparator = hintView.findViewById(R.id.hintfillerview);
                hintViewSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * dpHeight + .5f)));
                punctRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * (dpHeight) + .5f)));

                ViewUtils.setBackground(punctRow, backgroundPartial);
                ViewUtils.setBackground(letterRow, backgroundRect);

                for (int i = 5; i < 10; i++)
                    hintLabels[i].setGravity(Gravity.CENTER);
            } else {
                View hintViewSeparator = hintView.findViewById(R.id.hintfillerview);
                hintViewSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                punctRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dpHeight*(density*2)+ .5f)));

                ViewUtils.setBackground(punctRow, background);
                ViewUtils.setBackground(letterRow, backgroundRect);

                for (int i = 5; i < 10; i++)
                    hintLabels[i].setGravity(Gravity.CENTER_HORIZONTAL);
            }

            //reset last selected
            int previousHint = selectedHint;
            // Clears the old highlight, including the letter cell beneath a punctuation selection.
            if (previousHint > -1) {
                ViewUtils.setBackground(hintLabels[previousHint], backgroundTransparent);
                if (previousHint >= 5)
                    ViewUtils.setBackground(hintLabels[previousHint - 5], backgroundTransparent);
            }

            if (touchY >= minY && moving) {
                //select center hint (the key under the finger)
                selectedHint = offsetIndex;
                if (selectedHint >= 5) {
                    ViewUtils.setBackground(hintLabels[selectedHint], backgroundColor);
                    hintLabels[selectedHint].setTextColor(WHITE);

                    ViewUtils.setBackground(hintLabels[selectedHint - 5], backgroundColorRect);
                    hintLabels[selectedHint - 5].setTextColor(TRANSPARENT);
                } else {
                    ViewUtils.setBackground(hintLabels[selectedHint], backgroundColorRect);
                    hintLabels[selectedHint].setTextColor(WHITE);
                }
            } else {
                // Outside means more than half a label width past the outer labels' edges: with a
                // 60 px label 4 whose right edge is 400, tooRight needs touchX above 430.
                boolean tooRight = touchX > hintLabels[4].getRight() + .5 * hintLabels[4].getWidth();
                boolean tooLeft = touchX <= hintLabels[0].getLeft() - .5 * hintLabels[0].getWidth();
                // Only once the popup is positioned does leaving the window sideways clear the
                // selection, close the zoom and hand the gesture to action selection.
                if (!moving && (tooLeft || tooRight)) {
                    selectedHint = -1;
                    dismiss();
                    feedbackManager.startActionSelection(gesture, touchPoint);
                } else {
                    // True when the touch is at or above the one-row renderer's height taken as a
                    // keyboard-view y; y grows downward, so below it the finger is over the keys.
                    boolean topBorder = kbView.toLocalY(keyboardView.toScreenY(((HeightProvider) minuumKeyboard.getRenderer1D()).getHeight())) >= touchY;

                    // Over the keys the choice follows real key positions: it takes the last
                    // window key whose left edge is left of px and makes it window-relative. With
                    // firstIndex 3 and px past the left edge of key 5 but not key 6, the loop
                    // stops at 5 and selectedHint becomes 2.
                    if (!topBorder) {
                        selectedHint = zoomInfo.firstIndex;
                        for (int i = zoomInfo.firstIndex + 1; i <= zoomInfo.lastIndex && px > keyboardView.getKeyLeft(i); i++) {
                            selectedHint = i;
                        }
                        selectedHint -= zoomInfo.firstIndex;
                    } else {
                        // Over the popup, the first of labels 0 to 3 whose right edge is past
                        // touchX wins, otherwise label 4; above minY the same column in the
                        // punctuation row is taken.
                        if (touchX < hintLabels[4].getLeft()) {
                            for (int i = 0; i < 4; i++) {
                                if (touchX < hintLabels[i].getRight()) {
                                    selectedHint = i;
                                    if (touchY < minY)
                                        selectedHint += 5;
                                    break;
                                }
                            }
                        } else {
                            selectedHint = 4;
                            if (touchY < minY)
                                selectedHint += 5;
                        }
                    }

                    // keep the previous hint when the new one lies against the direction of movement
                    if(selectedHint == previousHint -1) {
                        // lastTouchPoint is the previous call's point, so this is the horizontal
                        // step since then; for example a previous hint 2 and new hint 1 while x
                        // grew keeps hint 2.
                        if (touchPoint.x - lastTouchPoint.x > 0) {
                            selectedHint = previousHint;
                        }
                    } else if(selectedHint == previousHint +1) {
                        if (touchPoint.x - lastTouchPoint.x < 0) {
                            selectedHint = previousHint;
                        }
                    }

                    // A punctuation pick also tints the letter cell beneath it and hides that
                    // cell's text, so the column reads as one selection.
                    if (selectedHint >= 5) {
                        ViewUtils.setBackground(hintLabels[selectedHint], backgroundColor);
                        hintLabels[selectedHint].setTextColor(WHITE);

                        ViewUtils.setBackground(hintLabels[selectedHint - 5], backgroundColorRect);
                        hintLabels[selectedHint - 5].setTextColor(TRANSPARENT);
                    } else {
                        ViewUtils.setBackground(hintLabels[selectedHint], backgroundColorRect);
                        hintLabels[selectedHint].setTextColor(WHITE);
                    }
                }
            }

            // Kept to detect a change of selection, which decides whether the item span is
            // recomputed below.
            int oldIndex = zoomInfo.selectedIndex;

            zoomInfo.selectedIndex = -1;

            int minKeyIdx = -1;

            Key selectedKey;
            if (selectedHint == -1) {
                selectedKey = null;
            } else if (touchY < minY && !moving) {
                int cellIndex = punctCell - offsetIndex + selectedHint % 5;
                selectedKey = puncts.getKey(cellIndex);
                // Scales into the shorter layer's range: with 10 punctuation keys, 8 letter keys
                // and cell 5, minKeyIdx is 5*8/10 = 4, and zoomInfo stores that scaled value.
                minKeyIdx = cellIndex * minKeyCount / puncts.size();
                zoomInfo.selectedIndex = minKeyIdx;
            } else {
                int cellIndex = letterCell - offsetIndex + selectedHint % 5;
                selectedKey = letters.getKey(cellIndex);
                // Equals cellIndex when the letter layer is the shorter one; zoomInfo keeps the
                // unscaled letter cell.
                minKeyIdx = cellIndex * minKeyCount / letters.size();
                zoomInfo.selectedIndex = cellIndex;
            }
            // Gets a null key and -1 when nothing is selected.
            gesture.setKey(selectedKey, minKeyIdx);

            setContentView(hintView);

            // These positions are recomputed only when the selection changes. With startX 100,
            // endX 600 and absIdx 2, itemLeftX is 300 and itemRightX is 400.
            if (oldIndex != zoomInfo.selectedIndex) {
                if (selectedHint != -1) {
                    int absIdx = selectedHint % 5;
                    zoomInfo.itemLeftX = zoomInfo.startX + (zoomInfo.endX - zoomInfo.startX) * absIdx / 5;
                    zoomInfo.itemRightX = zoomInfo.startX + (zoomInfo.endX - zoomInfo.startX) * (absIdx + 1) / 5;
                }
            }

            lastTouchPoint = touchPoint;
        }
    }

    /**
     * Sets dismissing and redraws the keyboard view first. With no gestures left after a long
     * press, every label except the first selected one is emptied, all backgrounds are cleared and
     * the selected label fades over 100; onHide is skipped there so that label's text stays
     * visible. Without a selected label, or after a plain release, scheduleDismiss(false) ends it;
     * while gestures remain, scheduleDismiss(true) is used.
     */
    @Override
    protected void hideWithAnimation() {
        dismissing = true;
        service.getPrimaryKeyboardView().invalidate();
        animation = null;

        if (service.getController().getActiveGestures().size() < 1) {
            if (currentEvent.isLongPress()) {
                TextView atView = null;
                for (int i = 0; i < hintLabels.length; i++) {
                    if (i == selectedHint && atView == null) {
                        atView = hintLabels[i];
                    } else {
                        hintLabels[i].setText("");
                    }
                    ViewUtils.setBackground(hintLabels[i], backgroundTransparent);
                }
                ViewUtils.setBackground(letterRow, backgroundTransparent);
                ViewUtils.setBackground(punctRow, backgroundTransparent);
                if (atView != null)
                    super.fadeOut(atView, 100);
                else
                    scheduleDismiss(false);
            } else {
                onHide();
                for (int i = 0; i < hintLabels.length; i++)
                    ViewUtils.setBackground(hintLabels[i], backgroundTransparent);
                ViewUtils.setBackground(letterRow, backgroundTransparent);
                ViewUtils.setBackground(punctRow, backgroundTransparent);
                scheduleDismiss(false);
            }
        } else {
            onHide();
            for (int i = 0; i < hintLabels.length; i++)
                ViewUtils.setBackground(hintLabels[i], backgroundTransparent);
            ViewUtils.setBackground(letterRow, backgroundTransparent);
            ViewUtils.setBackground(punctRow, backgroundTransparent);
            scheduleDismiss(true);
        }
    }

    /**
     * Also resets zoomInfo's selected index to -1.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        zoomInfo.clearSelection();
    }

    /**
     * Gives zoomInfo to the keyboard view and resizes the ten labels, passing true to updateSize
     * only when a width changed. Labels i and i + 5 are set together, so checking the letter row
     * covers both rows.
     */
    @Override
    protected void prepareContent() {
        boolean change = false;
        service.getPrimaryKeyboardView().setZoomViewInfo1D(zoomInfo);
        // Label width is 110% of keyboardView.getKeyWidth(1), but never below the layout width. For
        // example, 60 gives 66.
        int hintWidth = Math.max(minHintWidth, service.getPrimaryKeyboardView().getKeyWidth(1) * 110 / 100);
        for (int i = 0; i < 5; i++) {
            if (hintLabels[i].getLayoutParams().width != hintWidth) {
                hintLabels[i].getLayoutParams().width = hintWidth;
                hintLabels[i + 5].getLayoutParams().width = hintWidth;
                change = true;
            }
        }

        updateSize(change);
    }

    /**
     * Sets the window origin from the keys under the gesture's first point in layers 0 and 1.
     */
    @Override
    protected void updateLayout() {
        PrimaryKeyboardView keyboardView = service.getPrimaryKeyboardView();
        Point touchPoint = currentEvent.getFirstPoint();
        setOrigin(keyboardView.getKeyIndexAt(0, touchPoint), keyboardView.getKeyIndexAt(1, touchPoint));
    }

    /**
     * Hides every label by making its text transparent; backgrounds and text content stay as they
     * are.
     */
    @Override
    public void onHide() {
        for (int i = 0; i < hintLabels.length; i++)
            hintLabels[i].setTextColor(TRANSPARENT);
    }

    /**
     * Only INVISIBLE counts; GONE returns false.
     */
    public boolean isHidden() {
        return getFeedbackView().getVisibility() == View.INVISIBLE;
    }
}
