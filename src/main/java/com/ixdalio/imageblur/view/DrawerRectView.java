package com.ixdalio.imageblur.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A band across the whole width that stays sharp; its size is half its height and its handle
 * sits in the middle of its lower edge. It moves only up and down.
 */
public class DrawerRectView extends DrawerView {

    public DrawerRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRect(0, centerY - size, screenWidth, centerY + size, paint);
    }

    @Override
    boolean contains(float x, float y) {
        return Math.abs(y - centerY) <= size;
    }

    @Override
    float handleX() {
        return blurred.getWidth() / 2f;
    }

    @Override
    float handleY() {
        return centerY + size;
    }

    @Override
    float sizeFor(float x, float y) {
        return Math.abs(y - centerY);
    }
}
