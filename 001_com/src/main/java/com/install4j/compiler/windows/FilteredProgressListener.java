/*
 * Wraps another ProgressListener and forwards every callback to it. Progress values are rescaled
 * into a sub-range by the ProgressCalculator, and the task name is dropped. When filtering is on,
 * only error and warning message events pass through.
 */
package com.install4j.compiler.windows;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.MessageEvent;
import com.melmedor.ProgressListener;

public class FilteredProgressListener implements ProgressListener {
    private ProgressListener listener;
    private ProgressCalculator progress;
    /**
     * Stays false with the two-argument constructor, so all events are forwarded.
     */
    private boolean filterEvents = false;

    public FilteredProgressListener(ProgressListener listener, ProgressCalculator progress, boolean filterEvents) {
        this.listener = listener;
        this.progress = progress;
        this.filterEvents = filterEvents;
    }

    public FilteredProgressListener(ProgressListener listener, ProgressCalculator progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void forwardEvent(MessageEvent event) {
        if (!filterEvents || event.isError() || event.isWarning()) {
            listener.forwardEvent(event);
        }
    }

    @Override
    public void onProgress(String task, float pr) {
        // The task is replaced by null, and the value is mapped into the caller's range.
        listener.onProgress(null, progress.scale(pr));
    }

    @Override
    public void onInfo(String info) {
        listener.onInfo(info);
    }

    @Override
    public void onDetail(String s) {
        listener.onDetail(s);
    }

    @Override
    public void onComplete() {
        listener.onComplete();
    }

    @Override
    public void onStep(int i) {
        listener.onStep(i);
    }
}
