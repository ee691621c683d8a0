/*
 * Decides whether an automatic evaluation-key request should run and, when it does, posts a
 * form-encoded request and returns the response body as the key. shouldEvaluate and shouldPrompt
 * combine JVM system properties with a per-product, per-version user preference node.
 * markEvaluated sets the flag that shouldPrompt reads, so the prompt appears once per product
 * version unless the allow property is set. fetchAutoKey builds the address, body and headers
 * through the private helpers, and callers add their own form fields through RequestParamsBuilder
 * before the body is encoded.
 */
package com.welneria.internal.license;

import com.welneria.internal.io.IoUtils;
import com.welneria.internal.util.Version;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.helper.content.Downloader;
import com.install4j.runtime.installer.helper.content.HttpConnection;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

public abstract class AutoEval extends JPanel implements ActionListener
{
    public static final String autoEvalAllowKey = "ejt.autoEvalAllow";
    public static final String autoEvalShowKey = "ejt.autoEvalShow";
    public static final String autoEvalFailKey = "ejt.autoEvalFail";
    public static final String repeatEvalKey = "ejt.repeatEval";

    private static final String activationKey = "ACTIVATION_KEY_PLACEHOLDER";
    private static final String evalPrefKey = "eval";

    private AutoEval()
    {
    }

    /**
     * The repeat property is checked first, so it overrides the show and allow properties.
     * Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
     * case, so unset properties fall through to defaultValue.
     */
    public static boolean shouldEvaluate(boolean defaultValue)
    {
        if (Boolean.getBoolean(repeatEvalKey))
            return false;

        if (Boolean.getBoolean(autoEvalShowKey) || Boolean.getBoolean(autoEvalAllowKey))
            return true;

        return defaultValue;
    }

    public static boolean shouldPrompt(String product, int version)
    {
        Preferences preferences = prefsNode(product, version);
        // True when the allow property is set or the stored eval flag is absent or false; a
        // missing entry reads as false, so a new product version prompts again.
        return Boolean.getBoolean(autoEvalAllowKey) ||!preferences.getBoolean(evalPrefKey, false);
    }

    public static void markEvaluated(String product, int version)
    {
        prefsNode(product, version).putBoolean(evalPrefKey, true);
    }

    private static Preferences prefsNode(String product, int version)
    {
        // Example: product "x" with version 12 maps to the user node /com/x/v12, so each version
        // keeps its own flag.
        return Preferences.userRoot().node("/com/" + product + "/v" + version);
    }

    /**
     * Returns null rather than throwing when the server answers with any status other than 200 or
     * the user cancels the download; other IOExceptions from connecting or reading propagate. The
     * Downloader is closed by try-with-resources in every case.
     */
    public static String fetchAutoKey(String product, RequestParamsBuilder paramsBuilder, int buildNo) throws IOException
    {
        String authKey = null;
        try (Downloader downloader = new Downloader(buildNo, null))
        {
            try
            {
                downloader.connect(autoKeyUrl(product), conn -> {
                    // The body is built inside the connection callback, so the params builder runs
                    // while the connection is being set up. The same ISO-8859-1 charset is used
                    // here and for URL-encoding the values.
                    byte[] bytes = buildRequestBody(paramsBuilder).getBytes(StandardCharsets.ISO_8859_1);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("User-Agent", userAgent());
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setDoOutput(bytes);
                });

                HttpConnection connection = downloader.getConnection();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    StringWriter writer = new StringWriter();
                    // The whole response is read as ISO-8859-1 text and returned untrimmed, so any
                    // trailing newline stays in the key.
                    try (InputStreamReader reader = new InputStreamReader(
                            connection.getInputStream(), StandardCharsets.ISO_8859_1))
                    {
                        IoUtils.copy(reader, writer);
                    }
                    authKey = writer.toString();
                }
            }
            catch (UserCanceledException ignored)
            {
            }
        }
        return authKey;
    }

    private static String buildRequestBody(RequestParamsBuilder paramsBuilder) {
        // LinkedHashMap keeps insertion order, so activationKey is sent first, followed by the
        // builder's fields in the order they were put. A builder that reuses the key
        // "activationKey" replaces the value but keeps its first position.
        Map<String, String> requestParams = new LinkedHashMap<>();
        requestParams.put("activationKey", activationKey);
        paramsBuilder.buildAutoEvalRequestParams(requestParams);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : requestParams.entrySet())
        {
            if (!sb.isEmpty())
                sb.append("&");

            sb.append(e.getKey());
            sb.append("=");
            // Only values are URL-encoded; keys are appended as they are.
            sb.append(URLEncoder.encode(e.getValue(), StandardCharsets.ISO_8859_1));
        }

        // The extra parameters are appended verbatim, without encoding, after a '&'. Example:
        // fields a=1 and b="x y" give "a=1&b=x+y", and a property value "c=2" turns this into
        // "a=1&b=x+y&c=2".
        String additionalParams = System.getProperty("ejt.autoEvalParameters");
        if (additionalParams != null)
            sb.append('&').append(additionalParams);

        return sb.toString();
    }

    private static String userAgent()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("vendor ").append(Version.getVersion()).append(" ");
        String arch = System.getProperty("sun.arch.data.model");
        // The data-model property is not set on every JVM; "na" is sent when it is missing.
        sb.append(arch != null ? arch : "na");
        return sb.toString();
    }

    private static String autoKeyUrl(String product)
    {
        StringBuilder sb = new StringBuilder();
        // When the ejt.webLocal property is true the request goes to a local server instead of the
        // public host. The path is the same in both cases, e.g. product "p" gives
        // download/p/trial/autoKey.
        if (Boolean.getBoolean("ejt.webLocal"))
            sb.append("http://localhost:8080/");
        else
            sb.append("https://www.vendor.example/");

        sb.append("download/");
        sb.append(product);
        sb.append("/trial/autoKey");

        return sb.toString();
    }

    public interface RequestParamsBuilder
    {
        void buildAutoEvalRequestParams(Map<String, String> requestParams);
    }
}
