/*
 * Key source backed by the JDK's SunPKCS11 provider. The constructor builds a provider
 * configuration text from a library path, a slot index and any compiler variables prefixed with
 * "pkcs11.", then takes a provider for that text from a static cache shared by all instances.
 * login loads a PKCS11 KeyStore with the password and, on success, keeps both the store and the
 * password. getPrivateKey repeats that login before delegating, and isLoggedOut probes the store
 * and drops it on failure.
 */
package com.install4j.keystore;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.Credentials2;
import com.install4j.certificates.KeyStoreProvider;
import com.install4j.compiler.MediaCompiler;
import com.install4j.config.settings.CertificateSource;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.security.auth.login.LoginException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Pkcs11KeySource extends KeyStoreProvider implements KeySource {
    private static final String PKCS11_PREFIX = "pkcs11.";
    private final File libraryFile;

    @NotNull
    private final String providerConfig;

    /**
     * Keyed by configuration text without the name line, so equal configurations share one
     * provider; every access goes through the synchronized getOrCreateProvider.
     */
    private static final Map<String, Provider> PROVIDERS = new HashMap<>();

    /**
     * Password of the last successful login, kept so getPrivateKey can log in again; null until
     * then.
     */
    private String password;

    public Pkcs11KeySource(@Nullable MediaCompiler compiler, @NotNull File libraryFile, int slotIndex, @NotNull Credentials2.KeySelection credentials)
        throws IOException, CertificateAccessException, BuildException {
        super(credentials);
        this.libraryFile = libraryFile;
        providerConfig = buildConfig(compiler, libraryFile, slotIndex);
        if (!libraryFile.isFile()) {
            throw new IOException("PKCS11 library file " + libraryFile + " not found.");
        }
        try {
            this.provider = getOrCreateProvider(providerConfig);
        } catch (RuntimeException e) {
            throw new CertificateAccessException(e);
        }
    }

    @Override
    protected boolean allowsEmptyAlias() {
        return true;
    }

    @Override
    public String getDescription() {
        return credentials.hasSource(CertificateSource.STORE) ? "first certificate" : credentials.getSubjectName() + " issued by " + credentials.getIssuerName() + " from " + libraryFile;
    }

    @Override
    public boolean matches(@Nullable MediaCompiler compiler, @NotNull File buildDirectory, int slotIndex, @Nullable File externalPasswordFile, @NotNull Credentials2 credentials) {
        boolean isKeySelection = credentials instanceof Credentials2.KeySelection;
        if (isKeySelection) {
            Credentials2.KeySelection keySelection = (Credentials2.KeySelection) credentials;
            // The given build directory goes through the same config builder. A match therefore
            // needs its canonical path, the slot index and the pkcs11 variables to reproduce the
            // stored text exactly, plus accepted credentials and no external password file.
            return super.checkCredentials(keySelection) && Objects.equals(buildConfig(compiler, buildDirectory, slotIndex), providerConfig) && externalPasswordFile == null;
        }
        return false;
    }

    @Override
    public List<KeyStoreCertificates.Entry> listCertificates() throws CertificateLoadException, CertificateAccessException {
        return List.of();
    }

    @Override
    public synchronized boolean isLoggedOut() {
        // Reloading the private key chain tests whether the token is still usable; any failure
        // clears the store, so this and later calls report logged out until a login succeeds
        // again.
        if (keyStore != null) {
            try {
                loadPrivateKeyChain(keyStore);
            } catch (Throwable t) {
                keyStore = null;
            }
        }
        return keyStore == null;
    }

    @Override
    public void login(String password, @NotNull BuildLogger logger) throws CertificateAccessException, CertificateLoadException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("PKCS11", provider);
        } catch (KeyStoreException e) {
            throw new CertificateAccessException(e);
        }
        try {
            // The password is handed over through a protection callback. The store and password
            // fields change only after loading and reading the key chain both succeed, so a failed
            // attempt leaves the previous login in place.
            keyStore.load(() -> new KeyStore.PasswordProtection(password.toCharArray()));
            loadPrivateKeyChain(keyStore);
            this.keyStore = keyStore;
            this.password = password;
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException | UnrecoverableKeyException e) {
            // A LoginException cause is reported as a wrong password, separate from other access
            // failures by exception type.
            if (e.getCause() instanceof LoginException) {
                throw new CertificateLoadException("wrong password", e.getCause());
            } else {
                throw new CertificateAccessException(e);
            }
        }
    }

    @Override
    public PrivateKey getPrivateKey() {
        // Logging in again with the remembered password refreshes the store before the key is
        // read; a failed re-login is only printed, and the superclass result is still returned.
        if (password != null) {
            try {
                login(password, BuildLogger.DEFAULT);
            } catch (CertificateAccessException | CertificateLoadException e) {
                e.printStackTrace();
            }
        }
        return super.getPrivateKey();
    }

    private static String buildConfig(@Nullable MediaCompiler compiler, @NotNull File buildDirectory, int slotIndex) {
        try {
            buildDirectory = buildDirectory.getCanonicalFile();
        } catch (IOException e) {
            buildDirectory = buildDirectory.getAbsoluteFile();
        }
        // For example, library C:\p11\tok.dll with slot 1 and variable pkcs11.x set to y yields
        // the lines library = C:/p11/tok.dll, slotListIndex = 1 and x = y; empty values add no
        // line.
        StringBuilder config = new StringBuilder("library = " + buildDirectory.getAbsolutePath().replace("\\", "/"));
        config.append("\nslotListIndex = ").append(slotIndex);

        if (compiler != null) {
            // extra provider settings come from compiler variables prefixed with "pkcs11."
            compiler.getExtensionVariableNames().stream()
                .filter(name -> name.startsWith(PKCS11_PREFIX))
                .forEach(name -> {
                    String value = compiler.getStringVariable(name, "");
                    if (!value.isEmpty()) {
                        config.append("\n").append(name.substring(PKCS11_PREFIX.length())).append(" = ").append(value);
                    }
                });
        }
        return config.toString();
    }

    private static synchronized Provider getOrCreateProvider(String providerConfig) throws IOException {
        return PROVIDERS.computeIfAbsent(providerConfig, config -> {
            // Names count up with the cache size, giving TokenProvider-1, TokenProvider-2 and so
            // on; the name goes only into the text passed to SunPKCS11, not into the cache key.
            String providerName = "name = TokenProvider-" + (PROVIDERS.size() + 1);
            config = providerName + "\n" + config;
            // The leading "--" makes SunPKCS11 read the argument as inline configuration rather
            // than as a file name.
            return Security.getProvider("SunPKCS11").configure("--" + config);
        });
    }
}
