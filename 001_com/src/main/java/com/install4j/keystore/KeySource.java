/*
 * Abstraction for a source of signing keys. Implementations report whether they correspond to a
 * given compiler, build directory, slot index, external password file and credentials. They also
 * list the key entries and certificates they hold, raising load or access exceptions when the
 * store cannot be read.
 */
package com.install4j.keystore;

import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.Credentials2;
import com.install4j.signing.keystore.entries.KeyEntry;
import com.install4j.compiler.MediaCompiler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface KeySource {

    boolean matches(@Nullable MediaCompiler compiler, @NotNull File buildDirectory, int slotIndex, @Nullable File externalPasswordFile, @NotNull Credentials2 credentials)
        throws IOException;

    List<? extends KeyEntry> listKeys() throws CertificateLoadException, CertificateAccessException;

    List<KeyStoreCertificates.Entry> listCertificates() throws CertificateLoadException, CertificateAccessException;

}
