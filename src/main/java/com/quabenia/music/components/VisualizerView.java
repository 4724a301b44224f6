/*
 * Draws the playing audio's spectrum. link attaches a Visualizer to a MediaPlayer's audio session,
 * and each FFT capture is stored and triggers a redraw. onDraw then passes the latest capture to
 * every added renderer, using the whole view as the bounds. release frees the Visualizer; link has
 * to run again before more captures arrive.
 */
package com.quabenia.music.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the playing sound: link attaches a Visualizer to a player's audio session, and each FFT
 * capture is drawn by every renderer added.
 */
public class VisualizerView extends View {
    /**
     * Bytes per capture; this is set before the listener and before enabling.
     */
    private static final int CAPTURE_SIZE = 256;
    /** Captures a second, in thousandths. */
    private static final int CAPTURE_RATE = 10000;

    private final List<BarGraphRenderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private byte[] fft;
    private Visualizer visualizer;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void link(MediaPlayer player) {
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setCaptureSize(CAPTURE_SIZE);
        // The last two flags ask for FFT data only, not waveform data, so the waveform callback is
        // left empty.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                fft = bytes;
                invalidate();
            }
        }, CAPTURE_RATE, false, true);
        visualizer.setEnabled(true);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first capture arrives after link.
        if (fft == null) {
            return;
        }
        // The bounds are reset on every draw, so the bars follow changes in the view's size.
        rect.set(0, 0, getWidth(), getHeight());
        for (BarGraphRenderer renderer : renderers) {
            renderer.render(canvas, fft, rect);
        }
    }
}
