/*
 * MacJreStep variant that adds a Java 8 note to the folder text, narrows the offered JREs with a
 * filter and reports Pack200 as unsupported.
 */
package com.install4j.launchd;

import com.install4j.config.jre.JreBundleCache;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.Objects;

public class MacUnpackedJreStep extends MacJreStep {

    public MacUnpackedJreStep(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    protected String getFolderText() {
        return super.getFolderText() + " For Java 8 and lower, only unpacked JREs can be bundled because files inside a signed bundle may not be modified at runtime.";
    }

    /**
     * Examples: version "11.0.2" passes, while "1.8.0_202" passes only with archive type
     * "unpacked". A null version also needs "unpacked".
     */
    @Override
    protected JreBundleCache.BundleFilter getExtraJreProvider() {
        // JREs with a version not starting with "1." are always accepted, older ones only when unpacked
        return jreInfo -> (jreInfo.getVersion() != null && !jreInfo.getVersion().startsWith("1.")) || Objects.equals(jreInfo.getArchiveType(), "unpacked");
    }

    @Override
    protected boolean isPack200Supported() {
        return false;
    }
}
