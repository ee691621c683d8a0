package com.install4j.runtime.beans.groups;

/**
 * A group of screens or actions that can be run in a loop.
 */
public abstract class ControlFlowGroup extends Group {
    private boolean loop;

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
