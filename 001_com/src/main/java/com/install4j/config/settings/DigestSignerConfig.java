/*
 * Keeps the executable, arguments and batch mode flag of a digest signer and writes them as
 * attributes straight onto an element the owner supplies, so several instances can share one
 * element as long as their prefixes differ. Every attribute and event name is the prefix joined to
 * a fixed tag: prefix "mac" gives "macDigestSignerExecutable", "macDigestSignerArguments" and
 * "macDigestSignerBatchMode". writeToXml and readFromXml use the same names, so an instance reads
 * back the attributes it wrote.
 */
package com.install4j.config.settings;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * Signing by an external executable that signs digests: the executable, its arguments and whether
 * it runs in batch mode (one process for several digests). Written straight into the parent
 * element, with the prefix in front of every tag.
 */
public class DigestSignerConfig extends RootedConfig {
    private static final String EXECUTABLE_TAG = "DigestSignerExecutable";
    private static final String ARGUMENTS_TAG = "DigestSignerArguments";
    private static final String BATCH_MODE_TAG = "DigestSignerBatchMode";
    private static final String DEFAULT_EMPTY = "";
    private static final boolean DEFAULT_BATCH_MODE = false;

    /**
     * Fixed at construction; CodeSigningConfig passes "windows" and "mac", which keeps the two
     * instances' attributes apart in its "codeSigning" element.
     */
    private final String prefix;
    private String executable = DEFAULT_EMPTY;
    private String arguments = DEFAULT_EMPTY;
    private boolean batchMode = DEFAULT_BATCH_MODE;

    public DigestSignerConfig(String prefix, TransformableConfig context) {
        super(context);
        this.prefix = prefix;
    }

    public String getExecutable(boolean resolve) {
        return resolvePath(executable, resolve);
    }

    public void setExecutable(String executable) {
        firePropertyChange(prefix + EXECUTABLE_TAG, this.executable, executable);
        this.executable = executable;
    }

    public String getArguments(boolean resolve) {
        return resolvePath(arguments, resolve);
    }

    public void setArguments(String arguments) {
        firePropertyChange(prefix + ARGUMENTS_TAG, this.arguments, arguments);
        this.arguments = arguments;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        firePropertyChange(prefix + BATCH_MODE_TAG, this.batchMode, batchMode);
        this.batchMode = batchMode;
    }

    public void writeToXml(Element el) {
        writePathAttribute(el, prefix + EXECUTABLE_TAG, executable, DEFAULT_EMPTY);
        writeString(el, prefix + ARGUMENTS_TAG, arguments, DEFAULT_EMPTY);
        writeBoolean(el, prefix + BATCH_MODE_TAG, batchMode, DEFAULT_BATCH_MODE);
    }

    /**
     * Only the executable goes through readPath; the arguments are read as a plain string even
     * though getArguments runs them through resolvePath.
     */
    public void readFromXml(Element el) {
        executable = readPath(el, prefix + EXECUTABLE_TAG, executable);
        arguments = readString(el, prefix + ARGUMENTS_TAG, arguments);
        batchMode = readBoolean(el, prefix + BATCH_MODE_TAG, batchMode);
    }
}
