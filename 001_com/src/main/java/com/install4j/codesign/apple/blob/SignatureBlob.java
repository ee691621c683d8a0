/*
 * Holds the signature for the code-signing data. Before setSignature runs, size() reports an
 * enlarged estimate so space can be reserved, and writeTo throws.
 */
package com.install4j.codesign.apple.blob;

import java.io.DataOutput;
import java.io.IOException;

public class SignatureBlob implements SigningMode{

    public static final int MAX_SIGNATURE_SIZE = 65536;
    private int estimatedSize;
    private byte[] signature;

    public SignatureBlob(int estimatedSize) {
        this.estimatedSize = estimatedSize;
    }

    @Override
    public void writeTo(DataOutput dataOutput) throws IOException {
        if(signature == null) {
            throw new UnsupportedOperationException("signature not present");
        }
        dataOutput.writeInt(-86111487);
        dataOutput.writeInt(size());
        dataOutput.write(signature);
    }

    @Override
    public int size() {
        // Without a signature this pads the estimate by half, e.g. 8000 gives 12000. Once the
        // signature is set, it is its length plus 8 for the magic and length ints.
        return signature == null ? (int) (estimatedSize * 1.5) : signature.length + 8;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }
}
