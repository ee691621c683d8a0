/*
 * Produces an MSI file by patching a base compound file through Apache POI. write reads the base
 * file's string pool, summary information, Property and Binary streams into table objects,
 * replaces configured values in them, and serializes them to memory under a code page that can
 * encode their strings. It then rebuilds the compound file: each original entry is copied, with
 * the regenerated streams and the icon file substituted by name, and an executable stream plus one
 * message stream per added language are appended. The setters are meant to be called before write,
 * and the output phase runs under a lock shared by all instances unless locking is skipped.
 */
package com.install4j.msi;

import com.welneria.internal.io.IoUtils;
import com.welneria.internal.io.TextPrintWriter;
import com.install4j.runtime.installer.config.MsiScope;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.jetbrains.annotations.NotNull;

public class MsiWriter {


    /**
     * Fallback code pages for writeTables, tried in this order after strict encoding with the
     * configured code page fails.
     */
    private static final int[] codePages = {
            1252,
            1250,
            1251,
            1253,
            1254,
            1255,
            1256,
            1257,
            1258,
            932,
            936,
            949,
            950,
            874
    };

    public static final int ANSI_CODE_PAGE = 1252;

    /**
     * Literal strings looked up in the base file's string table; write hands each one to
     * StringTable.replace together with the configured value for that entry.
     */
    private static final String PRODUCT_CODE_KEY = "{58FB0E6C-94EF-4AFB-A067-A6DA6B17E22F}";
    private static final String PACKAGE_CODE_KEY = "{58FB0E6C-94EF-4AFB-A067-A6DA6B17E10F}";

    private static final String UPGRADE_CODE_KEY = "{58FB0E6C-94EF-4AFB-A067-A6DA6B17E33F}";
    private static final String MANUFACTURER_KEY = "_I4J_MANUFACTURER";
    private static final String PRODUCT_NAME_KEY = "_I4J_NAME";
    private static final String PRODUCT_VERSION_KEY = "11.22.33.44";
    private static final String LANGUAGE_KEY = "1033";
    private static final String INSTALLER_NAME_KEY = "_I4J_INSTALLER_NAME";
    private static final String LANGUAGES_KEY = "_I4J_LANGUAGES";

    private static final String DIALOG_SUPPRESS_KEY = "_I4J_DLG_SUPPRESS";
    private static final String DARK_MODE_KEY = "_I4J_DARK_MODE";
    private static final String ALL_USERS_KEY = "_I4J_ALL_USERS";

    /**
     * These are decoded stream names; entries carry encoded names, so every lookup compares
     * against StreamNames.decode of the entry name.
     */
    private static final String STRING_POOL_STREAM = "StringPool";
    private static final String STRING_DATA_STREAM = "StringData";
    private static final String SUMMARY_INFORMATION_STREAM = "SummaryInformation";
    /**
     * Binary table streams are stored under BINARY_PREFIX plus the row name, encoded, such as
     * "Binary.Executable"; write adds the matching row names to the Binary table.
     */
    private static final String BINARY_PREFIX = "Binary.";
    private static final String ICON_STREAM = "MsiEmbeddedUI.icon";
    private static final String PROPERTY_STREAM = "Property";
    private static final String BINARY_STREAM = "Binary";
    private static final String EXECUTABLE_STREAM = "Executable";
    private static final String MESSAGE_PREFIX = "Msg_";

    /**
     * Because this lock is static, one lock serializes the output phase of every MsiWriter in the
     * JVM that does not skip locking.
     */
    private final static ReentrantLock writeLock = new ReentrantLock();
    private final File baseFile;
    private final boolean skipLocking;
    private final boolean writeFromScratch;
    /**
     * Entries are kept unique by language code through LanguageMessages.equals; list order sets
     * both the id list and the order of the message streams.
     */
    private final List<LanguageMessages> languages = new ArrayList();
    private int codePage = 1252;
    private String productName;
    private String manufacturer;
    private String comments;
    private String seed;
    private String version;
    private int language = 0;
    private File executableFile;
    private File iconFile;
    private String installerName;
    private boolean dialogSuppressed;
    private int darkMode = 0;
    private MsiScope scope = MsiScope.SELECTABLE;
    /**
     * Random per instance unless setProductCode is called, so repeated writes from one instance
     * share a product code while separate instances differ.
     */
    private String productCode = MsiUtils.formatGuid(UUID.randomUUID());
    private boolean versionInProductCode = false;
    private String versionOverride = null;

