/*
 * Shows a two-cell popup above a pressed key of the two-dimensional keyboard, the key's letter
 * below its punctuation, and picks one by how high the finger is. computeAnchor centres the popup
 * over the key and writes its span and button into zoomInfo, which prepareContent gives to the
 * primary keyboard view. Each showFeedback call lays out the rows, highlights the chosen row,
 * passes the chosen key to gesture.setKey and records the choice in zoomInfo.
 */
package com.zenvibex.minuum.ui.feedback;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.ui.ViewUtils;

@SuppressLint("ViewConstructor")
public class HintZoomView2D extends DelayedFeedbackPopup {

    /**
     * Both labels share one width, set in prepareContent.
     */
    private TextView letterLabel;
    private TextView punctLabel;

    /**
     * Root of the feedback layout; bindViews finds the rows and labels inside it.
     */
    private LinearLayout hintView;

    /**
     * True when the primary key is chosen, and always true when the key has no punctuation key.
     */
    private boolean letterSelected;
    private ZoomInfo2D zoomInfo;

    /**
     * Pixels above key.top where the selection switches to the punctuation row.
     */
    private int switchOffset = 30;
    /**
     * Layout width of the letter label, the lower bound when resizing.
     */
    private int minHintWidth;

    private View letterRow;
    private View punctRow;

    /**
     * bindViews must run first because minHintWidth reads letterLabel.
     */
    public HintZoomView2D(MinuumKeyboardService owner, FeedbackManager feedbackManager) {
        super(owner, feedbackManager, R.layout.zoom_view_2d);
        bindViews();

        minHintWidth = letterLabel.getLayoutParams().width;

        zoomInfo = new ZoomInfo2D(owner, this);
    }

    /**
     * Centres the popup over the button: with left 100, right 200 and width 160, x is 70. The same
     * span, the bottom edge and the button go into zoomInfo.
     */
    @Override
    protected void computeAnchor(Point target) {
        int width = super.getWidth();
        int height = super.getHeight();
        Button key = currentEvent.getButton();
        target.x = (key.left + key.right - width) / 2;
        // Since zoomInfo.bottomY is target.y + height, it always equals key.top - 10.
        target.y = key.top - height - 10;

        zoomInfo.startX = target.x;
        zoomInfo.endX = target.x + width;
        zoomInfo.bottomY = target.y + height;
        zoomInfo.button = key;
    }

    @Override public void hideFeedback() {

    }

    @Override
    public void restoreFeedback() {

    }

    /**
     * Ignores calls while the popup is not showing. The letter is chosen at or below key.top -
     * switchOffset: with key.top 400 the cutoff is 370, so y 380 picks the letter and y 360 the
     * punctuation, if the key has one.
     */
    @Override
    public void showFeedback(Gesture gesture, Point touchPoint) {
        if (isShowing() == false)
            return;
        Button key = gesture.getButton();

        Key letter = key.getPrimaryKey();
        Key punct = key.getTertiaryKey();

        onHide();

        int switchYCutoff = key.top - switchOffset;

        letterSelected = touchPoint.y >= switchYCutoff || punct == null;

        View filler;

        // Row height in dp, taller in number mode; converted to pixels as density * dp + .5,
        // rounded down.
        float dpHeight = 40f;

        if (service.isNumMode()) {
            dpHeight = 50f;
        }

        float density = service.getResources().getDisplayMetrics().density;

        // With the letter chosen, filler and punctuation row each get one row height; otherwise
        // the filler collapses and the punctuation row doubles.
        if (letterSelected) {
            filler = hintView.findViewById(R.id.hintfillerview);
            filler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * (dpHeight) + .5f)));

            punctRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * (dpHeight) + .5f)));

            ViewUtils.setBackground(punctRow, backgroundPartial);
            ViewUtils.setBackground(letterRow, backgroundRect);

            punctLabel.setGravity(Gravity.CENTER);
        } else {
            filler = hintView.findViewById(R.id.hintfillerview);
            filler.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

            punctRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (density * (dpHeight*2) + .5f)));

            ViewUtils.setBackground(punctRow, background);
            ViewUtils.setBackground(letterRow, backgroundRect);

            punctLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        letterLabel.setText(letter.getOutput());
        // Without a punctuation key the row is made invisible but keeps its layout space.
        if (punct == null) {
            punctRow.setVisibility(View.INVISIBLE);
        } else {
            punctRow.setVisibility(View.VISIBLE);
            punctLabel.setText(punct.getOutput());
        }

        // These override the row backgrounds set above, so the chosen row ends with the selection
        // colour.
        ViewUtils.setBackground(letterRow, letterSelected ? backgroundColorRect
                : backgroundRect);
        ViewUtils.setBackground(punctRow, !letterSelected ?  backgroundColor
                : backgroundPartial);

        ViewUtils.setBackground(letterLabel, backgroundTransparent);
        ViewUtils.setBackground(punctLabel, backgroundTransparent);

        gesture.setKey(letterSelected ? letter : punct, -1);

        setContentView(hintView);
        if (zoomInfo.letterSelected != letterSelected) {
            zoomInfo.letterSelected = letterSelected;
        }

        // Text colours are set last, after onHide made both transparent.
        letterLabel.setTextColor(letterSelected ? WHITE : GRAY);
        punctLabel.setTextColor(!letterSelected? WHITE : GRAY);
    }

    /**
     * Sets dismissing, redraws the keyboard view, hides the text and clears row backgrounds, then
     * passes true to scheduleDismiss only while other gestures are active.
     */
    @Override
    protected void hideWithAnimation() {
        dismissing = true;
        service.getPrimaryKeyboardView().invalidate();
        animation = null;
        onHide();

        ViewUtils.setBackground(letterRow, backgroundTransparent);
        ViewUtils.setBackground(punctRow, backgroundTransparent);
        if (service.getController().getActiveGestures().size() < 1) {
            scheduleDismiss(false);
        } else {
            scheduleDismiss(true);
        }
    }

    @Override
    public void prepareContent() {
        boolean change = false;
        service.getPrimaryKeyboardView().setZoomViewInfo2D(zoomInfo);
        int hintWidth = Math.max(minHintWidth, service.getPrimaryKeyboardView().getKeyWidth(1) * 110 / 100);

        // A zero height means the popup has not been measured yet, so a resize is forced.
        if (super.getHeight() == 0)
            change = true;

        if (letterLabel.getLayoutParams().width != hintWidth) {
            letterLabel.getLayoutParams().width = hintWidth;
            punctLabel.getLayoutParams().width = hintWidth;
            change = true;
        }

        updateSize(change);
    }

    /**
     * Nothing to set here; the position comes from the button in computeAnchor.
     */
    @Override
    protected void updateLayout() {

    }

    /**
     * Hides both labels by making their text transparent.
     */
    @Override
    public void onHide() {
        letterLabel.setTextColor(TRANSPARENT);
        punctLabel.setTextColor(TRANSPARENT);
    }

    /**
     * Caches the layout root, both labels and both rows.
     */
    void bindViews() {
        hintView = getFeedbackView();
        letterLabel = (TextView) hintView.findViewById(R.id.hint_letter);
        punctLabel = (TextView) hintView.findViewById(R.id.hint_punct);

        letterRow = hintView.findViewById(R.id.hint_letters);
        punctRow = hintView.findViewById(R.id.hint_puncts);
    }

    public boolean isHidden() {
        return getFeedbackView().getVisibility() == View.INVISIBLE;
    }
}
