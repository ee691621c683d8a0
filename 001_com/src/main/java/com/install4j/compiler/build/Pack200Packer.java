package com.install4j.compiler.build;

import com.melmedor.ProgressListener;
import com.melmedor.core.NameCheckException;
import com.install4j.compiler.CompilerContext;
import com.install4j.config.editor.JdkConfig;
import com.install4j.runtime.util.VersionCheck;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.jetbrains.annotations.Nullable;

public class Pack200Packer {
    public static final String PACK200_LAST_JDK = "14";
    private static final String NO_PACK200_JDK_MESSAGE = "No JDK with Pack200 was configured for the current project";

    private File pack200Executable;
    private Map<File, File> packedFiles = new HashMap<>();
    private CompilerContext context;

    private final boolean unlimitedSegments;
    private final File tempDir;
    private final boolean skipSigned;
    @Nullable
    private final String configError;

    public Pack200Packer(CompilerContext context, boolean unlimitedSegments, JdkConfig jdkConfig, File tempDir) throws IOException {
        this.context = context;
        this.unlimitedSegments = unlimitedSegments;
        this.tempDir = tempDir;
        this.skipSigned = context.getProjectConfig().getGeneralSettings().isExcludeSignedFromPacking();

        String configError = null;
        // configError stays null only when a pack200 executable file was found.
        if (jdkConfig != null) {
            pack200Executable = com.install4j.jdk.JdkTool.findExecutable("pack200", new File(jdkConfig.getJavaHome()));
            if (!pack200Executable.isFile()) {

                // If the executable is missing, the message depends on whether the configured JDK
                // is at least PACK200_LAST_JDK.
                if (VersionCheck.checkCompatible(PACK200_LAST_JDK, jdkConfig.getVersion())) {
                    // version since JDK 14 don't support pack200
                    configError = "Cannot use Pack200 because the configured JDK version for the current project is larger than 13";

                } else {
                    configError = NO_PACK200_JDK_MESSAGE;
                }
            }
        } else {
            configError = NO_PACK200_JDK_MESSAGE;
        }
        this.configError = configError;
    }

    public Map<FileTreeEntry, File> packFiles(FileTreeEntry root, ProgressListener progressListener, boolean useRealFileTree) throws IOException, InterruptedException, NameCheckException {
        HashMap<FileTreeEntry, File> pack200Entries = new HashMap<>();
        progressListener.indent("  ");
        try {
            List<FileTreeEntry> toPack200 = new ArrayList<>();
            long totalUnpackedSize = collectPackable(toPack200, root, pack200Entries, useRealFileTree);
            if (!toPack200.isEmpty()) {
                progressListener.info("Applying Pack200 to " + toPack200.size() + " file" + (toPack200.size() > 1 ? "s" : "") + ":");
                progressListener.indent("  ");
                try {
                    // The default is 2 threads when more than one processor is available, and 1
                    // otherwise. The "packThreads" property overrides this. A pool is used only
                    // when there are multiple threads and multiple files.
                    int threads = this.context.getIntProperty("packThreads", Runtime.getRuntime().availableProcessors() > 1 ? 2 : 1);
                    if (threads > 1 && toPack200.size() > 1) {
                        ExecutorService executorService = Executors.newFixedThreadPool(threads);
                        List<Future<Object>> futures = executorService.invokeAll(buildPackTasks(toPack200, pack200Entries, progressListener));
                        for (Future<Object> future : futures) {
                            try {
                                future.get();
                            } catch (ExecutionException e) {
                                // IOException, RuntimeException and Error from a task are rethrown
                                // unchanged. Any other cause, such as NameCheckException or
                                // InterruptedException, is wrapped in a RuntimeException.
                                if (e.getCause() instanceof IOException) {
                                    throw (IOException) e.getCause();
                                } else if (e.getCause() instanceof RuntimeException) {
                                    throw (RuntimeException) e.getCause();
                                } else if (e.getCause() instanceof Error) {
                                    throw (Error) e.getCause();
                                } else {
                                    throw new RuntimeException(e.getCause());
                                }
                            }
                        }
                        executorService.shutdown();
                    } else {
                        for (FileTreeEntry child : toPack200) {
                            File packedFile = getPackedFile(child.getFile(), progressListener);
                            if (packedFile != null)
                                recordPacked(pack200Entries, child, packedFile);
                        }
                    }
                } finally {
                    progressListener.outdent();
                }
            }
        } finally {
            progressListener.outdent();
        }
        return pack200Entries;
    }

