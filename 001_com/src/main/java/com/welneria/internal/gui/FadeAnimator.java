/*
 * Fades out by driving a Swing Timer that, after an initial delay, lowers a remaining fraction on
 * every tick and reports its square as alpha to a FadeListener. The timer starts from the
 * constructor, so creating the animator begins the fade. stop halts it without calling
 * onFadeComplete. Ticks run on the Swing event thread.
 */
package com.welneria.internal.gui;

import javax.swing.Timer;

public class FadeAnimator {

    public interface FadeListener {
        void onFadeStep(float alpha);

        void onFadeComplete();
    }

    public static final int DEFAULT_INITIAL_DELAY = 2000;

    /**
     * Defaults are 100 ms ticks over 1000 ms, which gives roughly ten steps after a 2000 ms delay.
     */
    private static final int FRAME_INTERVAL = 100;
    private static final int FADE_DURATION = 1000;

    private Timer timer;
    private float remaining = 1.0f;
    private float alpha = 1f;
    private FadeListener listener;
    private final int initialDelay;
    private final int interval;
    private final int duration;

    public FadeAnimator(FadeListener listener) {
        this(listener, DEFAULT_INITIAL_DELAY);
    }

    public FadeAnimator(FadeListener listener, int initialDelayMs) {
        this(listener, initialDelayMs, FRAME_INTERVAL, FADE_DURATION);
    }

    public FadeAnimator(FadeListener listener, int initialDelayMs, int frameIntervalMs, int fadeDurationMs) {
        this.listener = listener;
        this.initialDelay = initialDelayMs;
        this.interval = frameIntervalMs;
        this.duration = fadeDurationMs;
        start();
    }

    private void start() {
        timer = new Timer(interval, null);
        timer.addActionListener(e -> {
            // Example with the defaults: the first tick leaves 0.9 and alpha 0.81, and the fifth
            // leaves 0.5 and alpha 0.25.
            remaining -= 1.0f * interval / duration;
            // alpha falls off quadratically with the remaining fraction
            alpha = (float) Math.pow(remaining, 2);
            // The tick that reaches zero or below reports completion instead of a step, so
            // onFadeStep never receives that final value.
            if (remaining <= 0) {
                timer.stop();
                listener.onFadeComplete();
            } else {
                listener.onFadeStep(alpha);
            }
        });
        timer.setInitialDelay(initialDelay);
        timer.start();
    }

    public float getAlpha() {
        return alpha;
    }

    public void stop() {
        if (timer.isRunning()) {
            timer.stop();
        }
    }
}
