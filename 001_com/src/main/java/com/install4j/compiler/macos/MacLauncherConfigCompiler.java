/*
 * Builds the macOS launcher's configuration and binary. It adds the config-file id and, for
 * service launchers, a service flag to the Info.plist keys. It registers the launcher config file
 * under `.install4j` in the media set root. It then stores a binary copy of the Info.plist in a
 * `com.install4j` section of a Mach-O stub and signs the stub when a key holder is given or debug
 * is set. Signing runs after the section edit, so the signature covers the embedded plist.
 */
package com.install4j.compiler.macos;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.melmedor.config.ExecutableType;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.codesign.apple.CodeSigner;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.codesign.apple.macho.MachoFile;
import com.install4j.compiler.files.ConfigFileIds;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.runtime.installer.platform.macos.PlistHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MacLauncherConfigCompiler extends MacInstallerBase {

    public MacLauncherConfigCompiler(LauncherConfig config, MacBuildContext compiler) {
        super(config, compiler);
    }

    @Override
    protected void writeBundleKeys(PrintWriter w, String jvmModelDirRelativeToBD, String jreDirectory) throws BuildException {
        super.writeBundleKeys(w, jvmModelDirRelativeToBD, jreDirectory);
        w.println("<key>i4j.configFileId</key>");
        w.println("<string>" + PlistHelper.quoteCharacters(getConfigFileId()) + "</string>");
        if (config.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE) {
            // The `i4j.service` value is "legacy" when the `macLegacyServiceControl` compiler
            // property is true, and "true" otherwise.
            String value = compilerContext.getBooleanProperty("macLegacyServiceControl", false) ? "legacy" : Boolean.TRUE.toString();
            w.println("<key>i4j.service</key>");
            w.println("<string>" + value + "</string>");
        }
    }

    public File createConfigFile(KeyHolder keyHolder, boolean debug) throws IOException, BuildException {
        // The file is named `i4jlauncher.config.` plus the config-file id, so each launcher with
        // its own id gets its own file.
        compiler.getMediaSetCompiler().getRootEntry()
                .getDirectory(".install4j")
                .addFile("i4jlauncher.config." + getConfigFileId(),
                        createLauncherConfigFile(compiler.getMediaSetCompiler().getRootEntry()));
        File file = createSignedStub(false);
        // the section holds a 4-byte little-endian length followed by the binary Info.plist
        MachoFile.editFile(file, writer -> {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The Info.plist is first written as XML and parsed into an `NSObject`. The buffer is
            // then reset and reused for a 4-byte placeholder followed by the binary encoding.
            writeInfoPlist(baos, false);
            NSObject pListObject = PropertyListParser.parse(baos.toByteArray());
            baos.reset();
            baos.writeBytes(new byte[4]);
            BinaryPropertyListWriter.write(pListObject, baos);
            byte[] arr = baos.toByteArray();
            // Overwrites the placeholder with the payload length. For example, a 200-byte binary
            // plist gives a 204-byte array whose first four bytes hold 200.
            ByteBuffer.wrap(arr).order(ByteOrder.LITTLE_ENDIAN).putInt(arr.length - 4);
            writer.addSection("com.install4j", arr);
        });
        // A null key holder with debug set still signs, but ad hoc, as the log message shows.
        if (keyHolder != null || debug) {
            compiler.getLogger().info("Signing launcher" + (keyHolder == null ? " (adhoc)" : ""));
            CodeSigner signConfig;
            try {
                signConfig = MacBundleBuilder.createSigningConfig(keyHolder, compiler, true, null, false);
                signConfig.setIdentifier(getBundleIdentifier());
                String entitlementsFile = config.getMacEntitlementsFile(true);
                // A null, empty or whitespace-only entitlements path means no entitlements are
                // loaded; otherwise the path is resolved against the launcher config.
                if (entitlementsFile != null && !entitlementsFile.trim().isEmpty()) {
                    signConfig.loadEntitlements(PathUtils.resolvePath(entitlementsFile, config));
                }
                signConfig.sign(file);
            } catch (CertificateAccessException e) {
                throw new BuildException(e);
            }
        }
        return file;
    }

    /**
     * Wraps the `IOException` from the id lookup in a `BuildException`.
     */
    private String getConfigFileId() throws BuildException {
        try {
            return ConfigFileIds.getConfigFileId(config, compiler.getCompilerContext());
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }

}
