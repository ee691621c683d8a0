/*
 * Acts as a signing key whose private-key operations run an external command. The constructor
 * loads the certificate chain from a file and installs a delegating key whose callback calls sign
 * with the signer's common name. sign substitutes placeholders into the command line, then either
 * starts a fresh process per signature that reads the data from stdin and writes the signature to
 * stdout, or keeps one long-lived process per common name that exchanges length-prefixed frames.
 * Each result is checked against the certificate's public key unless the verifySignatures setting
 * is off. One static lock serializes signing and shutdown across all instances, and
 * terminateBatchProcesses ends the long-lived processes.
 */
package com.install4j.authenticode;

import com.welneria.internal.util.StringUtils;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.api.context.UserCanceledException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.FileBackedProvider;
import com.install4j.keystore.CertificateReader;
import com.install4j.certificates.keystore.DigestSignerProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.jetbrains.annotations.NotNull;

public class CommandDigestSigner extends FileBackedProvider {

    /**
     * Static, so only one external signing command runs at a time across all instances; it also
     * guards processes and the shared Signature object.
     */
    private final static ReentrantLock lock = new ReentrantLock();

    /**
     * Long-lived batch processes keyed by common name; used only in batch mode and emptied by
     * terminateBatchProcesses.
     */
    private final Map<String, Process> processes = new HashMap<>();

    /**
     * Raw command line; it is split and its placeholders are replaced on every sign call.
     */
    private final String command;

    private final boolean batchMode;

    private final File workDir;

    /**
     * Called with a setting name and its default; this class asks only for verifySignatures with
     * default true.
     */
    protected final BiFunction<String, Boolean, Boolean> settingsLookup;

    protected final Supplier<BuildLogger> logSupplier;

    /**
     * Initialized for verification with the signing certificate and reused for every check, which
     * relies on the lock.
     */
    private final Signature signature;

    /**
     * Set from the first certificate's key type; decides what is sent to the command and how the
     * reply is verified.
     */
    private boolean isEcKey;

