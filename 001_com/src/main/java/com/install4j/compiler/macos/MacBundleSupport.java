package com.install4j.compiler.macos;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriter;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.codesign.apple.CodeSigner;
import com.install4j.codesign.apple.EntitlementSigner;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.compiler.files.FileModeResolver;
import com.install4j.runtime.installer.platform.macos.MachoHelper;
import com.install4j.runtime.launcher.MacLauncher;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.TarReader;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The JRE bundle (a macOS bundle with Contents/Home, Contents/MacOS and Contents/Info.plist) that a
 * macOS media file carries, when the media file is signed for notarization: while the JRE is
 * written, its Mach-O binaries are signed and the files of the bundle recorded, and the seal the
 * bundle came with (Contents/_CodeSignature) is left out, since the signed files no longer match
 * it. After the JRE, {@link #addJreEntries} seals the bundle anew: the CodeResources of the
 * recorded files and the signature of the bundle executable that refers to them, under the bundle
 * identifier of the project's JRE bundle. Without a signing key the JRE is written as it is.
 * <p>
 * The hooks follow the order the JRE is written in: {@link #getOptions} or {@link #wrapOptions}
 * first (they look up the signing key), then the entries through {@link #getBuilder}, then
 * {@link #addJreEntries}.
 */
public class MacBundleSupport {
    private static final String CONTENTS = "Contents/";
    private static final String SEAL_DIR = "_CodeSignature";
    private static final String INFO_PLIST = "Info.plist";
    private static final String MACOS_DIR = "MacOS/";
    private static final String RESOURCES_DIR = "Resources/";

    private final MacBuildContext context;
    private final String bundlePrefix;
    private File outputDir;

    private boolean prepared;
    private KeyHolder keyHolder;
    /**
     * The tar name the JRE filter kept last (null if it dropped it); the entry handler is called
     * after the filter for the same name and records only kept entries.
     */
    private String keptName;
    /**
     * The files and links of the bundle, by their path below Contents/.
     */
    private final Map<String, File> files = new TreeMap<>();
    private final Map<String, String> links = new TreeMap<>();

    /**
     * @param bundlePrefix the name of the JRE bundle directory in the media file ("jre.bundle/"), or
     *                     "" where the JRE is not a bundle directory of its own
     */
    public MacBundleSupport(MacBuildContext context, String bundlePrefix) {
        this.context = context;
        this.bundlePrefix = bundlePrefix;
    }

    /**
     * The folder the media file is compiled in; the CodeResources of the JRE bundle are written
     * there.
     */
    public void record(File outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * The hook for the entries added while the JRE is written: Mach-O binaries are signed.
     */
    public ArchiveEntryHooks.EntryProcessor getOptions() throws BuildException {
        prepare();
        return MacBundleBuilder.createCodeSigner(context, f -> false, MacBundleBuilder.isMachoBinaryFilter());
    }

    /**
     * The JRE filter: when the bundle is sealed anew, the seal it came with is left out.
     */
    public TarReader.NameMapper wrapOptions(TarReader.NameMapper nameMapper) throws BuildException {
        prepare();
        if (!isSealing()) {
            return nameMapper;
        }
        return name -> {
            String bundlePath = getBundlePath(name);
            String checked = bundlePath != null && isSealPath(bundlePath) ? null : nameMapper.check(name);
            keptName = checked != null ? name : null;
            return checked;
        };
    }

    /**
     * The handler of the JRE's entries: the kept files of the bundle are recorded, Mach-O binaries
     * outside Contents/MacOS signed (those are signed when the bundle is sealed).
     */
    public TarReader.TarEntryHandler getBuilder() {
        return new TarReader.TarEntryHandler() {
            @Override
            public boolean matches(String name) {
                String bundlePath = getBundlePath(name);
                return isSealing() && bundlePath != null && !bundlePath.isEmpty() && !isSealPath(bundlePath);
            }

            @Override
            public void handle(String name, File file, String linkName) throws IOException {
                if (!name.equals(keptName)) {
                    return;
                }
                String bundlePath = trimSlash(getBundlePath(name));
                if (linkName != null) {
                    links.put(bundlePath, linkName);
                } else if (file != null && file.isFile()) {
                    if (!bundlePath.startsWith(MACOS_DIR) && !bundlePath.equals(INFO_PLIST)) {
                        signBinary(file, bundlePath);
                    }
                    files.put(bundlePath, file);
                }
            }
        };
    }

    /**
     * Seals the recorded JRE bundle and adds its new seal below jrePath + "Contents/".
     */
    public void addJreEntries(ArchiveWriter archive, String jrePath) throws BuildException, IOException, InterruptedException {
        if (!isSealing() || files.isEmpty()) {
            return;
        }
        BuildLogger logger = context.getLogger();
        logger.info("Signing JRE bundle" + (bundlePrefix.isEmpty() ? "" : " " + trimSlash(bundlePrefix)));

        String identifier = MacAppBundleBuilder.getJdkBundleName(context);
        File infoPlist = files.get(INFO_PLIST);
        if (infoPlist != null) {
            setBundleIdentifier(infoPlist, identifier);
        }
        String executablePath = MacLauncher.getMacBundleExecutablePath(infoPlist).substring(("/" + CONTENTS).length());
        File executable = files.get(executablePath);

        File tempDir = outputDir != null ? outputDir : context.getTempDir();
        EntitlementSigner resources = new EntitlementSigner(null, tempDir, MacBundleBuilder.getDigestAlgorithms(context, true));
        for (Map.Entry<String, File> entry : files.entrySet()) {
            String path = entry.getKey();
            if (path.equals(INFO_PLIST) || path.equals(executablePath)) {
                continue;
            }
            if (path.startsWith(MACOS_DIR)) {
                signBinary(entry.getValue(), path);
            }
            resources.addFile(entry.getValue(), path, path.startsWith(RESOURCES_DIR) ? EntitlementSigner.Mode.BOTH : EntitlementSigner.Mode.V2);
        }
        for (Map.Entry<String, String> link : links.entrySet()) {
            resources.addEntry(link.getKey(), link.getValue());
        }
        File codeResources = resources.getFile();

        if (executable != null) {
            try {
                CodeSigner codeSigner = MacBundleBuilder.createSigningConfig(keyHolder, context, true, null, false);
                codeSigner.setIdentifier(identifier);
                codeSigner.setResourceDirFile(codeResources);
                if (infoPlist != null) {
                    codeSigner.setEmbeddedPlistFile(infoPlist);
                }
                codeSigner.sign(executable);
            } catch (CertificateAccessException e) {
                throw new BuildException(e);
            }
        } else {
            logger.warning("JRE bundle has no executable " + executablePath + ", its resources are not signed.", "macosJreBundleExecutable");
        }

        String sealPath = jrePath + CONTENTS + SEAL_DIR + "/";
        archive.addEntry(new FileArchiveEntry(sealPath, FileModeResolver.DIRECTORY_MODE, tempDir));
        archive.addEntry(new FileArchiveEntry(sealPath + "CodeResources", FileModeResolver.FILE_MODE, codeResources));
        files.clear();
        links.clear();
    }

    private void prepare() throws BuildException {
        if (!prepared) {
            prepared = true;
            if (MacBundleBuilder.isNotarizationEnabled(context.getMediaCompiler())) {
                keyHolder = context.getMediaCompiler().getNotarizer(context.getMediaCommon(), context.getLogger());
            }
        }
    }

    private boolean isSealing() {
        return keyHolder != null;
    }

    private void signBinary(File file, String bundlePath) throws IOException {
        if (MachoHelper.isAnyMacho(file.toPath())) {
            context.getLogger().info("Signing " + bundlePath);
            try {
                CodeSigner codeSigner = MacBundleBuilder.createSigningConfig(keyHolder, context, true, null, false);
                codeSigner.setIdentifierWithPrefix(new File(bundlePath).getName(), MacAppBundleBuilder.getIdentifierPrefix(context));
                codeSigner.sign(file);
            } catch (CertificateAccessException | BuildException e) {
                throw new IOException(e);
            }
        }
    }

    private static void setBundleIdentifier(File infoPlist, String identifier) throws IOException {
        try {
            NSObject root = PropertyListParser.parse(infoPlist);
            if (root instanceof NSDictionary dictionary) {
                dictionary.put("CFBundleIdentifier", identifier);
                PropertyListParser.saveAsXML(dictionary, infoPlist);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("JRE bundle Info.plist could not be read: " + e, e);
        }
    }

    /**
     * The path below Contents/ of a tar name of the JRE, null for names outside Contents/.
     */
    private static String getBundlePath(String name) {
        String path = name.replace('\\', '/');
        if (path.startsWith("./")) {
            path = path.substring(2);
        }
        return path.startsWith(CONTENTS) ? path.substring(CONTENTS.length()) : null;
    }

    private static boolean isSealPath(String bundlePath) {
        return bundlePath.equals(SEAL_DIR) || bundlePath.startsWith(SEAL_DIR + "/");
    }

    private static String trimSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
