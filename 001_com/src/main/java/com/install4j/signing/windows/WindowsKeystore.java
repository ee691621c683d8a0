package com.install4j.signing.windows;

import com.melmedor.ProgressListener;
import com.install4j.api.Util;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.signing.KeystoreHandler;
import com.install4j.signing.SigningConfiguration;
import com.install4j.signing.SigningException;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.jetbrains.annotations.NotNull;

public class WindowsKeystore extends KeystoreHandler {

    /**
     * This only works on Windows with the SunMSCAPI provider, and it fails with SigningException
     * otherwise. The store is opened by type rather than from a file.
     */
    public WindowsKeystore(@NotNull SigningConfiguration.KeystoreConfiguration keystoreConfiguration, @NotNull ProjectConfig projectConfig) throws SigningException {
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
            // MSCAPI stores are not read from a stream, so null is passed.
            this.keyStore.load(null);
            // A certificate is only looked up when the configuration names one. Otherwise the
            // store stays loaded with no certificate selected.
            if (!isCertificateUnspecified()) {
                loadCertificate(this.keyStore);
                return;
            } else {
                return;
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableKeyException e) {
            throw new SigningException(e);
        }
    }

    private String keystoreType(ProjectConfig projectConfig) {
        // The compiler variable sys.ext.windowsKeystoreType overrides the store type. A missing,
        // null or blank value falls back to the personal "Windows-MY" store.
        CompilerVariable variable = (CompilerVariable) projectConfig.getSettings().getCompilerVariables().getVariable("sys.ext.windowsKeystoreType");
        if (variable != null && variable.getValue() != null && !variable.getValue().isBlank()) {
            return variable.getValue();
        }
        return "Windows-MY";
    }

    @Override
    public boolean isCompatible(@NotNull SigningConfiguration entry) {
        return super.isCompatible(entry);
    }

    @Override
    public boolean requiresPassword() {
        // Keys in the Windows store are used without a password, so unlock does nothing.
        return false;
    }

    @Override
    public void unlock(String privateKeyPassword, @NotNull ProgressListener progressListener) {
    }

    @Override
    public String getDescription() {
        String extraMessage = " from windows keystore";
        if (isCertificateUnspecified()) {
            return "unspecified certificate" + extraMessage;
        } else {
            return certificate.getSubjectName() + " issued by " + certificate.getIssuerName() + extraMessage;
        }
    }
}