    /**
     * The first certificate in the file is the signer; getFirst throws NoSuchElementException when
     * the file yields no certificates.
     */
    public CommandDigestSigner(File file, String command, boolean batchMode, File workDir, BiFunction<String, Boolean, Boolean> settingsLookup, Supplier<BuildLogger> logSupplier) throws BuildException, IOException {
        super(file);
        this.settingsLookup = settingsLookup;
        this.command = command;
        this.batchMode = batchMode;
        this.workDir = workDir;
        this.logSupplier = logSupplier;

        try {
            List<X509Certificate> certificates = CertificateReader.loadCertificates(file);
            X509Certificate certificate = certificates.getFirst();
            String keyAlgorithm = getKeyAlgorithm(certificate);

            // The delegating key forwards each private-key operation to sign with this
            // certificate's common name.
            setKeyAndCertificates(new DigestSignerProvider.DelegatingKey(keyAlgorithm, (algorithm, data, doNotEncodeDigestInfo) -> sign(algorithm, getCommonName(certificate), data, doNotEncodeDigestInfo)), certificates);

            isEcKey = keyAlgorithm.equals("EC");
            // NONEwith algorithms skip hashing: RSA verification compares against the DigestInfo
            // bytes it is given, and ECDSA verifies the raw digest.
            signature = Signature.getInstance(isEcKey ? "NONEWithECDSA" : "NONEWithRSA");
            signature.initVerify(certificate);
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Returns the value of the first CN in the order getRdns lists them, so a subject of
     * CN=Example Signer,O=Org gives Example Signer; with no CN or an unparseable name the whole
     * RFC 2253 string is returned.
     */
    protected static String getCommonName(X509Certificate certificate) {
        String subjectDN = certificate.getSubjectX500Principal().getName();
        try {
            LdapName ln = new LdapName(subjectDN);
            for (Rdn rdn : ln.getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            e.printStackTrace();
        }
        return subjectDN;
    }

    /**
     * Any key that is not an EC key is treated as RSA.
     */
    protected static String getKeyAlgorithm(X509Certificate certificate) {
        if (certificate.getPublicKey() instanceof ECPublicKey) {
            return "EC";
        } else {
            return "RSA";
        }
    }

    protected byte[] sign(DigestAlgorithm digestAlgorithm, String commonName, byte[] encodedDigestInfo, boolean doNotEncodeDigestInfo) throws CertificateLoadException, CertificateAccessException, UserCanceledException, IOException {
        lock.lock();
        try {
            // RSA with doNotEncodeDigestInfo sends only the bare digest pulled out of the
            // DigestInfo; EC, and RSA without the flag, send the input unchanged.
            byte[] dataToSign = doNotEncodeDigestInfo && !isEcKey ? digestAlgorithm.extractDigest(encodedDigestInfo) : encodedDigestInfo;
            // Holds what verifySignature expects: the bytes sent for EC or when the flag is set,
            // otherwise the digest extracted from the DigestInfo, which verifySignature encodes
            // again.
            byte[] digestToVerify = isEcKey || doNotEncodeDigestInfo ? dataToSign : digestAlgorithm.extractDigest(encodedDigestInfo);

            BuildLogger buildLogger = logSupplier.get();

            List<String> transformedCommand = new ArrayList<>();
            // Splitting happens before substitution, so a common name containing spaces stays a
            // single argument.
            StringUtils.splitCommandLine(transformedCommand, command);
            // $BATCHMODE becomes true or false; each placeholder is replaced wherever it occurs
            // inside an argument.
            transformedCommand = transformedCommand.stream().map(arg -> {
                String replacedArg = arg.replace("$DIGESTALGORITHM", digestAlgorithm.getAlgorithmName());
                replacedArg = replacedArg.replace("$COMMONNAME", commonName);
                replacedArg = replacedArg.replace("$BATCHMODE", String.valueOf(batchMode));
                return replacedArg;
            }).toList();

            // The quoted form is only for log output; the process receives the unquoted list.
            String displayCommand = transformedCommand.stream().map(arg -> "'" + arg + "'").collect(Collectors.joining(" "));

            if (batchMode) {
                Process process = processes.get(commonName);
                // A batch process is reused per common name while it is alive; a dead one is
                // replaced by a newly started process.
                if (process == null || !process.isAlive()) {
                    buildLogger.verbose("Executing batch command for CN=" + commonName + ": " + displayCommand);
                    process = new ProcessBuilder(transformedCommand)
                            .redirectError(ProcessBuilder.Redirect.INHERIT)
                            .directory(workDir)
                            .start();
                    processes.put(commonName, process);
                } else {
                    buildLogger.verbose("Reusing batch command for CN=" + commonName + ": " + displayCommand);
                }
                // length-prefixed request, answered with a length-prefixed signature
                DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());
                // writeInt sends four big-endian bytes, so a 32-byte digest is preceded by 00 00
                // 00 20.
                dataOutputStream.writeInt(dataToSign.length);
                dataOutputStream.write(dataToSign);
                // Flushing before reading is required, or the request may sit in the buffer while
                // this thread blocks waiting for the reply.
                dataOutputStream.flush();

                DataInputStream dataInputStream = new DataInputStream(process.getInputStream());
                int resLength = dataInputStream.readInt();
                // Only reply lengths of 1 to 1000 are accepted; otherwise the process is removed
                // and destroyed so the next call starts a new one.
                if (resLength <= 0 || resLength > 1000) {
                    processes.remove(commonName);
                    process.destroy();
                    throw new CertificateAccessException("'" + command + "' did not provide valid byte count for signature " + resLength);
                }
                byte[] res = new byte[resLength];
                // readNBytes blocks until resLength bytes arrive or the stream ends; a short count
                // means the process closed its output early.
                int bytesRead = process.getInputStream().readNBytes(res, 0, resLength);
                if (bytesRead != resLength) {
                    processes.remove(commonName);
                    process.destroy();
                    throw new CertificateAccessException("'" + command + "' did not provide " + resLength + " bytes for signature");
                }
                // The batch process is left running for the next request.
                return verifySignature(digestAlgorithm, digestToVerify, res);
            } else {
                buildLogger.verbose("Executing command: " + displayCommand);
                Process process = new ProcessBuilder(transformedCommand)
                        .redirectError(ProcessBuilder.Redirect.INHERIT)
                        .directory(workDir)
                        .start();
                // Closing stdin marks the end of the input, so the command must read to end of
                // input before it writes its signature.
                try (OutputStream os = process.getOutputStream()) {
                    os.write(dataToSign);
                }
                // All of stdout is read before waitFor, so output is drained before waiting for
                // the exit code.
                byte[] signature = process.getInputStream().readAllBytes();
                try {
                    int exitCode = process.waitFor();
                    // A non-zero exit fails the call even if signature bytes were produced.
                    if (exitCode != 0) {
                        throw new CertificateAccessException("'" + command + "' finished with exit code " + exitCode);
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before the process is destroyed and the
                    // failure is reported.
                    Thread.currentThread().interrupt();
                    process.destroy();
                    throw new CertificateAccessException("'" + command + "' was interrupted", e);
                }
                return verifySignature(digestAlgorithm, digestToVerify, signature);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Verification runs only when the lookup returns TRUE; a null or false result skips it and the
     * signature is returned unchecked.
     */
    private byte[] verifySignature(DigestAlgorithm digestAlgorithm, byte[] dataToSign, byte[] signature) throws CertificateAccessException {
        if (Boolean.TRUE.equals(settingsLookup.apply("verifySignatures", true))) {
            try {
                // RSA gets the digest encoded as DigestInfo again, because NONEwithRSA compares
                // against the full DigestInfo; EC uses the raw digest.
                byte[] messageToVerify = isEcKey ? dataToSign : digestAlgorithm.encodeDigestInfo(dataToSign);
                this.signature.update(messageToVerify);
                // verify also resets the Signature object, so the next check starts from empty
                // input.
                if (!this.signature.verify(signature)) {
                    throw new CertificateAccessException("The command '" + command + "' did not provide a valid signature.");
                }
            } catch (SignatureException | IOException e) {
                throw new CertificateAccessException("The command '" + command + "' did not provide a valid signature.", e);
            }
        }

        return signature;
    }

    @Override
    public void terminateBatchProcesses() {
        lock.lock();
        try {
            BuildLogger buildLogger = logSupplier.get();

            // a length of 0 asks the batch process to finish
            for (Map.Entry<String, Process> entry : processes.entrySet()) {
                buildLogger.verbose("Terminating signing batch process for CN=" + entry.getKey());
                try {
                    DataOutputStream dataOutputStream = new DataOutputStream(entry.getValue().getOutputStream());
                    dataOutputStream.writeInt(0);
                    dataOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (Process process : processes.values()) {
                try {
                    process.waitFor(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (Map.Entry<String, Process> entry : processes.entrySet()) {
                if (entry.getValue().isAlive()) {
                    buildLogger.verbose("Destroying signing batch process for CN=" + entry.getKey());
                    entry.getValue().destroy();
                }
            }
            processes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean usesExternalTool() {
        // Always reports false.
        return false;
    }

    @Override
    public void onPrepare(String id, @NotNull BuildLogger buildLogger) throws CertificateAccessException, CertificateLoadException {
    }

    @Override
    public Provider getProvider() {
        // Each call builds a new provider around the inherited signingKey.
        return new DigestSignerProvider(signingKey, "DigestSignerInstall4j", "install4j digest signer provider");
    }

    public boolean isSignatureFor(File certFile, String command, boolean batchMode) throws IOException {
        // True only when isUnchanged accepts the certificate file and the command and batch mode
        // both equal this instance's values.
        return isUnchanged(certFile) && Objects.equals(command, this.command) && batchMode == this.batchMode;
    }
}