    public MsiWriter(File baseFile, boolean skipLocking, boolean writeFromScratch) {
        this.baseFile = baseFile;
        this.skipLocking = skipLocking;
        this.writeFromScratch = writeFromScratch;
    }

    /**
     * Recursively copies the base tree into the output. The root (no parent) maps onto the output
     * root instead of a new child directory, and each directory keeps its storage CLSID. Each
     * document's content comes from openDocumentStream and is closed once createDocument has
     * consumed it.
     */
    public void copyEntry(Entry entry, DirectoryEntry outputFileSystemRootDir, byte[] stringPoolData, byte[] stringDataData, byte[] summaryInfoData, byte[] propertyData, byte[] binaryData) throws IOException {
        if (entry.isDirectoryEntry()) {
            DirectoryEntry directoryEntry = entry.getParent() == null ? outputFileSystemRootDir : outputFileSystemRootDir.createDirectory(entry.getName());
            directoryEntry.setStorageClsid(((DirectoryEntry) entry).getStorageClsid());
            for (Iterator<Entry> it = ((DirectoryEntry) entry).getEntries(); it.hasNext(); ) {
                copyEntry(it.next(), directoryEntry, stringPoolData, stringDataData, summaryInfoData, propertyData, binaryData);
            }
            return;
        }
        DocumentEntry doc = (DocumentEntry) entry;
        try (InputStream inputStream = openDocumentStream(doc, stringPoolData, stringDataData, summaryInfoData, propertyData, binaryData)) {
            outputFileSystemRootDir.createDocument(doc.getName(), inputStream);
        }
    }

    /**
     * Chooses a copied document's content by its decoded name: regenerated bytes for the string
     * pool, string data, summary information, Property and Binary streams; iconFile for the icon
     * stream; and the original data for every other name. The icon branch opens iconFile, so it
     * has to be set whenever the base file holds that stream.
     */
    @NotNull
    private InputStream openDocumentStream(DocumentEntry doc, byte[] stringPoolData, byte[] stringDataData, byte[] summaryInfoData, byte[] propertyData, byte[] binaryData) throws IOException {
        InputStream inputStream;
        switch (StreamNames.decode(doc.getName())) {
            case STRING_POOL_STREAM -> inputStream = new ByteArrayInputStream(stringPoolData);
            case STRING_DATA_STREAM -> inputStream = new ByteArrayInputStream(stringDataData);
            case SUMMARY_INFORMATION_STREAM -> inputStream = new ByteArrayInputStream(summaryInfoData);
            case ICON_STREAM -> inputStream = new BufferedInputStream(new FileInputStream(iconFile));
            case PROPERTY_STREAM -> inputStream = new ByteArrayInputStream(propertyData);
            case BINARY_STREAM -> inputStream = new ByteArrayInputStream(binaryData);
            default -> inputStream = new DocumentInputStream(doc);
        }
        return inputStream;
    }

