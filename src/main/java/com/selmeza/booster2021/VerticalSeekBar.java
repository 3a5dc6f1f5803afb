/*
 * Vertical slider drawn from drawables. The track image is centred horizontally and inset by half
 * a thumb height at the top and bottom, and the thumb's top edge sits at progress times the free
 * height. Touches set progress from the finger's y, clamp it to 0..1, report it to the listener
 * and redraw. setEnable(false) swaps in the disabled thumb and lets touches pass through. The
 * background, and the thumb image for the current state, must be set before the first draw.
 */
package com.selmeza.booster2021;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider drawn from images. Progress 0 puts the thumb at the top and 1 at the bottom.
 */
public class VerticalSeekBar extends View {
    private Drawable seekBarBg;
    private Drawable thumb;
    private Drawable thumbPressed;
    private Drawable thumbDisabled;
    private OnVSeekBarChangeListener listener;
    private float progress;
    private boolean enable = true;
    private boolean pressed;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarBgRes(int res) {
        this.seekBarBg = getContext().getDrawable(res);
        invalidate();
    }

    public void setThumbRes(int res) {
        this.thumb = getContext().getDrawable(res);
        invalidate();
    }

    public void setThumbPressedRes(int res) {
        this.thumbPressed = getContext().getDrawable(res);
    }

    public void setThumbDisabledRes(int res) {
        this.thumbDisabled = getContext().getDrawable(res);
    }

    public void setOnVSeekBarChangeListener(OnVSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return this.progress;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        this.pressed = false;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        // Disabled wins over pressed, and setEnable clears pressed, so the pressed image cannot
        // linger after the slider is switched off mid-touch.
        Drawable current = !this.enable ? this.thumbDisabled : this.pressed ? this.thumbPressed : this.thumb;
        int thumbWidth = current.getIntrinsicWidth();
        int thumbHeight = current.getIntrinsicHeight();
        int centerX = getWidth() / 2;
        int bgWidth = this.seekBarBg.getIntrinsicWidth();
        // Insetting the track by half a thumb height at each end makes its ends line up with the
        // thumb's centre at progress 0 and 1.
        this.seekBarBg.setBounds(centerX - bgWidth / 2, thumbHeight / 2, centerX - bgWidth / 2 + bgWidth, getHeight() - thumbHeight / 2);
        this.seekBarBg.draw(canvas);
        // Example: a height of 300 and a thumb of 40 leave 260 of travel, so progress 0.5 puts the
        // thumb's top at 130 and its centre at 150, the middle.
        int top = Math.round(this.progress * (getHeight() - thumbHeight));
        current.setBounds(centerX - thumbWidth / 2, top, centerX - thumbWidth / 2 + thumbWidth, top + thumbHeight);
        current.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!this.enable) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            this.pressed = true;
            int thumbHeight = this.thumb.getIntrinsicHeight();
            // Maps the finger to the thumb's centre: with a height of 300 and a thumb of 40, y 20
            // gives 0, y 150 gives 0.5 and y 280 gives 1, and points past the ends are clamped on
            // the next line. The height of the normal thumb is used whichever image is drawn.
            float position = (event.getY() - thumbHeight / 2.0F) / (getHeight() - thumbHeight);
            this.progress = Math.max(0.0F, Math.min(1.0F, position));
            if (this.listener != null) {
                this.listener.onProgressChange(this.progress);
            }
        } else {
            // Any other action, such as up or cancel, only drops the pressed look and leaves
            // progress as it was.
            this.pressed = false;
        }
        invalidate();
        // Returning true for the down event keeps the gesture's later move and up events coming to
        // this view.
        return true;
    }

    public interface OnVSeekBarChangeListener {
        void onProgressChange(float progress);
    }
}
