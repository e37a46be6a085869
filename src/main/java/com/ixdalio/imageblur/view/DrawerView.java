package com.ixdalio.imageblur.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The shape that stays sharp, over the image. It sets on the overlay the blurred bitmap with the
 * shape cut out, so the original under it shows through. Dragging inside the shape moves it and
 * dragging the handle resizes it; when the touch ends the drawn shape fades out.
 */
public abstract class DrawerView extends View {

    public Paint fillPaint, strokePaint, handlePaint;
    public Animator fadeAnimator;

    /** The shape's centre and size, in the bitmap's pixels. */
    float centerX, centerY, size;
    float screenWidth;
    int offset;
    Bitmap blurred;
    private ImageView overlay;
    private boolean resizing, moving;
    private float lastX, lastY;

    public DrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(Color.rgb(255, 143, 0));
        ValueAnimator fade = ValueAnimator.ofInt(255, 0);
        fade.setStartDelay(500);
        fade.setDuration(1000);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPaintAlpha((Integer) animation.getAnimatedValue());
            }
        });
        fadeAnimator = fade;
    }

    /** Draws the shape with the paint: the fill, the outline, and the cut on the overlay. */
    abstract void drawShape(Canvas canvas, Paint paint);

    abstract boolean contains(float x, float y);

    abstract float handleX();

    abstract float handleY();

    /** The size that puts the handle at (x, y). */
    abstract float sizeFor(float x, float y);

    /**
     * Puts the shape of the given size in the middle of the bitmap. offset is the room that the
     * handle keeps: the handle takes a touch that far off, and the shape is never smaller.
     */
    public void initValues(int offset, Bitmap blurred, ImageView overlay, float size, float screenWidth) {
        this.offset = offset;
        this.overlay = overlay;
        this.size = size;
        this.screenWidth = screenWidth;
        centerX = blurred.getWidth() / 2f;
        centerY = blurred.getHeight() / 2f;
        setBlurredBitmap(blurred);
    }

    /** Another blurred bitmap under the shape where it stands. */
    public void setBlurredBitmap(Bitmap blurred) {
        this.blurred = blurred;
        updateOverlay();
        invalidate();
    }

    /** Only the shape that shows cuts the overlay, so a shape shown again cuts it anew. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateOverlay();
    }

    private void updateOverlay() {
        if (blurred == null || overlay == null || getVisibility() != VISIBLE) return;
        Bitmap cut = blurred.copy(Bitmap.Config.ARGB_8888, true);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        drawShape(new Canvas(cut), clear);
        overlay.setImageBitmap(cut);
    }

    private void setPaintAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        handlePaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurred == null) return;
        // The fill is light: a quarter of its paint's alpha.
        int layer = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 64);
        drawShape(canvas, fillPaint);
        canvas.restoreToCount(layer);
        drawShape(canvas, strokePaint);
        canvas.drawCircle(handleX(), handleY(), offset / 5f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blurred == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fadeAnimator.cancel();
                setPaintAlpha(255);
                resizing = Math.hypot(x - handleX(), y - handleY()) < offset / 2f;
                moving = !resizing && contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    size = Math.max(offset / 2f, Math.min(sizeFor(x, y), screenWidth / 2));
                } else if (moving) {
                    centerX = Math.max(0, Math.min(blurred.getWidth(), centerX + x - lastX));
                    centerY = Math.max(0, Math.min(blurred.getHeight(), centerY + y - lastY));
                }
                updateOverlay();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resizing = moving = false;
                fadeAnimator.start();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
