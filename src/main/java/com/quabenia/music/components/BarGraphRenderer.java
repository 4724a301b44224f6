package com.quabenia.music.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Draws an FFT capture as bars rising from the bottom, one for every divisions-th frequency. */
public class BarGraphRenderer {
    /** The loudest bin, 128 in both parts, is about 45 dB. */
    private static final float MAX_DB = 46f;

    private final int divisions;
    private final Paint paint;

    public BarGraphRenderer(int divisions, Paint paint) {
        this.divisions = divisions;
        this.paint = paint;
    }

    /** The capture holds each frequency's real and imaginary parts in turn. */
    public void render(Canvas canvas, byte[] fft, Rect rect) {
        for (int i = 0; i * divisions + 1 < fft.length; i++) {
            int re = fft[i * divisions];
            int im = fft[i * divisions + 1];
            float db = (float) (10 * Math.log10(1 + re * re + im * im));
            float x = rect.left + rect.width() * (float) (i * divisions) / fft.length;
            canvas.drawLine(x, rect.bottom, x, rect.bottom - rect.height() * Math.min(db / MAX_DB, 1f), paint);
        }
    }
}
