// Names a class of the installer runtime API, which this tree doesn't hold.
package com.install4j.api.windows;

public final class WinProcesses {
    private WinProcesses() {
    }
}
