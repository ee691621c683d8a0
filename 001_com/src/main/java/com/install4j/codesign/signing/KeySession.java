package com.install4j.codesign.signing;

/**
 * An open session with a signing key (for example on a PKCS #11 token); closing it ends the
 * session.
 */
public interface KeySession extends AutoCloseable {
    @Override
    void close();
}
