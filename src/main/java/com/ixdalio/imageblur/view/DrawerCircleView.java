package com.ixdalio.imageblur.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/** A circle that stays sharp; its size is the radius and its handle sits on its right. */
public class DrawerCircleView extends DrawerView {

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void drawShape(Canvas canvas, Paint paint) {
        canvas.drawCircle(centerX, centerY, size, paint);
    }

    @Override
    boolean contains(float x, float y) {
        return Math.hypot(x - centerX, y - centerY) <= size;
    }

    @Override
    float handleX() {
        return centerX + size;
    }

    @Override
    float handleY() {
        return centerY;
    }

    @Override
    float sizeFor(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }
}
