/*
 * Keeps a sorted list of the JRE bundles found as .tar.gz archives in the application's JREs
 * directory and answers lookups against it. getInstance creates the shared instance on first use,
 * and its constructor scans the directory. reset drops the shared instance so the next getInstance
 * rescans, and reload rescans the same instance. filterBundles narrows the list by platform, major
 * version and a BundleFilter, and getChoices and getEntries build choice arrays on top of it.
 * resolveJreBundle turns a configured bundle name into an existing archive file and can check its
 * first tar entry.
 */
package com.install4j.config.jre;

import com.melmedor.config.RootedConfig;
import com.melmedor.core.NameCheckException;
import com.install4j.Install4JApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;

public class JreBundleCache {
    public static final String TAR_GZ_SUFFIX = ".tar.gz";

    private static JreBundleCache instance;

    public static JreBundleCache getInstance() {
        if (instance == null) {
            instance = new JreBundleCache();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Kept sorted by reload and filled only through registerBundle.
     */
    private List<JreBundle> bundles = new ArrayList<>();

    public JreBundleCache() {
        reload();
    }

    public void reload() {
        bundles.clear();
        Install4JApplication app = Install4JApplication.getInstance();
        scanDirectory(app.getJresDir());
        Collections.sort(bundles);
    }

    private void scanDirectory(File dir) {
        // File.list returns null when the path is not a readable directory, which leaves the list
        // empty.
        String[] dirEntries = dir.list();
        if (dirEntries == null) {
            return;
        }
        for (String dirEntry : dirEntries) {
            // The suffix test ignores case; bundles are registered under their original
            // names.
            if (dirEntry.toLowerCase().endsWith(TAR_GZ_SUFFIX)) {
                // Strips the seven suffix characters, so "bundle.TAR.GZ" registers as "bundle".
                registerBundle(dirEntry.substring(0, dirEntry.length() - TAR_GZ_SUFFIX.length()));
            }
        }
    }

    public Object[] getChoices(String platform, String majorVersion, BundleFilter bundleFilter) {
        JreBundle[] bundles = filterBundles(platform, majorVersion, bundleFilter);
        // Two label strings take slots 0 and 1 and the n matching bundles follow, so the array has
        // n + 2 entries. With no matches it holds only the labels.
        Object[] result = new Object[bundles.length + 2];
        result[0] = "Choose one";
        result[1] = "Manual entry";
        System.arraycopy(bundles, 0, result, 2, bundles.length);
        return result;
    }

    public Object[] getEntries(String os, String architecture, BundleFilter bundleFilter) {
        // Passes a null platform and version so only the lambda filters. It keeps a bundle when
        // the optional caller filter accepts it and its platform matches os and architecture.
        return getChoices(null, null, bundle -> (bundleFilter == null || bundleFilter.use(bundle)) && matchesPlatform(bundle.getPlatform(), os, architecture));
    }

    private static boolean matchesPlatform(String platform, String os, String architecture) {
        // The platform is split at its first '-'. For "linux-amd64" with os "linux" and
        // architecture "x86_64", which maps to "amd64", it matches. A null os skips the first
        // check and a null architecture skips the second. With a non-null os the platform must
        // contain '-', or substring(0, -1) throws.
        int separator = platform.indexOf('-');
        if (os != null && !platform.substring(0, separator).equals(os)) {
            return false;
        }
        if (architecture == null) {
            return true;
        }
        String bundleArchitecture = switch (architecture) {
            case "x86_32" -> "x86";
            case "x86_64" -> "amd64";
            case "arm64" -> "aarch64";
            default -> architecture;
        };
        return platform.substring(separator + 1).equals(bundleArchitecture);
    }

    public JreBundle findBundle(String name) {
        // Searches for an exact name first. When nothing matches, a bundle is built from the last
        // path component of name without being added to the list, or null is returned if JreBundle
        // rejects it.
        for (JreBundle bundle : bundles) {
            if (bundle.getName().equals(name)) {
                return bundle;
            }
        }
        try {
            return new JreBundle(new File(name).getName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public JreBundle[] filterBundles(String platform, String majorVersion, BundleFilter bundleFilter) {
        List<JreBundle> result = new ArrayList<>();
        for (JreBundle bundle : bundles) {
            // A null filter, platform or majorVersion places no restriction.
            if ((bundleFilter == null || bundleFilter.use(bundle)) &&
                    (platform == null || Objects.equals(bundle.getPlatform(), platform))
                    &&
                    (majorVersion == null || Objects.equals(bundle.getMajorVersion(), majorVersion))) {
                result.add(bundle);
            }
        }
        Collections.sort(result);
        return result.toArray(new JreBundle[0]);
    }

    public File findBundleFile(String jreBundle) {
        // Only the exact lower-case suffix is appended here, while scanDirectory accepts any case.
        String fileName = toArchiveName(jreBundle);
        Install4JApplication app = Install4JApplication.getInstance();
        File location = new File(app.getJresDir(), fileName);
        return location.exists() ? location : null;
    }

    public File resolveJreBundle(String jreBundleFile, RootedConfig configElement, boolean checkJREArchive) throws FileNotFoundException, NameCheckException {
        // The file is located first, and only with checkJREArchive is the first tar entry of the
        // gzip stream read.
        File bundleFile = locateBundleFile(jreBundleFile, configElement);
        
        if (checkJREArchive) {
            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(bundleFile));
                 TarArchiveInputStream tis = new TarArchiveInputStream(new GZIPInputStream(inputStream))) {
                TarArchiveEntry tarEntry = tis.getNextEntry();
                // Only the first entry is inspected. An empty archive is rejected, and so is a
                // first directory whose name starts with jre1, jdk1, jre- or jdk-. I/O failures,
                // including a stream that is not gzip, surface as NameCheckException with the
                // cause attached.
                if (tarEntry == null) {
                    throw new NameCheckException("JRE bundle does not contain readable tar entries.");
                }
                if (tarEntry.isDirectory()) {
                    if (tarEntry.getName().startsWith("jre1") || tarEntry.getName().startsWith("jdk1") ||
                            tarEntry.getName().startsWith("jre-") || tarEntry.getName().startsWith("jdk-")) {
                        String msg = "JRE downloads cannot be used directly. Please unpack the file and use Project -> Create a JRE bundle.";
                        throw new NameCheckException(msg);
                    }
                }
            } catch (IOException e) {
                throw new NameCheckException("JRE bundle could not be read: " + e, e);
            }
        }
        
        return bundleFile;
    }

    @NotNull
    private File locateBundleFile(String jreBundleFile, RootedConfig configElement) throws FileNotFoundException {
        String archiveName = toArchiveName(jreBundleFile);
        File file = new File(archiveName);
        // An absolute name must exist as given. A relative one is resolved against the project
        // root when there is one, else against the working directory. If that file is missing,
        // findBundleFile looks for the name in the JREs directory.
        if (file.isAbsolute()) {
            if (file.exists()) {
                return file;
            }
            throw new FileNotFoundException("Could not find " + file.getPath());
        } else {
            File resolvedFile = configElement.getRoot() != null ? configElement.getRoot().resolvePath(file) : file;
            if (resolvedFile.exists()) {
                return resolvedFile;
            } else {
                File possiblyVersionedFile = findBundleFile(jreBundleFile);
                if (possiblyVersionedFile == null) {
                    Install4JApplication app = Install4JApplication.getInstance();
                    throw new FileNotFoundException("Could not find JRE bundle file " + new File(app.getJresDir(), archiveName));
                }
                return possiblyVersionedFile;
            }
        }
    }

    private String toArchiveName(String jreBundleFile) {
        return jreBundleFile + TAR_GZ_SUFFIX;
    }

    private void registerBundle(String bundleName) {
        // JreBundle throws IllegalArgumentException for names it cannot parse, and such archives
        // are left out of the list.
        try {
            bundles.add(new JreBundle(bundleName));
        } catch (IllegalArgumentException e) {
            // silently ignore invalid bundles
        }
    }

    /**
     * Single-method interface, so callers pass lambdas as in getEntries.
     */
    public interface BundleFilter {
        boolean use(JreBundle jreBundle);
    }
}
