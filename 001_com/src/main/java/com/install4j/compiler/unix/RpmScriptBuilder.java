/*
 * Builds the RPM package writer and the shell scriptlets for an RPM build of a Unix installer.
 * createArchiveWriter puts a prologue at the head of each script; the prologue resolves the
 * install location from the RPM relocation prefix. It also opens the uninstall and post-uninstall
 * scripts with a test that passes only on full removal. finishScripts later closes those tests and
 * assembles the install script. When replaced packages are configured, the install commands move
 * into a post-transaction script, which a lock file under /var/run links to the install script,
 * and a bundled JRE's lib directory is backed up and restored around the replacement.
 */
package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.install4j.archive.ByteEncoder;
import com.install4j.compiler.CompilerContext;
import com.install4j.config.ProjectSettings;
import com.install4j.config.installer.RpmArchiveFile;
import com.install4j.stream.cpio.RpmWriter;

import java.io.IOException;
import java.io.OutputStream;

public class RpmScriptBuilder extends UnixScriptBuilder {

    public RpmScriptBuilder(RpmArchiveFile config, CompilerContext context) {
        super(config, context);
    }

    @Override
    protected void appendPrologue(StringBuffer buffer, boolean cdInstallDir) {
        buffer.append("if [ \"$RPM_INSTALL_PREFIX0\" = \"\" ]\n");
        buffer.append("then\n");
        buffer.append("RPM_INSTALL_PREFIX0=\"" + stripTrailingSlash(getUnixConfig().getInstallDir(true)) + "\"\n");
        buffer.append("fi\n");
        buffer.append("I4J_INSTALL_LOCATION=\"$RPM_INSTALL_PREFIX0\"\n");
        if (cdInstallDir) {
            buffer.append("cd \"$I4J_INSTALL_LOCATION\"\n");
        }
    }

    @Override
    protected ByteEncoder createArchiveWriter(OutputStream outputStream, ProgressRange progressRange) throws IOException {
        // rpm passes the erase scriptlets, as $1, the count of instances left after the operation;
        // 0 means removal rather than upgrade. finishScripts closes this if, so it must run after
        // this method.
        appendToScripts("if [ \"$1\" = \"0\" ] ; then\n");
        ProjectSettings config = getProjectConfig().getApplicationSettings();
        RpmArchiveFile rpmConfig = (RpmArchiveFile) getUnixConfig();
        getLogger().verbose("Writing RPM meta data");
        boolean useConfigFiles = getCompilerContext().getBooleanProperty("useConfigFiles", rpmConfig.isOverwriteNeverAsConfigFiles());
        String digest = getCompilerContext().getStringProperty("rpmFileDigests", "sha256");
        RpmWriter rpmWriter;
        // The digest flag is true only for sha256, sha-256 or sha-2 in any letter case; e.g. "md5"
        // gives false. The release defaults to "1".
        rpmWriter = new RpmWriter(config.getShortName(true), config.getVersion(true), getCompilerContext().getStringProperty("rpmRelease", "1"), rpmConfig.getOs(true), rpmConfig.getArch(true), getBaseName(), outputStream, useConfigFiles,
                "sha256".equalsIgnoreCase(digest) || "sha-256".equalsIgnoreCase(digest) || "sha-2".equalsIgnoreCase(digest),
                getCompilerContext(), getProgressListener(), new ProgressCalculator(0, 1, progressRange));
        String requires = rpmConfig.getDependencies(true);
        if (requires != null && !requires.isEmpty()) {
            // Spaces, commas or both separate names, e.g. "java, glibc foo" gives three names.
            String[] require = requires.split("[ ,]+");
            rpmWriter.setRequires(require);
        }
        String obsoletes = rpmConfig.getReplacedPackages(true);
        if (obsoletes != null && !obsoletes.isEmpty()) {
            String[] obsolete = obsoletes.split("[ ,]+");
            rpmWriter.setObsoletes(obsolete);
        }
        rpmWriter.setInstallPrefix(rpmConfig.getInstallDir(true));
        rpmWriter.setVendor(config.getPublisher(true));
        rpmWriter.setUrl(config.getPublisherWeb(true));
        rpmWriter.setDescription(getCompilerContext().getStringProperty("rpmDescription", config.getFullName(true)));
        String license = getCompilerContext().getStringProperty("rpmLicense", null);
        if (license != null) {
            rpmWriter.setLicense(license);
        }
        String summary = getCompilerContext().getStringProperty("rpmSummary", null);
        if (summary != null) {
            rpmWriter.setSummary(summary);
        }
        return rpmWriter;
    }