    /**
     * Synchronized because pool threads record results into the shared map. The map keeps the
     * original file while the entry is switched to the packed file.
     */
    private synchronized void recordPacked(Map<FileTreeEntry, File> pack200Entries, FileTreeEntry child, File packedFile) {
        pack200Entries.put(child, child.getFile());
        child.setFile(packedFile);
    }

    private List<Callable<Object>> buildPackTasks(List<FileTreeEntry> toPack200, Map<FileTreeEntry, File> result, ProgressListener progressListener) {
        List<Callable<Object>> callables = new ArrayList<>();
        // Sorts the list in place, largest first, so big jars start packing early. The sign of the
        // long difference is returned to avoid int overflow.
        toPack200.sort((o1, o2) -> {
            long sizeDiff = o2.getSize() - o1.getSize();
            if (sizeDiff > 0) return 1;
            if (sizeDiff < 0) return -1;
            return 0;
        });
        for (FileTreeEntry entry : toPack200) {
            callables.add(() -> {
                File packedFile = getPackedFile(entry.getFile(), progressListener);
                if (packedFile != null)
                    recordPacked(result, entry, packedFile);
                return null;
            });
        }
        return callables;
    }

    private long collectPackable(List<FileTreeEntry> packedEntries, FileTreeEntry root, Map<FileTreeEntry, File> pack200Entries, boolean ignoreLinks) throws IOException, NameCheckException {
        long size = 0;
        for (FileTreeEntry child : root.getChildren()) {
            if (ignoreLinks && child.hasResolvedLink())
                continue;

            if (child.isDirectory()) {
                size += collectPackable(packedEntries, child, pack200Entries, ignoreLinks);
            } else {
                if (isPackable(child.getFile())) {
                    // A jar already packed under the same canonical path is reused without packing
                    // again.
                    File packedFile = packedFiles.get(child.getFile().getCanonicalFile());
                    if (packedFile != null) {
                        recordPacked(pack200Entries, child, packedFile);
                    } else {
                        packedEntries.add(child);
                        size += child.getFile().length() * 3L;
                    }
                }
            }
        }
        return size;
    }

    protected boolean isPackable(File file) throws IOException, NameCheckException {
        // A jar is excluded when a sibling file named "<jar name>.nopack" exists.
        boolean pack = file.getPath().endsWith(".jar") && !new File(file.getParent(), file.getName() + ".nopack").isFile();
        // Signed jars are skipped only when the project setting asks for it.
        if (pack && skipSigned)
            pack = !isSignedCached(file);
        return pack;
    }

    private final Map<File, Boolean> signedCache = new HashMap<>();

    private boolean isSignedCached(File file) throws NameCheckException {
        // Results are cached per File, so each jar's manifest is read once.
        Boolean signed = signedCache.get(file);
        if (signed == null) {
            signed = hasDigestSignature(file, context);
            signedCache.put(file, signed);
        }
        return signed;
    }

    public static boolean hasDigestSignature(File file, CompilerContext context) throws NameCheckException {
        boolean foundDigest = false;
        try (JarFile jarFile = new JarFile(file, false)) {
            Manifest manifest = jarFile.getManifest();
            // Only per-entry manifest sections are checked, for an attribute name ending in
            // "Digest". Main attributes are ignored.
            if (manifest != null && manifest.getEntries() != null)
                for (Attributes attributes : manifest.getEntries().values())
                    for (Object attributeKey : attributes.keySet())
                        if (attributeKey.toString().endsWith("Digest")) {
                            foundDigest = true;
                            break;
                        }
        } catch (IOException e) {
            // A jar that cannot be read counts as unsigned unless the "failOnPack200" property is
            // true.
            if (context != null && context.getBooleanProperty("failOnPack200", false)) {
                throw new NameCheckException(e);
            } else {
                e.printStackTrace();
            }
        }
        return foundDigest;
    }

    public File packFile(File sourceJar, ProgressListener progressListener) throws IOException, InterruptedException, NameCheckException {
        return getPackedFile(sourceJar, progressListener);
    }

    public File packFileTo(File sourceJar, File targetFile, ProgressListener progressListener) throws IOException, InterruptedException, NameCheckException {
        if (packJar(sourceJar, sourceJar.getName(), targetFile, null, progressListener))
            return targetFile;
        else {
            targetFile.delete();
            return null;
        }
    }

