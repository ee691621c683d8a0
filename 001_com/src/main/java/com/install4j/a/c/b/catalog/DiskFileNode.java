/*
 * File record whose data-fork content comes from a file on disk. Its length is read from the file
 * on each call, and writeTo streams the file into the output through copyStream. The nested
 * ByteArrayFileNode overrides both methods to serve an in-memory array instead.
 */
package com.install4j.a.c.b.catalog;

import java.io.BufferedInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DiskFileNode extends FileNode {
    private final File file;

    public DiskFileNode(FolderNode parent, int entryId, String nodeName, long time, int flags, File file) {
        super(parent, entryId, nodeName, time, flags);
        this.file = file;
    }

    @Override
    protected int getContentFlags() {
        return attrFile;
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        // The stream is closed in the finally block, so it is released even when copying throws.
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copyStream(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * Copies in 64 KiB chunks until read returns -1. Only the count actually read is written, so a
     * short final read adds no stale buffer bytes.
     */
    public static void copyStream(InputStream in, DataOutput out) throws IOException {
        byte[] buf = new byte[65536];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }

    public static class ByteArrayFileNode extends DiskFileNode {

        private final byte[] bytes;

        public ByteArrayFileNode(FolderNode parent, int entryId, String nodeName, long time, int flags, byte[] bytes) {
            // The null file is never touched, because getLength and writeTo are both overridden
            // below.
            super(parent, entryId, nodeName, time, flags, null);
            this.bytes = bytes;
        }

        @Override
        public long getLength() {
            return bytes.length;
        }

        @Override
        public void writeTo(DataOutput out) throws IOException {
            out.write(bytes);
        }
    }
}
