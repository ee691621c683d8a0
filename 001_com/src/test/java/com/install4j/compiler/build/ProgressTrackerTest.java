/*
 * Checks that a sub-progress of ProgressTracker passes info and verbose messages on to its
 * listener, in order, once buffering has been switched on and straight off again.
 */
package com.install4j.compiler.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import com.melmedor.MessageEvent;
import com.melmedor.ProgressListener;
import org.junit.jupiter.api.Test;

class ProgressTrackerTest {

    /**
     * Buffering turned on and off again before anything was logged lets later messages through.
     */
    @Test
    void messagesPassAfterBufferingEndsWithNothingHeld() {
        List<String> logged = new ArrayList<>();
        // The listener collects the text of each logged message. The result of createSubProgress
        // is cast to SubProgress to reach setBuffering.
        ProgressTracker.SubProgress progress = (ProgressTracker.SubProgress) new ProgressTracker(new ProgressListener() {
            @Override
            public void logMessage(MessageEvent event) {
                logged.add(event.getText());
            }
        }, false).createSubProgress(0, 1);
        progress.setBuffering(true);
        progress.setBuffering(false);
        progress.info("one");
        progress.verbose("two");
        assertEquals(List.of("one", "two"), logged);
    }
}
