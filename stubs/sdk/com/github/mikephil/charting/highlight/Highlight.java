// Stand-in for MPAndroidChart's Highlight: the selected entry's value, data set and pixel position.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private float xPx;
    private float yPx;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public float getXPx() {
        return xPx;
    }

    public float getYPx() {
        return yPx;
    }

    public void setDraw(float x, float y) {
        xPx = x;
        yPx = y;
    }

    public boolean equalTo(Highlight h) {
        // Compares y too. MPAndroidChart matches x, data set, data index and stack index, and
        // ignores y.
        return h != null && h.dataSetIndex == dataSetIndex && h.x == x && h.y == y;
    }
}
