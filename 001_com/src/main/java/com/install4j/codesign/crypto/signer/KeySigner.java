package com.install4j.codesign.crypto.signer;

import com.install4j.certificates.keystore.DigestSignerProvider;

/**
 * A private key whose signatures are made by a signing function, e.g. an outside command.
 */
public class KeySigner extends DigestSignerProvider.DelegatingKey {
    public KeySigner(String algorithm, DigestSignerProvider.SignFunction function) {
        super(algorithm, function);
    }
}
