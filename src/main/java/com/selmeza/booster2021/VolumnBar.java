/*
 * Round knob drawn from drawables. onDraw fills the whole arc with the inactive image, overlays
 * the active image on the part up to progress, draws the button in the middle, and then draws the
 * indicator rotated to the progress angle. Touches turn the finger's angle around the centre into
 * progress, hold it at the nearer end when the finger is outside the arc, tell the listener and
 * redraw. Every image except the disabled indicator must be set before the first draw.
 */
package com.selmeza.booster2021;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob drawn from images. Progress 0 to 1 lies on the arc that starts at the start angle and
 * sweeps the maximum sweep angle clockwise, in degrees as the canvas counts them.
 */
public class VolumnBar extends View {
    private Drawable invalidateProgress;
    private Drawable validateProgress;
    private Drawable normalButton;
    private Drawable pressedButton;
    private Drawable indicator;
    private Drawable invalidateIndicator;
    private int startAngle;
    private int maxSweepAngle = 360;
    private float progress;
    private boolean enable = true;
    private boolean pressed;
    private OnVolumnBarRotatedListener listener;

    public VolumnBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInvalidateProgressRes(int res) {
        this.invalidateProgress = getContext().getDrawable(res);
    }

    public void setValidateProgressRes(int res) {
        this.validateProgress = getContext().getDrawable(res);
    }

    public void setNormalButtonRes(int res) {
        this.normalButton = getContext().getDrawable(res);
    }

    public void setPressedButtonRes(int res) {
        this.pressedButton = getContext().getDrawable(res);
    }

    public void setIndicatorRes(int res) {
        this.indicator = getContext().getDrawable(res);
    }

    public void setInvalidateIndicatorRes(int res) {
        this.invalidateIndicator = getContext().getDrawable(res);
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    public void setMaxSweepAngle(int maxSweepAngle) {
        this.maxSweepAngle = maxSweepAngle;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        this.pressed = false;
        invalidate();
    }

    public void setOnVolumnBarRotatedListener(OnVolumnBarRotatedListener listener) {
        this.listener = listener;
    }

    protected void onDraw(Canvas canvas) {
        // The knob is a square with the shorter side, centred in the view, so it stays round in a
        // view that is not square.
        float size = Math.min(getWidth(), getHeight());
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        // The inactive image is clipped to the whole arc and the active one to the swept part:
        // progress 0.5 on a 260-degree arc shows 130 degrees of it.
        drawSector(canvas, this.invalidateProgress, size, this.maxSweepAngle);
        drawSector(canvas, this.validateProgress, size, this.progress * this.maxSweepAngle);
        // The button covers 70% of the knob, which leaves the outer ring of the arc images
        // visible.
        drawAt(canvas, this.pressed ? this.pressedButton : this.normalButton, centerX, centerY, size * 0.7F);
        // The disabled indicator is optional; if none is set, the normal indicator is drawn while
        // the knob is disabled.
        Drawable current = !this.enable && this.invalidateIndicator != null ? this.invalidateIndicator : this.indicator;
        canvas.save();
        // The canvas is rotated about the centre and the indicator is drawn at angle zero, a
        // quarter of the size right of centre, which places it at startAngle plus the swept angle.
        // save and restore keep the rotation off later drawing.
        canvas.rotate(this.startAngle + this.progress * this.maxSweepAngle, centerX, centerY);
        drawAt(canvas, current, centerX + size * 0.25F, centerY, size * 0.1F);
        canvas.restore();
    }

    private void drawSector(Canvas canvas, Drawable drawable, float size, float sweep) {
        Path sector = new Path();
        // Starting the path at the centre and closing it makes a pie slice rather than a thin arc,
        // so the clip shows the whole wedge of the image.
        sector.moveTo(getWidth() / 2.0F, getHeight() / 2.0F);
        sector.arcTo((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2,
                this.startAngle, sweep, false);
        sector.close();
        canvas.save();
        canvas.clipPath(sector);
        drawAt(canvas, drawable, getWidth() / 2.0F, getHeight() / 2.0F, size);
        canvas.restore();
    }

    private static void drawAt(Canvas canvas, Drawable drawable, float centerX, float centerY, float size) {
        // The bounds are a square of the given size around the centre, rounded to whole pixels.
        drawable.setBounds(Math.round(centerX - size / 2), Math.round(centerY - size / 2),
                Math.round(centerX + size / 2), Math.round(centerY + size / 2));
        drawable.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!this.enable) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            this.pressed = true;
            // atan2 in screen coordinates, where y grows downward, gives canvas angles: 0 is right
            // and 90 is down, while up comes out as -90 and becomes 270 on the next line.
            double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2.0F, event.getX() - getWidth() / 2.0F));
            // Adding 360 before the second modulo keeps the result in 0..360 even when the first
            // modulo is negative. Example: startAngle 140 and a touch at 60 give (60 - 140) % 360
            // = -80, which becomes 280.
            float fromStart = (float) (((angle - this.startAngle) % 360 + 360) % 360);
            // Example with a 260-degree arc from 140: 280 is 20 past the end but 80 before the
            // start, so it becomes the end (progress 1). A touch at 120 gives 340, which is 80
            // past the end but 20 before the start, so it becomes 0.
            if (fromStart > this.maxSweepAngle) {
                // Outside the arc: hold the knob at the nearer end.
                fromStart = fromStart - this.maxSweepAngle < 360 - fromStart ? this.maxSweepAngle : 0;
            }
            // Progress is the fraction of the arc swept, so 130 of 260 degrees gives 0.5.
            this.progress = fromStart / this.maxSweepAngle;
            if (this.listener != null) {
                this.listener.onVolumnUpdate(this.progress);
            }
        } else {
            this.pressed = false;
        }
        invalidate();
        return true;
    }

    public interface OnVolumnBarRotatedListener {
        void onVolumnUpdate(float progress);
    }
}
