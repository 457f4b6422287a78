/*
 * Renders live audio as a waveform. setAudioSessionId attaches a Visualizer to a playback session,
 * and its capture listener stores each waveform buffer and invalidates the view. onDraw then turns
 * the stored bytes into connected line segments across the full width. The buffer field is the
 * state that the capture callback and drawing share.
 */
package com.cq.gmaillite.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform that an android.media.audiofx.Visualizer captures from an audio session.
 */
public class WaveVisualizer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] waveform;

    public WaveVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xC2, 0x18, 0x5B));
        paint.setStrokeWidth(4);
    }

    public void setAudioSessionId(int audioSessionId) {
        // Releases the previous Visualizer so that switching sessions leaves only one capturing.
        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = new Visualizer(audioSessionId);
        // The largest capture size that Android's Visualizer offers.
        visualizer.setCaptureSize(1024);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] wave, int samplingRate) {
                waveform = wave;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A segment needs two samples, and this check also keeps the step below from dividing by
        // zero.
        if (waveform == null || waveform.length < 2) {
            return;
        }
        // One line from each 8-bit unsigned sample to the next, 128 being the middle.
        float step = getWidth() / (float) (waveform.length - 1);
        float[] lines = new float[(waveform.length - 1) * 4];
        for (int i = 0; i < waveform.length - 1; i++) {
            lines[i * 4] = i * step;
            lines[i * 4 + 1] = y(waveform[i]);
            lines[i * 4 + 2] = (i + 1) * step;
            lines[i * 4 + 3] = y(waveform[i + 1]);
        }
        canvas.drawLines(lines, paint);
    }

    private float y(byte sample) {
        // Masking turns the signed byte into 0..255, so 0xFF maps to the top edge, 0x00 to the
        // bottom edge, and 0x80 to just under half the height.
        return getHeight() * (1 - (sample & 0xFF) / 255f);
    }
}
