/*
 * Submits a file to Apple's notary service through the xcrun notarytool command and follows the
 * submission until a status comes back. submit stores the request id that the tool returns, and
 * checkStatus then queries that id. When a final status other than Accepted arrives, fetchLog
 * saves the service's log next to the file. Every command gets the same credential and team
 * arguments and asks for plist output, which is parsed with dd-plist.
 */
package com.install4j.codesign.apple;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.macos.MacBuildContext;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class NotarizationTask extends BaseTask {
    public static final String STATUS_ACCEPTED = "Accepted";
    public static final String STATUS_IN_PROGRESS = "In Progress";

    public NotarizationTask(MediaCompiler mediaCompiler, BuildLogger logger, AppleCredentials credentials) throws BuildException, IOException, InterruptedException {
        super(mediaCompiler, logger, credentials);
    }

    /**
     * Null where xcrun is not available, that is on other systems than macOS.
     */
    public static NotarizationTask create(MediaCompiler mediaCompiler, BuildLogger logger, AppleCredentials credentials) throws BuildException, IOException, InterruptedException {
        return com.install4j.api.Util.isMacOS() ? new NotarizationTask(mediaCompiler, logger, credentials) : null;
    }

    @Override
    @NotNull
    protected Attempt createAttempt(MacBuildContext buildContext, File file) {
        // The bundle name comes from the output id and the team id from the build's signature
        // setting.
        return new NotarizeAttempt(buildContext.getOutputId(), buildContext.getSignature(), file);
    }

    public class NotarizeAttempt extends Attempt {
        private final String teamId;

        public NotarizeAttempt(String bundleName, String teamId, File file) {
            super(bundleName, file);
            this.teamId = teamId;
        }

        @Override
        public void submit() throws BuildException, IOException, InterruptedException, CertificateLoadException {
            // The password, when there is one, goes to runTool separately from the argument list.
            ExecResult execResult = runTool(withCredentials(Arrays.asList("/usr/bin/xcrun", "notarytool", "submit",
                    file.getAbsolutePath())), passwordArgument());

            if (execResult.exitCode() == 0) {
                NSDictionary notify;
                try {
                    // A zero exit code is expected to come with a plist dictionary on stdout; its
                    // id entry becomes the request id used by every later command.
                    notify = (NSDictionary) PropertyListParser.parse(decodeOutput(execResult.stdout()).getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    if (execResult.stdout() != null && execResult.stderr() != null) {
                        reportFailure(execResult, true, logger);
                    }
                    throw new BuildException("could not upload " + file.getName());
                }
                requestId = extractRequestId(notify);
                return;
            }
            // The error message may be in stderr or, if that is empty, in stdout
            String message = trimLines(execResult.stderr());
            if (message == null || message.isBlank()) {
                message = trimLines(execResult.stdout());
            }
            // Messages that mention credentials, a password or a 401 are raised as
            // CertificateLoadException rather than BuildException, marking them as a login
            // problem.
            if (message != null && (message.contains("credentials") || message.contains("password") || message.contains("401"))) {
                throw new CertificateLoadException(message);
            }
            throw new BuildException("could not upload " + file.getName() + ": " + message);
        }

        private String trimLines(String input) {
            // Drops blank lines and joins the rest with newlines, so "a\n\n  \nb" becomes "a\nb";
            // null stays null.
            return input == null ? null :
                    input.lines()
                            .filter(Predicate.not(String::isBlank))
                            .collect(Collectors.joining("\n"));
        }

        @Override
        public boolean fetchLog() throws BuildException, IOException, InterruptedException {
            try {
                // Returns true whenever the command runs, even on a non-zero exit code; only an
                // exception, whose stack trace is printed, gives false.
                ExecResult infoAccepted = runTool(withCredentials(Arrays.asList("/usr/bin/xcrun", "notarytool", "log", requestId)), passwordArgument());
                if (infoAccepted.exitCode() == 0) {
                    if (!infoAccepted.stdout().isBlank()) {
                        // The log goes to the file's path plus ".notarization.log", replacing any
                        // earlier log, and logPath is set only when stdout has content.
                        Files.writeString(Path.of(file.getAbsolutePath() + ".notarization.log"), infoAccepted.stdout(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                        logPath = new File(file.getAbsolutePath() + ".notarization.log").getCanonicalPath();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean checkStatus() throws BuildException, IOException, InterruptedException {
            // done means the info query succeeded, not that notarization has finished. It is set
            // on every zero exit, while accepted stays unchanged for a missing or In Progress
            // status.
            boolean done = false;
            try {
                attempts++;
                ExecResult infoAccepted = runTool(withCredentials(Arrays.asList("/usr/bin/xcrun", "notarytool", "info",
                        requestId)), passwordArgument());

                NSDictionary notify;
                try {
                    String infoStdOut = decodeOutput(infoAccepted.stdout());
                    // Blank output is treated as an empty dictionary, so the status reads as null.
                    if (infoStdOut.isBlank()) {
                        notify = new NSDictionary();
                    } else {
                        notify = (NSDictionary) PropertyListParser.parse(infoStdOut.getBytes(StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    reportFailure(infoAccepted, true, logger);
                    throw new BuildException("could not check notarization result " + file.getName());
                }
                if (infoAccepted.exitCode() == 0) {
                    String status = extractStatus(notify);
                    if (status != null && !status.equals(STATUS_IN_PROGRESS)) {
                        accepted = status.equals(STATUS_ACCEPTED);
                    }
                    done = true;
                    // A successful query resets the counter, so the limit counts consecutive
                    // failures.
                    attempts = 1;
                } else {
                    throw new BuildException("could not check notarization result " + file.getName());
                }
            } catch (Exception e) {
                // Failures are swallowed, and false is returned, until the counter exceeds the
                // limit, which defaults to 5. After a reset to 1, the fifth failing call in a row
                // raises it to 6 and rethrows.
                if (attempts > settings.getIntVariable("notarizationInfoErrorTryCount", 5)) {
                    throw e;
                }
            }

            // Only a final rejection fetches the log, and a failure there is not thrown.
            if (done && accepted != null && !accepted) {
                fetchLog();
            }
            return done;
        }

        private List<String> withCredentials(List<String> arguments) {
            ArrayList<String> result = new ArrayList<>(arguments);
            // A keychain profile is passed by name with -p, and a PASSWORD credential's value is
            // passed as --apple-id.
            if (credentials.type() == AppleCredentials.CredentialType.KEYCHAIN_PROFILE) {
                result.addAll(List.of("-p", credentials.value()));
            } else {
                result.addAll(List.of("--apple-id", credentials.value()));
            }
            result.addAll(List.of("--team-id", teamId, "--output-format", "plist"));
            return result;
        }
    }

    private String passwordArgument() {
        // Only PASSWORD credentials have a password to hand to runTool; the other types give null.
        return credentials.type() == AppleCredentials.CredentialType.PASSWORD ? credentials.password() : null;
    }

    private static String extractRequestId(NSDictionary notify) throws BuildException {
        NSObject object = notify.get("id");
        if (object instanceof NSString) {
            return ((NSString) object).getContent();
        }
        throw new BuildException("request id not found: " + notify);
    }

    private static String extractStatus(NSDictionary notify) {
        // Returns null for a missing or non-string status, which checkStatus treats like In
        // Progress.
        NSObject object = notify.get("status");
        if (object instanceof NSString) {
            return ((NSString) object).getContent();
        }
        return null;
    }
}
