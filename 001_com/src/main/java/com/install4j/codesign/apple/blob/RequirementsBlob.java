package com.install4j.codesign.apple.blob;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A blob whose bytes (magic and length included) are complete when it is made.
 */
public class RequirementsBlob implements SigningMode {
    protected byte[] data;

    protected RequirementsBlob() {
    }

    public RequirementsBlob(byte[] data) {
        this.data = data;
    }

    public byte[] toBytes() {
        return data;
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public void writeTo(DataOutput dataOutput) throws IOException {
        dataOutput.write(data);
    }
}
