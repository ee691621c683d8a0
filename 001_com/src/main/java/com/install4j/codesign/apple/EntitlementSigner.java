/*
 * Collects a hash record for every regular file and symlink added below a bundle's Contents, then
 * writes them out as a CodeResources plist. addSealedResource and addFile walk bundle entries or
 * disk files recursively. They hash each file with every configured digest algorithm into files2
 * and, in BOTH mode, put one legacy hash into files; symlinks go to files2 with their target.
 * getFile then combines both maps with fixed rule sets into an XML plist in tempDir and, when a
 * Contents entry was given, places it at CODE_RESOURCES_PATH. All additions must come before
 * getFile, which writes only what has been added so far.
 */
package com.install4j.codesign.apple;

import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.XMLPropertyListWriter;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.compiler.files.BundleEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sealed resources of an app bundle: the files below Contents with their digests, written as
 * the _CodeSignature/CodeResources file that the signature of the main executable refers to.
 */
public class EntitlementSigner implements FileProvider {

    public static final String CODE_RESOURCES_PATH = "_CodeSignature/CodeResources";

    public enum Mode {
        /**
         * V2 fills only files2; BOTH also fills the older files map.
         */
        V2, BOTH
    }

    private final BundleEntry contentsEntry;
    private final File tempDir;
    private final List<DigestAlgorithm> digestAlgorithms;
    /**
     * Path to one legacy digest. TreeMap keeps the paths sorted, so the output order does not
     * depend on the order of addition.
     */
    private final Map<String, NSData> files = new TreeMap<>();
    /**
     * Path to a dictionary of hashes or to a symlink target; a later addition for the same path
     * replaces the earlier one.
     */
    private final Map<String, NSDictionary> files2 = new TreeMap<>();

    public EntitlementSigner(BundleEntry contentsEntry, File tempDir, List<DigestAlgorithm> digestAlgorithms) {
        this.contentsEntry = contentsEntry;
        this.tempDir = tempDir;
        this.digestAlgorithms = digestAlgorithms;
    }

    public void addSealedResource(BundleEntry entry, String path, Mode mode) throws IOException {
        if (entry.isLink()) {
            // Links are not followed; only the target string is recorded.
            addEntry(path, entry.getLinkTarget());
        } else if (entry.isDirectory()) {
            for (BundleEntry child : entry.getChildren()) {
                // The empty root path keeps top-level names free of a leading slash: child MacOS
                // under "" becomes "MacOS", and its file launcher becomes "MacOS/launcher".
                addSealedResource(child, path.isEmpty() ? child.getName() : path + "/" + child.getName(), mode);
            }
        } else if (entry.getFile() != null) {
            // Entries that are neither a link, a directory nor backed by a file add nothing.
            addFile(entry.getFile(), path, mode);
        }
    }

    public void addSealedResource(File file, String path, Mode mode) throws IOException {
        addFile(file, path, mode);
    }

    public void addFile(File file, String path, Mode mode) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null for an unreadable directory, which is then skipped.
            if (children != null) {
                for (File child : children) {
                    addFile(child, path + "/" + child.getName(), mode);
                }
            }
            return;
        }
        NSDictionary hashes = new NSDictionary();
        byte[] legacyHash = null;
        for (DigestAlgorithm digestAlgorithm : digestAlgorithms) {
            byte[] hash = digest(file, digestAlgorithm);
            // SHA1 fills the key hash, and any other algorithm fills hash2.
            hashes.put(digestAlgorithm == DigestAlgorithm.SHA1 ? "hash" : "hash2", new NSData(hash));
            // The legacy hash is the first algorithm's unless SHA1 is listed: for [SHA256, SHA1]
            // the SHA256 digest is taken first, then replaced by the SHA1 one.
            if (legacyHash == null || digestAlgorithm == DigestAlgorithm.SHA1) {
                legacyHash = hash;
            }
        }
        // With no algorithms configured, an empty dictionary is still recorded, but nothing goes
        // to files.
        files2.put(path, hashes);
        if (mode == Mode.BOTH && legacyHash != null) {
            files.put(path, new NSData(legacyHash));
        }
    }

    public void addEntry(String path, String target) {
        // A null target leaves the path out entirely.
        if (target != null) {
            NSDictionary link = new NSDictionary();
            link.put("symlink", target);
            files2.put(path, link);
        }
    }

    @Override
    public File getFile() throws IOException {
        NSDictionary root = new NSDictionary();
        NSDictionary filesDict = new NSDictionary();
        filesDict.putAll(files);
        root.put("files", filesDict);
        NSDictionary files2Dict = new NSDictionary();
        files2Dict.putAll(files2);
        root.put("files2", files2Dict);
        root.put("rules", createRules());
        root.put("rules2", createRules2());

        // Each call creates a new temp file from the maps as they are at that moment.
        File codeResourcesFile = File.createTempFile("CodeResources", ".plist", tempDir);
        XMLPropertyListWriter.write(root, codeResourcesFile);
        if (contentsEntry != null) {
            contentsEntry.addFile(CODE_RESOURCES_PATH, codeResourcesFile);
        }
        return codeResourcesFile;
    }

    private static NSDictionary createRules() {
        NSDictionary rules = new NSDictionary();
        rules.put("^Resources/", true);
        rules.put("^Resources/.*\\.lproj/", rule("optional", 1000));
        rules.put("^Resources/.*\\.lproj/locversion.plist$", rule("omit", 1100));
        rules.put("^Resources/Base\\.lproj/", rule(null, 1010));
        rules.put("^version.plist$", true);
        return rules;
    }

    private static NSDictionary createRules2() {
        NSDictionary rules = new NSDictionary();
        rules.put(".*\\.dSYM($|/)", rule(null, 11));
        rules.put("^(.*/)?\\.DS_Store$", rule("omit", 2000));
        rules.put("^(Frameworks|SharedFrameworks|PlugIns|Plug-ins|XPCServices|Helpers|MacOS|Library/(Automator|Spotlight|LoginItems))/", rule("nested", 10));
        rules.put("^.*", true);
        rules.put("^Info\\.plist$", rule("omit", 20));
        rules.put("^PkgInfo$", rule("omit", 20));
        rules.put("^Resources/", rule(null, 20));
        rules.put("^Resources/.*\\.lproj/", rule("optional", 1000));
        rules.put("^Resources/.*\\.lproj/locversion.plist$", rule("omit", 1100));
        rules.put("^Resources/Base\\.lproj/", rule(null, 1010));
        rules.put("^[^/]+$", rule("nested", 10));
        rules.put("^embedded\\.provisionprofile$", rule(null, 20));
        rules.put("^version\\.plist$", rule(null, 20));
        return rules;
    }

    /**
     * A null flag produces a dictionary with only the weight key; for example, rule(null, 20)
     * gives {weight = 20}. Patterns mapped to plain true carry neither a flag nor a weight.
     */
    private static NSDictionary rule(String flag, int weight) {
        NSDictionary rule = new NSDictionary();
        if (flag != null) {
            rule.put(flag, true);
        }
        rule.put("weight", new NSNumber(weight));
        return rule;
    }

    private static byte[] digest(File file, DigestAlgorithm digestAlgorithm) throws IOException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.getAlgorithmName(), CertificateSource.PROVIDER);
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[8192];
                int count;
                // Reading stops at the first read that returns no bytes.
                while ((count = in.read(buffer)) > 0) {
                    messageDigest.update(buffer, 0, count);
                }
            }
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // An algorithm the provider lacks is reported as an IOException, like a read error.
            throw new IOException(e);
        }
    }
}