    /**
     * The base file is opened on each call and closed at the end. Reading and patching run outside
     * the lock; only building and writing the output holds it.
     */
    public void write(File outputFile, IoUtils.ProgressListener progressListener) throws IOException {
        try (POIFSFileSystem fs = new POIFSFileSystem(baseFile)) {
            StringTable stringTable = new StringTable();
            SummaryInfo summaryInfo = new SummaryInfo();
            PropertyTable2 propertyTable = new PropertyTable2();
            BinaryTable binaryTable = new BinaryTable();
            // Streams are looked up among the root entries only, and entryStream throws if one is
            // missing. The string table is read first because the Property and Binary readers take
            // it as an argument.
            try (InputStream in = new BufferedInputStream(new DocumentInputStream(entryStream(fs, STRING_POOL_STREAM)));
                 InputStream din = new BufferedInputStream(new DocumentInputStream(entryStream(fs, STRING_DATA_STREAM)))) {
                stringTable.read(in, din);
            }
            try (InputStream in = new BufferedInputStream(new DocumentInputStream(entryStream(fs, SUMMARY_INFORMATION_STREAM)))) {
                summaryInfo.read(in);
            }
            try (InputStream in = new BufferedInputStream(new DocumentInputStream(entryStream(fs, PROPERTY_STREAM)))) {
                propertyTable.read(in, stringTable);
            }
            try (InputStream in = new BufferedInputStream(new DocumentInputStream(entryStream(fs, BINARY_STREAM)))) {
                binaryTable.read(in, stringTable);
            }
            summaryInfo.setProperty(18, "install4j");
            // A single Date object is used for both properties 12 and 13, so the two values are
            // identical.
            Date installDate = new Date();
            summaryInfo.setProperty(12, installDate);
            summaryInfo.setProperty(13, installDate);
            // A fresh random GUID on each call, so this value differs from write to write even
            // with identical settings.
            summaryInfo.setProperty(9, MsiUtils.formatGuid(UUID.randomUUID()));
            stringTable.replace(PRODUCT_NAME_KEY, this.productName);
            summaryInfo.setProperty(3, this.productName);
            stringTable.replace(MANUFACTURER_KEY, manufacturer);
            summaryInfo.setProperty(4, manufacturer);
            summaryInfo.setProperty(6, comments);
            stringTable.replace(PRODUCT_CODE_KEY, productCode);
            // Gets versionOverride when it is set; otherwise it gets a seed-derived GUID from
            // MsiUtils.upgradeCode, with the version mixed in only when versionInProductCode is
            // true.
            stringTable.replace(PACKAGE_CODE_KEY, versionOverride != null ? versionOverride : MsiUtils.upgradeCode(seed, versionInProductCode ? version : null));
            // Derived from the seed alone through MsiUtils.componentCode, so it stays the same
            // across versions.
            stringTable.replace(UPGRADE_CODE_KEY, MsiUtils.componentCode(seed));
            stringTable.replace(PRODUCT_VERSION_KEY, version);
            stringTable.replace(LANGUAGE_KEY, String.valueOf(language));
            // Keeps the template up to and including the first ';' and appends the numeric
            // language id, so "abc;1033" with language 1031 becomes "abc;1031". Without a ';',
            // indexOf gives -1, the prefix is empty, and the result is just "1031".
            String template = (String) summaryInfo.getProperty(7);
            summaryInfo.setProperty(7, template.substring(0, template.indexOf(";") + 1) + language);
            stringTable.replace(INSTALLER_NAME_KEY, installerName, true);
            stringTable.replace(DIALOG_SUPPRESS_KEY, String.valueOf(dialogSuppressed));
            stringTable.replace(DARK_MODE_KEY, String.valueOf(darkMode));
            // Removes INSTALLDIR, PARAMETER and PARAMETER0 through PARAMETER5 (the loop bound is
            // inclusive, giving six numbered names) from the Property table.
            propertyTable.removeProperty("INSTALLDIR");
            propertyTable.removeProperty("PARAMETER");
            for (int i = 0; i <= 5; i++) {
                propertyTable.removeProperty("PARAMETER" + i);
            }
            // Bit 8 of summary property 15 is set only for PER_USER and cleared otherwise;
            // clearing turns 10 into 2. ALLUSERS is removed only for PER_USER. The ALL_USERS_KEY
            // string becomes "1" for PER_MACHINE and "2" for SELECTABLE.
            switch (scope) {
                case PER_MACHINE -> {
                    propertyTable.removeProperty("MSIINSTALLPERUSER");
                    stringTable.replace(ALL_USERS_KEY, "1");
                    summaryInfo.setProperty(15, ((int) summaryInfo.getProperty(15)) & ~8);
                }
                case PER_USER -> {
                    propertyTable.removeProperty("MSIINSTALLPERUSER");
                    propertyTable.removeProperty("ALLUSERS");
                    summaryInfo.setProperty(15, ((int) summaryInfo.getProperty(15)) | 8);
                }
                case SELECTABLE -> {
                    stringTable.replace(ALL_USERS_KEY, "2");
                    summaryInfo.setProperty(15, ((int) summaryInfo.getProperty(15)) & ~8);
                }
            }
            // Binary rows are added before writeTables serializes the string table, since addEntry
            // receives it. Each row name matches a stream that writeDocuments creates under
            // BINARY_PREFIX.
            binaryTable.addEntry(EXECUTABLE_STREAM, stringTable);
            // Joins the language codes in list order with commas, such as "en,de"; the result is
            // empty when no language was added.
            StringBuilder languagesIds = new StringBuilder();
            for (LanguageMessages m : languages) {
                binaryTable.addEntry(m.binaryName(), stringTable);
                if (!languagesIds.isEmpty()) {
                    languagesIds.append(",");
                }
                languagesIds.append(m.language);
            }
            stringTable.replace(LANGUAGES_KEY, languagesIds.toString());
            // Every table is serialized into memory here, before the lock is taken.
            ByteArrayOutputStream stringPoolOut = new ByteArrayOutputStream();
            ByteArrayOutputStream stringDataOut = new ByteArrayOutputStream();
            ByteArrayOutputStream summaryInfoOut = new ByteArrayOutputStream();
            writeTables(stringTable, summaryInfo, stringPoolOut, stringDataOut, summaryInfoOut);
            ByteArrayOutputStream propertyDataOut = new ByteArrayOutputStream();
            propertyTable.write(propertyDataOut);
            ByteArrayOutputStream binaryDataOut = new ByteArrayOutputStream();
            binaryTable.write(binaryDataOut);
            lock();
            try {
                // The writeFromScratch branch builds the whole compound file in memory and writes
                // it to outputFile. The other branch passes outputFile to
                // MsiCopier.attachOutputFile before any document is created and sends
                // writeFilesystem output to MsiCopier.DiscardingOutputStream.
                if (writeFromScratch) {
                    try (POIFSFileSystem newFs = new POIFSFileSystem()) {
                        writeDocuments(newFs, fs, progressListener, stringPoolOut, stringDataOut, summaryInfoOut, propertyDataOut, binaryDataOut);
                        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                            newFs.writeFilesystem(out);
                        }
                    }
                } else {
                    try (POIFSFileSystem newFs = new POIFSFileSystem()) {
                        MsiCopier.attachOutputFile(outputFile, newFs);
                        writeDocuments(newFs, fs, progressListener, stringPoolOut, stringDataOut, summaryInfoOut, propertyDataOut, binaryDataOut);
                        newFs.writeFilesystem(new MsiCopier.DiscardingOutputStream());
                    }
                }
            } finally {
                // Runs in finally so a failing write does not leave the shared lock held.
                unlock();
            }
        }
    }

    /**
     * Calls to lock and unlock must be paired by the caller; with skipLocking both do nothing.
     */
    public void lock() {
        if (!skipLocking) {
            writeLock.lock();
        }
    }

    public void unlock() {
        if (!skipLocking) {
            writeLock.unlock();
        }
    }

    /**
     * Copies the original tree with the regenerated table bytes, then adds the executable (read
     * through ExecutableWrapper with the progress listener) and one message stream per language,
     * each under an encoded BINARY_PREFIX name. executableFile must be set beforehand.
     */
    protected void writeDocuments(POIFSFileSystem newFs, POIFSFileSystem originalFs, IoUtils.ProgressListener progressListener, ByteArrayOutputStream stringPoolOut, ByteArrayOutputStream stringDataOut, ByteArrayOutputStream summaryInfoOut, ByteArrayOutputStream propertyDataOut, ByteArrayOutputStream binaryDataOut) throws IOException {
        DirectoryNode outputFileSystemRootDir = newFs.getRoot();
        copyEntry(originalFs.getRoot(), outputFileSystemRootDir, stringPoolOut.toByteArray(), stringDataOut.toByteArray(), summaryInfoOut.toByteArray(), propertyDataOut.toByteArray(), binaryDataOut.toByteArray());
        try (InputStream execIn = new BufferedInputStream(new ExecutableWrapper(new FileInputStream(executableFile), progressListener))) {
            outputFileSystemRootDir.createDocument(StreamNames.encode(BINARY_PREFIX + EXECUTABLE_STREAM), execIn);
        }
        for (LanguageMessages m : languages) {
            outputFileSystemRootDir.createDocument(StreamNames.encode(BINARY_PREFIX + m.binaryName()), m.openStream());
        }
    }

    /**
     * Tries strict encoding with the configured code page, then each entry of codePages in order,
     * then the configured page again with failForUnencodable false. For example, with 1252
     * configured and Cyrillic text, 1252 and 1250 fail and 1251 is used. An UnencodableException
     * from the last attempt is wrapped in a RuntimeException.
     */
    private void writeTables(StringTable stringTable, SummaryInfo summaryInfo, ByteArrayOutputStream stringPoolOut, ByteArrayOutputStream stringDataOut, ByteArrayOutputStream summaryInfoOut) throws IOException {
        // try the configured code page first
        try {
            writeTablesWithCodePage(stringTable, summaryInfo, stringPoolOut, stringDataOut, summaryInfoOut, codePage, true);
            return;
        } catch (UnencodableException ignored) {
        }

        // then well-known values
        for (int cp : codePages) {
            try {
                writeTablesWithCodePage(stringTable, summaryInfo, stringPoolOut, stringDataOut, summaryInfoOut, cp, true);
                return;
            } catch (UnencodableException ignored) {
            }
        }

        // last resort option
        try {
            writeTablesWithCodePage(stringTable, summaryInfo, stringPoolOut, stringDataOut, summaryInfoOut, codePage, false);
        } catch (UnencodableException unencodableException) {
            throw new RuntimeException(unencodableException);
        }
    }

    /**
     * Records cp in summary property 1 and in the string table, then resets all three buffers so
     * bytes left by a failed earlier attempt are discarded before writing.
     */
    private static void writeTablesWithCodePage(StringTable stringTable, SummaryInfo summaryInfo, ByteArrayOutputStream stringPoolOut, ByteArrayOutputStream stringDataOut, ByteArrayOutputStream summaryInfoOut, int cp, boolean failForUnencodable) throws IOException, UnencodableException {
        summaryInfo.setProperty(1, cp);
        stringTable.setCodePage(cp);
        stringPoolOut.reset();
        stringDataOut.reset();
        summaryInfoOut.reset();
        stringTable.write(stringPoolOut, stringDataOut, failForUnencodable);
        summaryInfo.write(summaryInfoOut, failForUnencodable);
    }

    public void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Stores the numeric id from MsiUtils.languageId, so "de_DE" becomes 1031 and an unknown code
     * becomes 1033.
     */
    public void setLanguage(String language) {
        this.language = MsiUtils.languageId(language);
    }

    public void setInstallerName(String installerName) {
        this.installerName = installerName;
    }

    public void setExecutableFile(File executableFile) {
        this.executableFile = executableFile;
    }

    public void setIconFile(File iconFile) {
        this.iconFile = iconFile;
    }

    public void setDialogSuppressed(boolean dialogSuppressed) {
        this.dialogSuppressed = dialogSuppressed;
    }

    public void setDarkMode(int darkMode) {
        this.darkMode = darkMode;
    }

    public void setScope(MsiScope scope) {
        this.scope = scope;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setVersionInProductCode(boolean versionInProductCode) {
        this.versionInProductCode = versionInProductCode;
    }

    public void setVersionOverride(String versionOverride) {
        this.versionOverride = versionOverride;
    }

    /**
     * Searches only the root's direct entries for the first one whose decoded name equals name. A
     * missing stream throws a RuntimeException with no message, and the cast assumes the match is
     * a document.
     */
    private static DocumentEntry entryStream(POIFSFileSystem fs, String name) {
        return (DocumentEntry) entries(fs)
                .filter(e -> StreamNames.decode(e.getName()).equals(name))
                .findFirst().orElseThrow(RuntimeException::new);
    }

    /**
     * Wraps the root entry iterator as a sequential, ordered stream; each call starts a new
     * iteration.
     */
    private static Stream<Entry> entries(POIFSFileSystem fs) {
        return StreamSupport.stream(
                Spliterators.spliteratorUnknownSize(
                        fs.getRoot().getEntries(),
                        Spliterator.ORDERED
                ),
                false);
    }

    /**
     * Returns false and keeps the earlier messages when an entry with the same language code is
     * already present, since equality ignores the messages map.
     */
    public boolean addLanguage(String language, Map<Integer, String> messages) {
        LanguageMessages lm = new LanguageMessages(language, messages);
        if (!languages.contains(lm)) {
            languages.add(lm);
            return true;
        }
        return false;
    }

    private static class LanguageMessages {
        final String language;
        final Map<Integer, String> messages;

        public LanguageMessages(String language, Map<Integer, String> messages) {
            this.language = language;
            this.messages = messages;
        }

        String binaryName() {
            return MESSAGE_PREFIX + this.language;
        }

        /**
         * Writes each map entry as a "key=value" line in UTF-16LE, in the map's iteration order.
         * Closing the writer through try-with-resources flushes it into out before the bytes are
         * taken.
         */
        public InputStream openStream() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (PrintWriter printWriter = new TextPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_16LE))) {
                for (var entry : messages.entrySet()) {
                    printWriter.println(entry.getKey() + "=" + entry.getValue());
                }
            }
            return new ByteArrayInputStream(out.toByteArray());
        }

        /**
         * Equality and hashCode depend only on language, which may be null, so two entries with
         * the same code but different messages are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LanguageMessages that = (LanguageMessages) o;

            if (this.language != null ? !this.language.equals(that.language) : that.language != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return this.language != null ? this.language.hashCode() : 0;
        }
    }
}
