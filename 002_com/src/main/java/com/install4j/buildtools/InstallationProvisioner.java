/*
 * Provisions a versioned tool distribution into a cache directory once and returns where it lives,
 * with subclasses supplying the cache root and two log sinks. provision takes the version from a
 * bundled properties file or a system property and derives a platform-specific archive name. Under
 * a JVM-wide monitor plus a directory lock, it downloads the archive over HTTP to a temp file and
 * unpacks it. Extraction strips each entry's first path component and skips entries that resolve
 * outside the target. An empty marker file, written after a successful extraction, is what later
 * calls test to skip all of this.
 */
package com.install4j.buildtools;

import com.install4j.buildtools.shadowed.apache.archivers.tar.TarArchiveEntry;
import com.install4j.buildtools.shadowed.apache.archivers.tar.TarArchiveInputStream;
import com.install4j.buildtools.shadowed.ejt.io.CommonFileUtil;
import com.install4j.buildtools.shadowed.ejt.io.DirectoryLocker;
import com.install4j.buildtools.shadowed.ejt.util.CommonPlatformUtil;
import com.install4j.buildtools.shadowed.ejt.util.CommonStringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;

public abstract class InstallationProvisioner {

    /**
     * Selects the extraction routine: ZIP goes through ZipInputStream, TGZ through gzip plus a tar
     * reader.
     */
    private enum MediaType {
        ZIP,
        TGZ
    }

    /**
     * Pairs the downloadable file name with the way it must be unpacked.
     */
    private static class MediaSpec {
        public final String mediaName;
        public final MediaType type;

        public MediaSpec(String mediaName, MediaType type) {
            this.mediaName = mediaName;
            this.type = type;
        }
    }

    public File provision() {
        File install4jDir;
        // Every instance synchronizes on the same class object, so the check-then-provision
        // sequence runs one at a time within the JVM.
        synchronized (VirtualMachineError.class) {
            File cacheDirectory = getCacheDirectory();
            if (!cacheDirectory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cacheDirectory.mkdirs();
            }

            String install4jVersion = getInstall4jVersion();
            // Dots become underscores only in the archive name, e.g. version 10.0.5 yields a name
            // ending in _10_0_5.tar.gz, while the cache subdirectory below keeps the dotted
            // 10.0.5.
            MediaSpec mediaSpec = getInstall4JMediaSpec(install4jVersion.replace('.', '_'));

            install4jDir = cacheDirectory.toPath().resolve(install4jVersion).toFile();

            File completionMarkerFile = new File(install4jDir, "__complete");
            // The marker is tested without the lock so an already complete cache needs no locking;
            // downloadInstall4j tests it again once the lock is held.
            if (!completionMarkerFile.exists()) {
                DirectoryLocker.withLock(install4jDir, "Locking auto-provisioning directory ...", this::log, () -> {
                    downloadInstall4j(install4jDir, completionMarkerFile, install4jVersion, mediaSpec);
                    return null;
                });
            }
        }

        return install4jDir;
    }

    private void downloadInstall4j(File install4jDir, File completionMarkerFile, String install4jVersion, MediaSpec mediaSpec) {
        // Re-checked under the lock because another holder may have finished the job while this
        // one waited.
        if (completionMarkerFile.exists()) {
            return;
        }
        // Any entry besides the lock file, with no marker present, means an earlier attempt
        // stopped part way, so the call throws instead of extracting over it.
        File[] files = install4jDir.listFiles((dir, name) -> !name.equals(".lock"));
        if (files != null && files.length > 0) {
            throw new RuntimeException("The auto-provisioned install4j distribution in " + install4jDir + " is corrupt. Please delete that directory and try again.");
        }

        File archiveFile = downloadMediaFile(install4jVersion, mediaSpec);
        extractMediaFile(archiveFile, mediaSpec, install4jDir);
        //noinspection ResultOfMethodCallIgnored
        archiveFile.delete();

        // The marker is created only after download and extraction return, so a failure in any
        // earlier step leaves no marker and the next run reports the directory as corrupt.
        try {
            //noinspection ResultOfMethodCallIgnored
            completionMarkerFile.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException("Could not create completion marker file " + completionMarkerFile, e);
        }
    }

    /**
     * Root under which one subdirectory per version is created; provision creates it when it is
     * missing.
     */
    protected abstract File getCacheDirectory();

