/*
 * Obtains a time-stamp token for given signature bytes from a time-stamp server, using the
 * BouncyCastle TSP classes. requestTimestamp builds and encodes the request and lets the
 * TimestampClient pick the server and call back into postRequest to send it over HTTP. It then
 * checks the response against the request before returning the encoded token. Most error messages
 * built here end with a hint on how to turn time stamping off.
 */
package com.install4j.codesign.apple;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.api.context.UserCanceledException;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.TimestampClient;
import com.install4j.runtime.installer.helper.content.Downloader;
import com.jidesoft.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

public class TimestampRequester {
    private static final String DISABLE_HINT = "\nYou can disable time stamping by setting the VM parameter -Dinstall4j.macTimestamp=false in bin/install4j.vmoptions" +
            "\nor by setting the compiler variable sys.ext.macTimestamp=false in your project.";

    private final TimestampClient client;
    private BuildLogger logger;

    public TimestampRequester(TimestampClient client, BuildLogger logger) {
        this.client = client;
        this.logger = logger;
    }

    public byte[] requestTimestamp(byte[] signature, DigestAlgorithm algorithm) throws IOException, TSPException, BuildException {
        TimeStampRequestGenerator reqgen = new TimeStampRequestGenerator();
        // Asks the server to include its signing certificate in the response.
        reqgen.setCertReq(true);
        // A random nonce ties the response to this request, and validate below checks it.
        BigInteger nonce = BigInteger.valueOf(new SecureRandom().nextLong());
        // The bytes passed as signature go into the request as its message imprint, labelled with
        // the algorithm's OID.
        TimeStampRequest tsr = reqgen.generate(algorithm.getOid(), signature, nonce);

        byte[] bytes = tsr.getEncoded();
        TimeStampResponse tsResp = new TimeStampResponse(client.requestSignature(logger, serverUrl -> postRequest(bytes, serverUrl)));

        // validate throws TSPException when the response does not answer this request, for example
        // when its nonce or imprint differs.
        tsResp.validate(tsr);

        PKIFailureInfo failure = tsResp.getFailInfo();
        // A missing failure info counts as 0, and any set failure bit aborts the build, reporting
        // its numeric value.
        int value = (failure == null) ? 0 : failure.intValue();
        if (value != 0) {
            throw new BuildException("illegal timestamp response " + value + "." + DISABLE_HINT);
        }

        TimeStampToken tsToken = tsResp.getTimeStampToken();
        if (tsToken == null) {
            throw new BuildException("no timestamp token returned." + DISABLE_HINT);
        }

        return tsToken.getEncoded();
    }

    private byte[] postRequest(byte[] request, String targetLocation) throws IOException, BuildException {
        // The downloader uses the client's delay and is closed when the method ends.
        try (Downloader downloader = new Downloader(client.getDelay(), null)) {
            try {
                downloader.connect(targetLocation, connection -> {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/timestamp-query");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setUseCaches(false);
                    connection.setDoOutput(request);
                });
            } catch (IOException e) {
                // Connection errors keep their cause but get the disable hint appended, and a user
                // cancel becomes BuildException(true).
                throw new IOException(e.getMessage() + DISABLE_HINT, e);
            } catch (UserCanceledException e) {
                throw new BuildException(true);
            }
            ByteArrayOutputStream resultStream = TimestampClient.fetchResponse(downloader);
            String contentEncoding = downloader.getConnection().getContentEncoding();
            // A Content-Encoding of base64, in any letter case, means the body is text to decode;
            // otherwise the raw bytes are the response.
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("base64")) {
                return Base64.decode(resultStream.toString());
            }
            return resultStream.toByteArray();
        }
    }

}
