/*
 * Exposes the Windows certificate store through the SunMSCAPI provider as a KeyStoreProvider for
 * code signing. The constructor fails unless it runs on Windows with that provider available. It
 * then picks the keystore type from a compiler variable and loads the store. When usesKeyStore()
 * is false, it also reads the private key chain right away. The other methods list entries, check
 * credentials and describe the source using the inherited credentials, provider and keyStore
 * state.
 */
package com.install4j.authenticode;

import com.melmedor.BuildLogger;
import com.install4j.api.Util;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.Credentials2;
import com.install4j.certificates.KeyStoreProvider;
import com.install4j.certificates.credentials.SigningCredentials;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.keystore.KeyStoreCertificates;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WindowsKeystoreCertificateSource extends KeyStoreProvider {
    public WindowsKeystoreCertificateSource(@NotNull SigningCredentials credentials, @NotNull ProjectConfig projectConfig) throws CertificateAccessException {
        super(credentials);
        if (!Util.isWindows()) {
            throw new CertificateAccessException("Windows keystore can only be used on Windows");
        }
        // Security.getProvider returns null when the running JDK has no provider of that name.
        provider = Security.getProvider("SunMSCAPI");
        if (provider == null) {
            throw new CertificateAccessException("Windows keystore provider not found");
        }

        try {
            keyStore = KeyStore.getInstance(getKeyStoreType(projectConfig), provider);
            // Windows keystores are opened without an input stream, so null is passed instead of a
            // file.
            keyStore.load(null);
            if (!usesKeyStore()) {
                loadPrivateKeyChain(keyStore);
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException |
                 UnrecoverableKeyException e) {
            // Every keystore failure is wrapped in CertificateAccessException, so callers handle a
            // single checked type.
            throw new CertificateAccessException(e);
        }
    }

    private String getKeyStoreType(ProjectConfig projectConfig) {
        // A missing, null or blank sys.ext.windowsKeystoreType falls back to Windows-MY, the
        // current user's personal store.
        CompilerVariable variable = (CompilerVariable) projectConfig.getApplicationSettings().getCompilerVariables().findVariable("sys.ext.windowsKeystoreType");
        if (variable != null && variable.getValue() != null && !variable.getValue().isBlank()) {
            return variable.getValue();
        } else {
            return "Windows-MY";
        }
    }

    public List<KeyStoreCertificates.Entry> listCertificates() throws CertificateAccessException {
        // Each entry pairs the first certificate of a key's chain with that key's alias.
        return listKeys().stream().map(selection -> new KeyStoreCertificates.Entry(selection.getChain().getFirst(), selection.getAlias())).toList();
    }

    @Override
    public boolean checkCredentials(@NotNull Credentials2 credentials) {
        return super.checkCredentials(credentials);
    }

    public boolean matches(@NotNull Credentials2 credentials) {
        return checkCredentials(credentials);
    }

    @Override
    public boolean usesExternalTool() {
        return false;
    }

    @Override
    public void onPrepare(String baseKey, @NotNull BuildLogger buildLogger) {
    }

    @Override
    public String describe() {
        String suffix = " from windows keystore";
        // When usesKeyStore() is true, no certificate has been chosen, so no subject or issuer can
        // be named.
        if (usesKeyStore()) {
            return "unspecified certificate" + suffix;
        } else {
            return credentials.getSubjectName() + " issued by " + credentials.getIssuerName() + suffix;
        }
    }
}