    @Override
    protected boolean writeExternalResources() {
        return false;
    }

    @Override
    protected void finishScripts() {
        uninstallScript.append("fi\n");
        postUninstallScript.append("fi\n");

        String obsoletesString = getUnixConfig().getReplacedPackages(true);
        if (obsoletesString != null && !obsoletesString.trim().isEmpty()) {
            boolean cleanUpJreLib = getJreBundle() != null;

            RpmWriter rpmWriter = (RpmWriter) getArchiveWriter();

            String[] obsoletes = obsoletesString.split("[ ,]+");

            // The pre-install script runs before this package's files are placed, so a replaced
            // package's jre/lib is removed first.
            if (cleanUpJreLib) {
                appendPrologue(preInstallScript, false);
                appendObsoletesCheck(preInstallScript, obsoletes);
                preInstallScript.append("if [ \"$is_obsoleting\" = \"1\" ]; then\n");
                preInstallScript.append("    rm -Rf \"$I4J_INSTALL_LOCATION/jre/lib\" >/dev/null 2>&1 \n");
                preInstallScript.append("fi\n");
            }

            // when an obsoleted package is replaced, the install commands are deferred to the transaction script
            String lockFile = "\"/var/run/install4j_rpm_is_obsoleting_" + getProjectConfig().getApplicationSettings().getShortName(true) + "\"";
            appendObsoletesCheck(installScript, obsoletes);
            installScript.append("if [ \"$is_obsoleting\" = \"0\" ]; then\n");
            installScript.append(installCommands);
            installScript.append("else\n");

            String libBackupDir = JRE_DIR + "/lib.backup";

            installScript.append("  touch " + lockFile + "\n");
            // The replaced package's post-uninstall script runs later in the same transaction with
            // $1 of 0 and deletes jre/lib; this copy is moved back afterwards.
            if (cleanUpJreLib) {
                installScript.append("  if [ -d \"" + JRE_LIB_DIR + "\" ]; then\n");
                installScript.append("    rm -Rf \"" + libBackupDir + "\" >/dev/null 2>&1 \n");
                installScript.append("    cp -a \"" + JRE_LIB_DIR + "\" \"" + libBackupDir + "\"\n");
                installScript.append("  fi\n");
            }
            installScript.append("fi\n");

            StringBuffer buffer = new StringBuffer();
            appendPrologue(buffer, false);

            buffer.append("if [ -f " + lockFile + " ]; then\n");
            buffer.append("  rm " + lockFile + "\n");
            if (cleanUpJreLib) {
                buffer.append("  if [ -d \"" + libBackupDir + "\" ]; then\n");
                buffer.append("    rm -Rf \"" + JRE_LIB_DIR + "\" >/dev/null 2>&1 \n");
                buffer.append("    mv \"" + libBackupDir + "\" \"" + JRE_LIB_DIR + "\"\n");
                buffer.append("  fi\n");
            }
            buffer.append(installCommands);
            buffer.append("fi\n");

            // rpm runs this after the whole transaction, including the replaced package's erase,
            // so that erase no longer undoes the install commands.
            rpmWriter.setPostTransactionScript(buffer.toString());

        } else {
            installScript.append(installCommands);
        }

        // Ending with exit 0 keeps the status of the last command from failing the scriptlet.
        installScript.append("exit 0\n");
        uninstallScript.append("exit 0\n");
        postUninstallScript.append("exit 0\n");
    }

    /**
     * Emits shell that sets is_obsoleting to 1 when any name is provided by an installed package.
     * After a match the guard skips the remaining queries, e.g. for ["a", "b"] with a installed, b
     * is never queried.
     */
    private void appendObsoletesCheck(StringBuffer buffer, String[] obsoletes) {
        buffer.append("is_obsoleting=0\n");
        for (String string : obsoletes) {
            buffer.append("if [ \"$is_obsoleting\" = \"0\" ]; then\n");
            buffer.append("  if rpm -q --whatprovides \"").append(string).append("\" >/dev/null 2>&1; then\n");
            buffer.append("    is_obsoleting=1\n");
            buffer.append("  fi\n");
            buffer.append("fi\n");
        }
    }

    @Override
    protected String getBaseName() {
        return getMediaFileName() + ".rpm";
    }
}
