/*
 * Gives signing access to the Windows certificate store through the SunMSCAPI provider. The
 * constructor fails with a SigningException outside Windows or when the provider is missing. It
 * then loads the store type named by the compiler variable sys.ext.windowsKeystoreType, or
 * Windows-MY if that variable is unset or blank. Unless the inherited usesKeyStore() is true, it
 * also loads the private key chain right away. No password is ever asked for: needsPasswordNow
 * returns false and unlock does nothing.
 */
package com.install4j.signing.windows;

import com.melmedor.BuildLogger;
import com.install4j.api.Util;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.Credentials2;
import com.install4j.certificates.KeyStoreProvider;
import com.install4j.certificates.credentials.SigningCredentials;
import com.install4j.signing.SigningException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.jetbrains.annotations.NotNull;

public class WindowsKeystore extends KeyStoreProvider {

    public WindowsKeystore(@NotNull SigningCredentials keystoreConfiguration, @NotNull ProjectConfig projectConfig) throws SigningException {
        super(keystoreConfiguration);
        if (!Util.isWindows()) {
            throw new SigningException("Windows keystore can only be used on Windows");
        }
        this.provider = Security.getProvider("SunMSCAPI");
        if (this.provider == null) {
            throw new SigningException("Windows keystore provider not found");
        }
        try {
            this.keyStore = KeyStore.getInstance(keystoreType(projectConfig), this.provider);
            // Loaded with a null stream, so no file and no password are read here.
            this.keyStore.load(null);
            if (!usesKeyStore()) {
                loadPrivateKeyChain(this.keyStore);
                return;
            } else {
                return;
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException | CertificateAccessException e) {
            throw new SigningException(e);
        }
    }

    private String keystoreType(ProjectConfig projectConfig) {
        CompilerVariable variable = (CompilerVariable) projectConfig.getApplicationSettings().getCompilerVariables().findVariable("sys.ext.windowsKeystoreType");
        if (variable != null && variable.getValue() != null && !variable.getValue().isBlank()) {
            return variable.getValue();
        }
        return "Windows-MY";
    }

    @Override
    public boolean checkCredentials(@NotNull Credentials2 entry) {
        return super.checkCredentials(entry);
    }

    @Override
    public boolean needsPasswordNow() {
        return false;
    }

    @Override
    public void unlock(String privateKeyPassword, @NotNull BuildLogger progressListener) {
    }

    @Override
    public String getDescription() {
        // The suffix is shared by both forms; the subject and issuer form needs the credentials
        // loaded by the constructor.
        String extraMessage = " from windows keystore";
        if (usesKeyStore()) {
            return "unspecified certificate" + extraMessage;
        } else {
            return credentials.getSubjectName() + " issued by " + credentials.getIssuerName() + extraMessage;
        }
    }
}