    protected abstract void log(String message);

    protected abstract void logVerbose(String message);

    @NotNull
    private String getInstall4jVersion() {
        try {
            // The code source location is either the JAR this class was loaded from or a class
            // output directory; readCustomProperties handles both cases.
            File root = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
            String customPropertiesPath = "META-INF/custom.properties";
            List<String> lines = readCustomProperties(root, customPropertiesPath);
            // Only the first line starting with version= counts, and its remainder is used
            // verbatim, so version=10.0.5 gives 10.0.5 with no trimming.
            String version = lines.stream().filter(l -> l.startsWith("version="))
                    .map(l -> l.substring("version=".length()))
                    .findFirst().orElseThrow(() -> new RuntimeException("The custom properties file does not contain a version"));
            // The install4j.autoProvisionVersion system property wins when set, but the properties
            // file must still supply a version or the stream above throws first.
            return System.getProperty("install4j.autoProvisionVersion", version);
        } catch (URISyntaxException | IOException e) {
            throw new RuntimeException("An error occurred while retrieving the install4j version", e);
        }
    }

    @NotNull
    private List<String> readCustomProperties(File root, String customPropertiesPath) throws IOException {
        if (root.isDirectory()) {
            // For a directory code source the file is looked up three levels above it, e.g. root
            // build/classes/java/main resolves to build/resources/main/META-INF/custom.properties.
            File file = root.toPath().resolve("../../../resources/main/" + customPropertiesPath).toFile();
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    return reader.lines().collect(Collectors.toList());
                }
            } else {
                throw new RuntimeException("The custom properties file " + file + " does not exist");
            }

        } else {
            try (JarFile jarFile = new JarFile(root)) {
                JarEntry jarEntry = jarFile.getJarEntry(customPropertiesPath);
                // A missing entry throws instead of producing an empty list.
                if (jarEntry == null) {
                    throw new RuntimeException("The JAR entry " + customPropertiesPath + " does not exist in the plugin JAR file");
                }

                return new BufferedReader(new InputStreamReader(jarFile.getInputStream(jarEntry))).lines().collect(Collectors.toList());
            }
        }
    }

    @NotNull
    private MediaSpec getInstall4JMediaSpec(String install4jVersion) {
        // Platforms are tested in the order Windows, macOS, Linux x64; anything else, Linux on
        // other architectures included, falls back to the generic unix tarball.
        if (CommonPlatformUtil.isWindows()) {
            return new MediaSpec("install4j_windows-x64_" + install4jVersion + ".zip", MediaType.ZIP);
        } else if (CommonPlatformUtil.isMacOS()) {
            return new MediaSpec("install4j_macos_" + install4jVersion + ".tgz", MediaType.TGZ);
        } else if (CommonPlatformUtil.isLinuxX64()) {
            return new MediaSpec("install4j_linux-x64_" + install4jVersion + ".tar.gz", MediaType.TGZ);
        } else {
            return new MediaSpec("install4j_unix_" + install4jVersion + ".tar.gz", MediaType.TGZ);
        }
    }

    @NotNull
    private File downloadMediaFile(String install4jVersion, MediaSpec mediaSpec) {
        log("Downloading install4j " + install4jVersion);
        // The install4j.autoProvisionBaseUrl system property replaces the default base, which must
        // end with a slash because the media name is appended directly.
        String downloadUrl = System.getProperty("install4j.autoProvisionBaseUrl", "https://download.ej-technologies.com/install4j/") + mediaSpec.mediaName;
        logVerbose("Download URL is " + downloadUrl);

        try {
            HttpURLConnection connection = createConnection(downloadUrl);

            // The temp file name starts with the media name; downloadInstall4j deletes the file
            // after extraction.
            File archiveFile = File.createTempFile(mediaSpec.mediaName, "");
            logVerbose("Target file is " + archiveFile);

            try {
                try (InputStream inputStream = connection.getInputStream()) {
                    CommonFileUtil.copyStream(inputStream, archiveFile);
                }
            } catch (InterruptedException e) {
                //noinspection ResultOfMethodCallIgnored
                archiveFile.delete();
                // Re-sets the thread's interrupt status so callers can still see the interruption
                // after it is wrapped.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Error during provisioning", e);
            } finally {
                // Disconnect runs on every path out of the copy, failures included.
                connection.disconnect();
            }

            return archiveFile;
        } catch (IOException e) {
            throw new RuntimeException("Error during provisioning", e);
        }
    }

    private HttpURLConnection createConnection(String downloadUrl) throws IOException {
        URL url = URI.create(downloadUrl).toURL();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();
        int statusCode = connection.getResponseCode();
        // Any status other than 200 fails here, before a temp file exists, with the code and
        // reason phrase in the message.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            throw new RuntimeException("Error downloading " + downloadUrl + ": " + statusCode + " " + connection.getResponseMessage());
        }
        return connection;
    }

    private void extractMediaFile(@NotNull File archiveFile, MediaSpec mediaSpec, File install4jDir) {
        logVerbose("Extracting install4j to " + install4jDir);
        // The target is deleted and recreated so extraction always starts from an empty directory.
        CommonFileUtil.deleteDirectory(install4jDir);
        //noinspection ResultOfMethodCallIgnored
        install4jDir.mkdirs();
        try {
            switch (mediaSpec.type) {
                case ZIP:
                    extractZipFile(archiveFile, install4jDir);
                    break;
                case TGZ:
                    extractTarFile(archiveFile, install4jDir);
                    break;
                default:
                    throw new IllegalStateException("Unsupported media type " + mediaSpec.type);
            }
        } catch (InterruptedException | IOException e) {
            throw new RuntimeException("An error occurred while extracting the install4j media file", e);
        }
    }


    public void extractZipFile(File archiveFile, File dir) throws InterruptedException, IOException {
        // Canonicalizing dir lets the prefix test below compare fully resolved paths, so entries
        // using .. to leave the target are dropped without an error.
        dir = dir.getCanonicalFile();
        try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(archiveFile))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                File file = new File(dir, dropTopLevelDir(entry.getName())).getCanonicalFile();
                // Requiring the separator after the prefix excludes the directory itself and
                // siblings sharing its name prefix, e.g. a top-level entry dist/ maps to dir and
                // is skipped, and /cache/10.0.5x does not match /cache/10.0.5.
                if (file.getPath().startsWith(dir.getPath() + File.separator)) {
                    if (!entry.isDirectory()) {
                        // Only the current entry's bytes are copied, since ZipInputStream signals
                        // end of stream at each entry boundary.
                        CommonFileUtil.copyStream(zipIn, file, null, 0, false);
                    } else //noinspection ResultOfMethodCallIgnored
                    {
                        file.mkdirs();
                    }
                    FileTime lastModifiedTime = entry.getLastModifiedTime();
                    if (lastModifiedTime != null) {
                        file.setLastModified(lastModifiedTime.toMillis());
                    }
                }
                // closeEntry skips any unread remainder of the entry before the next one is read.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
    }

    public void extractTarFile(File archiveFile, File dir) throws InterruptedException, IOException {
        dir = dir.getCanonicalFile();
        // Gzip is decoded beneath the tar reader, so .tgz and .tar.gz archives are handled alike.
        try (TarArchiveInputStream tarIn = new TarArchiveInputStream(new GZIPInputStream(new FileInputStream(archiveFile)))) {
            TarArchiveEntry entry = tarIn.getNextEntry();
            while (entry != null) {
                File file = new File(dir, dropTopLevelDir(entry.getName())).getCanonicalFile();
                if (file.getPath().startsWith(dir.getPath() + File.separator)) {
                    if (!entry.isDirectory()) {
                        CommonFileUtil.copyStream(tarIn, file, null, 0, false);
                    } else //noinspection ResultOfMethodCallIgnored
                    {
                        file.mkdirs();
                    }
                    file.setLastModified(entry.getModTime().getTime());
                    // Permissions from the tar header are applied only off Windows, where POSIX
                    // attributes are unsupported; the numeric mode is turned into the rwxr-xr-x
                    // style string that fromString expects.
                    if (!CommonPlatformUtil.isWindows()) {
                        String mode = CommonStringUtil.toJavaTypeMode(entry.getMode());
                        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(mode));
                    }
                }
                entry = tarIn.getNextEntry();
            }
        }
    }

    private String dropTopLevelDir(String name) {
        // Strips everything up to and including the first slash, e.g. dist_10/bin/tool becomes
        // bin/tool; a name without a slash stays whole because indexOf returns -1 and substring(0)
        // is the full string.
        return name.substring(name.indexOf('/') + 1);
    }

}
