/*
 * Holds the shared geometry for one row of key labels: ratios fixed at construction are scaled by
 * the view size in computeMetrics, which subclasses call from prepare before getHeight, getLabelY
 * or textSize are read.
 */
package com.zenvibex.minuum.ui;

abstract class AbstractKeyLayer implements KeyLayer {
    
    private float offsetRatio;
    private float heightRatio;
    private float widthRatio;

    private int height;
    private int labelY;
    
    public AbstractKeyLayer(int unitWidth, int unitHeight, int offset, int width) {
        offsetRatio = ((float) offset) / unitWidth;
        widthRatio = ((float) (width - offset)) / unitWidth;
        heightRatio = ((float) unitHeight) / unitWidth; 
    }
    
    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getLabelY(int index) {
        return labelY;
    }

    int textSize;

    protected void computeMetrics(int w, int h, int kn) {
        textSize = (int) (0.92f * w / kn);
        // Example: w=1080, h=200, kn=10 gives (1.1-0.216)*108, so 95; the next scaling makes it
        // 85, since 1080/280 exceeds 1.3.
        textSize = (int) ((1.1f - 0.04f*w/h) * w / kn);
        labelY = (int) (h * offsetRatio);
        textSize *= (w / (kn * 28f)) > 1.3 ? 0.9f : 1.0f;
        height = (int) (h * heightRatio);
        // A zero offset places the label near mid-height instead.
        if (offsetRatio < 0.00001f) {
            labelY = h / 2 + textSize / 2 - AbstractKeyboardRenderer.bottomInset / 2 - (int) (h * 0.06f);
        }
    }

}
