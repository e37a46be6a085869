/*
 * Maps touches from view coordinates into bitmap pixels through the inverted image matrix, and
 * keeps the crop window in those pixels, so cropping needs no conversion. Drawing maps the window
 * the other way to dim the outside. A touch-down picks edge flags or a move, and each following
 * move event either shifts the window or calls resize until the touch ends.
 */
package com.ixdalio.imageblur.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted in the view with a crop window over it, the whole image at first.
 * Dragging inside the window moves it, dragging a corner or an edge resizes it; it stays inside
 * the image, and to the aspect ratio while that is fixed.
 */
public class CropImageView extends ImageView {

    /**
     * Bit flags: a corner combines two, such as LEFT | TOP = 3, while MOVE is only ever set alone.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    /** In the bitmap's pixels. */
    private final RectF window = new RectF();
    private boolean fixedAspectRatio;
    /**
     * A 1:1 ratio is used until setAspectRatio changes it.
     */
    private int aspectX = 1, aspectY = 1;
    /**
     * Zero means no drag is in progress.
     */
    private int dragging;
    /**
     * The previous touch point in bitmap pixels, used as the base of the next move's delta.
     */
    private float lastX, lastY;
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at 136 of 255 alpha dims the area outside the window.
        dimPaint.setColor(Color.argb(136, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        if (bitmap != null) {
            // Every new bitmap resets the window to the whole image before any fixed ratio is
            // applied.
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (fixedAspectRatio) fitAspectRatio();
        }
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        // Turning the ratio off keeps the current window as it is.
        if (fixed) fitAspectRatio();
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        if (fixedAspectRatio) fitAspectRatio();
    }

    /** The part of the bitmap under the window, or null when there is no bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int left = Math.round(window.left), top = Math.round(window.top);
        // Rounding could push the window past the bitmap; left 99.6 becomes 100 and width 900.6
        // becomes 901, which on a 1000-wide bitmap is cut to 900. The floor of 1 keeps
        // createBitmap from getting a zero size.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(window.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(window.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The window takes the ratio, as large as fits, in the middle of the image. */
    private void fitAspectRatio() {
        if (bitmap == null) return;
        // Tries the full width first; 4000x3000 at 16:9 gives height 2250, which fits, with top
        // 375. At 1:1 the height of 4000 is too tall, so the window becomes 3000x3000 with left
        // 500.
        float width = bitmap.getWidth(), height = width * aspectY / aspectX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * aspectX / aspectY;
        }
        float left = (bitmap.getWidth() - width) / 2, top = (bitmap.getHeight() - height) / 2;
        window.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = new RectF();
        // The image matrix maps bitmap pixels to the content area, and ImageView draws that area
        // inside the padding, so the padding is added here.
        getImageMatrix().mapRect(shown, window);
        shown.offset(getPaddingLeft(), getPaddingTop());
        // Four bands around the window: the top and bottom bands span the full width, while the
        // side bands cover only the window's height, so no band overlaps another.
        canvas.drawRect(0, 0, getWidth(), shown.top, dimPaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, dimPaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, dimPaint);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix toBitmap = new Matrix();
        getImageMatrix().invert(toBitmap);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toBitmap.mapPoints(point);
        float x = point[0], y = point[1];
        // A 24dp touch reach in bitmap pixels keeps the grab zone the same size on screen at any
        // zoom; resize also uses it as the smallest window side.
        float reach = toBitmap.mapRadius(DensityUtils.dpToPx(getContext(), 24));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = 0;
                if (y > window.top - reach && y < window.bottom + reach) {
                    // Left is checked first, so in a window narrower than the reach only the left
                    // edge is grabbed.
                    if (Math.abs(x - window.left) < reach) dragging |= LEFT;
                    else if (Math.abs(x - window.right) < reach) dragging |= RIGHT;
                }
                if (x > window.left - reach && x < window.right + reach) {
                    if (Math.abs(y - window.top) < reach) dragging |= TOP;
                    else if (Math.abs(y - window.bottom) < reach) dragging |= BOTTOM;
                }
                // A move is chosen only when no edge was grabbed.
                if (dragging == 0 && window.contains(x, y)) dragging = MOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == MOVE) {
                    // The shift is clamped so the window stays in the bitmap; with left at 10, a
                    // drag of -30 moves it by only -10.
                    window.offset(Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, x - lastX)),
                            Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, y - lastY)));
                } else if (dragging != 0) {
                    resize(x, y, reach);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the drag.
                dragging = 0;
        }
        lastX = x;
        lastY = y;
        // A down outside the window and its edges returns false, so the rest of that gesture goes
        // elsewhere.
        return dragging != 0 || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the dragged edges to (x, y); with the ratio fixed the opposite edges stay. */
    private void resize(float x, float y, float minimum) {
        // Works on a copy so that all edges change at once when the window is set.
        RectF r = new RectF(window);
        // Each dragged edge stays inside the bitmap and at least the reach away from its opposite
        // edge.
        if ((dragging & LEFT) != 0) r.left = Math.max(0, Math.min(x, r.right - minimum));
        if ((dragging & RIGHT) != 0) r.right = Math.min(bitmap.getWidth(), Math.max(x, r.left + minimum));
        if ((dragging & TOP) != 0) r.top = Math.max(0, Math.min(y, r.bottom - minimum));
        if ((dragging & BOTTOM) != 0) r.bottom = Math.min(bitmap.getHeight(), Math.max(y, r.top + minimum));
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            float width = r.width(), height = r.height();
            // A horizontal edge drives the height, and so does a corner; a top or bottom drag
            // alone drives the width.
            if ((dragging & (LEFT | RIGHT)) != 0) height = width / ratio;
            else width = height * ratio;
            // The room from the edge that stays to the bitmap border on the side that grows.
            float maxWidth = (dragging & LEFT) != 0 ? r.right : bitmap.getWidth() - r.left;
            float maxHeight = (dragging & TOP) != 0 ? r.bottom : bitmap.getHeight() - r.top;
            if (width > maxWidth) {
                width = maxWidth;
                height = width / ratio;
            }
            // Example at 1:1 on a 1000x800 bitmap, with left 200 and top 100, dragging right to
            // 1000: width 800 gives height 800, maxHeight is 700, so the window becomes 700x700,
            // with right 900 and bottom 800.
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
            // The dragged side moves to the new size, and when only a right edge is dragged the
            // top stays and the bottom follows.
            if ((dragging & LEFT) != 0) r.left = r.right - width;
            else r.right = r.left + width;
            if ((dragging & TOP) != 0) r.top = r.bottom - height;
            else r.bottom = r.top + height;
        }
        window.set(r);
    }
}
