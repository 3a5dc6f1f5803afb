/*
 * Plots a waveform of unsigned 8-bit samples as connected segments. updateVisualizer stores the
 * array and asks for a redraw, and onDraw joins each sample to the next, spreading the samples
 * evenly from the left edge to the right edge. A null array, or one with fewer than two samples,
 * draws nothing.
 */
package com.selmeza.booster2021;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last captured waveform as a line across the view. Samples are 8-bit, 128 is silence.
 */
public class VisualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] waveform;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(0xFF00E5FF);
        this.paint.setStrokeWidth(2.0F);
    }

    public void updateVisualizer(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        if (this.waveform == null || this.waveform.length < 2) {
            return;
        }
        // drawLines takes four floats per segment (x0, y0, x1, y1), so n samples give n - 1
        // segments.
        float[] points = new float[(this.waveform.length - 1) * 4];
        for (int i = 0; i < this.waveform.length - 1; i++) {
            points[i * 4] = x(i);
            points[i * 4 + 1] = y(this.waveform[i]);
            points[i * 4 + 2] = x(i + 1);
            points[i * 4 + 3] = y(this.waveform[i + 1]);
        }
        canvas.drawLines(points, this.paint);
    }

    private float x(int index) {
        return getWidth() * index / (float) (this.waveform.length - 1);
    }

    private float y(byte sample) {
        // The & 0xFF reads the signed byte as 0..255. A sample of 128 lands on the middle line,
        // 192 a quarter of the height above it, and 0 on the bottom edge.
        return getHeight() / 2.0F - ((sample & 0xFF) - 128) * getHeight() / 256.0F;
    }
}