    private boolean packJar(File sourceJar, String sourceJarName, File targetFile, List<String> packOptions, ProgressListener progressListener) throws IOException, InterruptedException, NameCheckException {
        if (context.isCanceled())
            throw new InterruptedException();
        List<String> pack200Options = new ArrayList<>();
        if (packOptions != null)
            pack200Options.addAll(packOptions);
        // A segment limit of -1 makes pack200 write the jar as a single segment.
        if (isSignedCached(sourceJar) || unlimitedSegments)
            pack200Options.add("--segment-limit=-1");
        // Multi-release version directories and module-info.class are passed through unchanged.
        pack200Options.add("--pass-file=META-INF/versions");
        pack200Options.add("--pass-file=module-info.class");
        pack200Options.add("--class-attribute=SourceDebugExtension=");
        if (pack200Executable == null) {
            throw new NameCheckException(NO_PACK200_JDK_MESSAGE);
        }
        com.install4j.jdk.JdkTool.runPack200(sourceJar, targetFile, pack200Executable, pack200Options);

        // The packed file takes the jar's modification time.
        targetFile.setLastModified(sourceJar.lastModified());
        progressListener.info("Packed " + sourceJarName);
        return true;
    }

    private File getPackedFile(File sourceJar, ProgressListener progressListener) throws IOException, InterruptedException, NameCheckException {
        if (!isPackable(sourceJar))
            return null;

        List<String> packOptions = readPackOptions(sourceJar, progressListener);
        // The cache is keyed by canonical file, so one jar reached through different paths is
        // packed once.
        File sourceJarCanonical = sourceJar.getCanonicalFile();
        File packedFile = packedFiles.get(sourceJarCanonical);
        if (packedFile == null) {
            packedFile = File.createTempFile("i4j", ".pack", tempDir);
            if (!packJar(sourceJarCanonical, sourceJarCanonical.getName(), packedFile, packOptions, progressListener)) {
                packedFile.delete();
                return null;
            }
            // Packed temp files live until the JVM exits and are shared through packedFiles.
            packedFile.deleteOnExit();
            packedFiles.put(sourceJarCanonical, packedFile);
        }
        return packedFile;
    }

    public File packFileInto(File nonCanonicalSourceJar, File originalFile, File targetDir, ProgressListener progressListener) throws IOException, NameCheckException, InterruptedException {
        File packedFile = File.createTempFile("i4j", ".pack", targetDir);
        // The name and pack options come from originalFile, while the bytes come from
        // nonCanonicalSourceJar. The result is not cached.
        if (packJar(nonCanonicalSourceJar, originalFile.getName(), packedFile, readPackOptions(originalFile, progressListener), progressListener))
            return packedFile;
        else {
            packedFile.delete();
            return null;
        }
    }

    @Nullable
    public String getConfigError() {
        return configError;
    }

    @Nullable
    private static List<String> readPackOptions(File sourceJar, ProgressListener progressListener) {
        // Each line of "<jar name>.packoptions" is one option, read as UTF-8. A read failure only
        // warns and returns null, meaning no extra options.
        List<String> packOptions = null;
        File packOptionsFile = new File(sourceJar.getParent(), sourceJar.getName() + ".packoptions");
        if (packOptionsFile.isFile())
            try {
                packOptions = Files.readAllLines(packOptionsFile.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                progressListener.warning("Could not read pack200 options from " + packOptionsFile.getAbsolutePath() + ": " + e, "pack200OptionsFileNotReadable");
            }
        return packOptions;
    }

    private static long readPackedSize(File packedJar) throws IOException {
        if (packedJar.length() >= 6)
            try (DataInputStream dataInput = new DataInputStream(new BufferedInputStream(new FileInputStream(packedJar)))) {
                if (dataInput.readInt() == 0xCAFED00D) {
                    readBase128(dataInput);
                    return readBase128(dataInput);
                }
            }
        return 0;
    }

    private static long readBase128(DataInput in) throws IOException {
        long value = 0;
        for (int i = 0; i < 5; ++i) { // "B" values can be at most 5 bytes long
            long currentByte = in.readUnsignedByte();
            value += currentByte << (i * 6);
            if ((currentByte & 0xC0) != 0xC0)
                break; // Finished
        }
        return value;
    }
}
