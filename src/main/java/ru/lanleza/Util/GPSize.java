package ru.lanleza.Util;

/**
 * Ширина и высота
 */
public class GPSize {

    private final double mWidth;
    private final double mHeight;

    public GPSize(double width, double height) {
        mWidth = width;
        mHeight = height;
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }
}
