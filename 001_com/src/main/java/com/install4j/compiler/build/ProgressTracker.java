/*
 * Tracks overall build progress as one float shared by several sub-progress listeners. Each
 * listener maps its own progress into a start-to-end slice through ProgressCalculator and adds
 * only the growth to the shared total. Sub-listeners forward messages with a prefix stack, and
 * they can buffer messages to print later as one block. The tracker's enabled flag decides whether
 * buffering may start.
 */
package com.install4j.compiler.build;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.MessageEvent;
import com.melmedor.ProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ProgressTracker {
  private final ProgressListener logger;
  private final boolean verbose;
  /**
   * Volatile so that a change from setEnabled is seen by setBuffering calls on other threads.
   */
  private volatile boolean enabled = true;
  private float progress;

  public ProgressTracker(ProgressListener logger, boolean verbose) {
    this.logger = logger;
    this.verbose = verbose;
  }

  public ProgressListener createSubProgress(float start, float end) {
    return new SubProgress(start, end);
  }

  private float getProgress() {
    return progress;
  }

  private synchronized void addProgress(float add) {
    progress += add;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public class SubProgress extends ProgressCalculator implements ProgressListener {
    private final Stack<String> prefixes = new Stack<String>();
    private List<MessageEvent> buffered;
    private float lastProgress;

    public SubProgress(float start, float end) {
      super(start, end);
      lastProgress = start;
      prefixes.push("");
    }

    @Override
    public float calculate(float val) {
      float adjusted = super.calculate(val);
      // Growth of 0.005 or less is held back until it adds up; from 0.100, a value of 0.103 adds
      // nothing and 0.106 adds 0.006. Drops are never subtracted.
      if (adjusted - lastProgress > 0.005F) {
        addProgress(adjusted - lastProgress);
        lastProgress = adjusted;
      }
      // Returns the shared total, not this slice's own value.
      return ProgressTracker.this.getProgress();
    }

    @Override
    public synchronized void logMessage(MessageEvent messageEvent) {
      MessageEvent prefixedEvent = messageEvent.withPrefix(prefixes.peek());
      if (buffered == null) {
        logger.logMessage(prefixedEvent);
      } else if (!messageEvent.isVerbose() || verbose) {
        buffered.add(prefixedEvent);
      }
    }

    @Override
    public void setProgress(String text, float progress) {
      logger.setProgress(text, calculate(progress));
    }

    @Override
    public void pushPrefix(String level) {
      prefixes.push(level);
    }

    @Override
    public void appendPrefix(String suffix) {
      pushPrefix(prefixes.peek() + suffix);
    }

    @Override
    public void popPrefix() {
      prefixes.pop();
    }

    @Override
    public void addTicks(int ticks) {
      logger.addTicks(ticks);
    }

    /**
     * Returns whether buffering is now on. Enabling fails while the tracker is disabled, and
     * disabling flushes the kept messages after a blank line.
     */
    public synchronized boolean setBuffering(boolean enable) {
      if (enable) {
        if (!enabled) {
          return false;
        }
        if (buffered == null) {
          buffered = new ArrayList<MessageEvent>();
        }
        return true;
      } else {
        if (buffered != null && !buffered.isEmpty()) {
          logger.info("");
          for (MessageEvent messageEvent : buffered) {
            logger.logMessage(messageEvent);
          }
        }
        buffered = null;
        return false;
      }
    }
  }
}
