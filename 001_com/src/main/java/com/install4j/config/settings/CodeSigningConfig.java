/*
 * Keeps the code signing settings of a project for Windows and macOS. Each platform has an enable
 * flag, a key source and the settings of every source, plus macOS notarization credentials and
 * lists of name patterns for extra binaries. Five nested configs hold the Pkcs11Config, Windows
 * keystore and digest signer settings; they share the project root, receive every listener added
 * here and are handed the same "codeSigning" element as this class. saveToElement writes all
 * settings whatever the flags say, readFromElement reads them back from the child of the given
 * parent, and writeSummary shows only the ones the flags select.
 */
package com.install4j.config.settings;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.SummaryWriter;
import com.install4j.config.advanced.Pkcs11Config;
import com.install4j.ui.HtmlReport;
import com.welneria.internal.html.StringEscaper;
import com.install4j.ui.MainFrame;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Code signing settings of a project, for Windows executables and for macOS binaries (with
 * notarization through App Store Connect API keys). Stored in a "codeSigning" element; the
 * key source of each platform picks which of its settings are used.
 */
public class CodeSigningConfig extends RootedConfig implements SummaryWriter {
    /**
     * The five nested configs are handed this same element in saveToElement and readFromElement
     * rather than a child of their own.
     */
    private static final String CODE_SIGNING = "codeSigning";
    private static final String WINDOWS_ENABLED = "windows";
    private static final String WINDOWS_KEY_SOURCE = "windowsKeySource";
    private static final String WINDOWS_PKCS12_FILE = "windowsPkcs12File";
    private static final String WINDOWS_EXECUTABLE = "windowsExecutable";
    private static final String WINDOWS_CERT_DIR = "windowsCertDir";
    private static final String WINDOWS_ADDITIONAL_BINARIES = "windowsAdditionalBinaries";
    private static final String MAC_ENABLED = "mac";
    private static final String MAC_KEY_SOURCE = "macKeySource";
    private static final String MAC_PKCS12_FILE = "macPkcs12File";
    private static final String MAC_NOTARIZE = "macNotarize";
    private static final String MAC_API_ISSUER = "macApiIssuer";
    private static final String MAC_API_KEY = "macApiKey";
    private static final String MAC_API_PRIVATE_KEY = "macApiPrivateKey";
    private static final String MAC_ADDITIONAL_BINARIES = "macAdditionalBinaries";
    private static final String MAC_SEARCHED_JARS = "macSearchedJars";
    private static final String MAC_EXCLUDED_DIRS = "macExcludedDirs";

    private boolean windowsEnabled;
    /**
     * Both key sources start as PKCS12, the same default passed to writeEnum in saveToElement;
     * writeSummary lists the keystore file only for this source.
     */
    private KeySourceType windowsKeySource = KeySourceType.PKCS12;
    private String windowsPkcs12File = "";
    private String windowsExecutable = "";
    private String windowsCertDir = "";
    /**
     * The list setters store the reference they are given without copying it, so a caller that
     * later edits its list changes what saveToElement writes.
     */
    private List<String> windowsAdditionalBinaries = new ArrayList<>();
    /**
     * Created once in the constructor and never replaced, so references handed out by the getters
     * stay the objects that are read, written and given listeners.
     */
    private final Pkcs11Config windowsSigner;
    private final CertificateConfig windowsKeystore;

    private boolean macEnabled;
    private KeySourceType macKeySource = KeySourceType.PKCS12;
    private String macPkcs12File = "";
    private boolean macNotarize;
    private String macApiIssuer = "";
    private String macApiKey = "";
    private String macApiPrivateKey = "";
    private List<String> macAdditionalBinaries = new ArrayList<>();
    /**
     * Starts as a mutable copy of ["*"], which scans every JAR; readFromElement hands this list
     * object to readList and does not reassign it, and List.of alone would be immutable.
     */
    private List<String> macSearchedJars = new ArrayList<>(List.of("*"));
    private List<String> macExcludedDirs = new ArrayList<>();
    private final Pkcs11Config macSigner;
    private final DigestSignerConfig windowsDigestSigner;
    private final DigestSignerConfig macDigestSigner;

    public CodeSigningConfig(TransformableConfig root) {
        super(root);
        // The "windows" and "mac" prefixes keep the two Pkcs11Config and the two
        // DigestSignerConfig instances apart on the shared codeSigning element. For example, the
        // Windows digest signer writes "windowsDigestSignerExecutable" and the macOS one
        // "macDigestSignerExecutable". Each nested config gets the project root, not this object.
        windowsSigner = new Pkcs11Config("windows", root);
        windowsKeystore = new CertificateConfig("windowsKeystore", root);
        macSigner = new Pkcs11Config("mac", root);
        windowsDigestSigner = new DigestSignerConfig("windows", root);
        macDigestSigner = new DigestSignerConfig("mac", root);
    }

    public boolean isWindowsEnabled() {
        return windowsEnabled;
    }

    public void setWindowsEnabled(boolean windowsEnabled) {
        // Each setter fires the event before it assigns the field, so a listener that calls the
        // getter during the event still sees the old value.
        firePropertyChange(WINDOWS_ENABLED, this.windowsEnabled, windowsEnabled);
        this.windowsEnabled = windowsEnabled;
    }

    public KeySourceType getWindowsKeySource() {
        return windowsKeySource;
    }

    public void setWindowsKeySource(KeySourceType windowsKeySource) {
        firePropertyChange(WINDOWS_KEY_SOURCE, this.windowsKeySource, windowsKeySource);
        this.windowsKeySource = windowsKeySource;
    }

    public String getWindowsPkcs12File(boolean resolve) {
        // The flag goes to resolvePath unchanged; saveToElement, relocatePaths and writeSummary
        // work on the raw stored string instead.
        return resolvePath(windowsPkcs12File, resolve);
    }

    public void setWindowsPkcs12File(String windowsPkcs12File) {
        firePropertyChange(WINDOWS_PKCS12_FILE, this.windowsPkcs12File, windowsPkcs12File);
        this.windowsPkcs12File = windowsPkcs12File;
    }

    public String getWindowsExecutable(boolean resolve) {
        return resolvePath(windowsExecutable, resolve);
    }

    public void setWindowsExecutable(String windowsExecutable) {
        firePropertyChange(WINDOWS_EXECUTABLE, this.windowsExecutable, windowsExecutable);
        this.windowsExecutable = windowsExecutable;
    }

    /**
     * The directory with the chained certificates that a custom sign executable needs.
     */
    public String getWindowsCertDir(boolean resolve) {
        return resolvePath(windowsCertDir, resolve);
    }

    public void setWindowsCertDir(String windowsCertDir) {
        firePropertyChange(WINDOWS_CERT_DIR, this.windowsCertDir, windowsCertDir);
        this.windowsCertDir = windowsCertDir;
    }

    /**
     * Name patterns of further PE executables in the distribution tree to be signed.
     */
    public List<String> getWindowsAdditionalBinaries(boolean resolve) {
        // resolvePaths applies the flag to the whole list. The macOS searched JARs and excluded
        // directories have no such flag, and their getters return the field lists themselves.
        return resolvePaths(windowsAdditionalBinaries, resolve);
    }

    public void setWindowsAdditionalBinaries(List<String> windowsAdditionalBinaries) {
        firePropertyChange(WINDOWS_ADDITIONAL_BINARIES, this.windowsAdditionalBinaries, windowsAdditionalBinaries);
        this.windowsAdditionalBinaries = windowsAdditionalBinaries;
    }

    public Pkcs11Config getWindowsSigner() {
        return windowsSigner;
    }

    /**
     * The certificate picked from the Windows certificate store.
     */
    public DigestSignerConfig getWindowsDigestSigner() {
        return windowsDigestSigner;
    }

    public DigestSignerConfig getMacDigestSigner() {
        return macDigestSigner;
    }

    public CertificateConfig getWindowsKeystore() {
        return windowsKeystore;
    }

    public boolean isMacEnabled() {
        return macEnabled;
    }

    public void setMacEnabled(boolean macEnabled) {
        firePropertyChange(MAC_ENABLED, this.macEnabled, macEnabled);
        this.macEnabled = macEnabled;
    }

    public KeySourceType getMacKeySource() {
        return macKeySource;
    }

    public void setMacKeySource(KeySourceType macKeySource) {
        firePropertyChange(MAC_KEY_SOURCE, this.macKeySource, macKeySource);
        this.macKeySource = macKeySource;
    }

    public String getMacPkcs12File(boolean resolve) {
        return resolvePath(macPkcs12File, resolve);
    }

    public void setMacPkcs12File(String macPkcs12File) {
        firePropertyChange(MAC_PKCS12_FILE, this.macPkcs12File, macPkcs12File);
        this.macPkcs12File = macPkcs12File;
    }

    public Pkcs11Config getMacSigner() {
        return macSigner;
    }

    public boolean isMacNotarize() {
        return macNotarize;
    }

    public void setMacNotarize(boolean macNotarize) {
        firePropertyChange(MAC_NOTARIZE, this.macNotarize, macNotarize);
        this.macNotarize = macNotarize;
    }

    public String getMacApiIssuer(boolean resolve) {
        // The issuer and key id pass through resolvePath like the file paths, but saveToElement
        // writes them with writeString and relocatePaths leaves them as they are.
        return resolvePath(macApiIssuer, resolve);
    }

    public void setMacApiIssuer(String macApiIssuer) {
        firePropertyChange(MAC_API_ISSUER, this.macApiIssuer, macApiIssuer);
        this.macApiIssuer = macApiIssuer;
    }

    public String getMacApiKey(boolean resolve) {
        return resolvePath(macApiKey, resolve);
    }

    public void setMacApiKey(String macApiKey) {
        firePropertyChange(MAC_API_KEY, this.macApiKey, macApiKey);
        this.macApiKey = macApiKey;
    }

    public String getMacApiPrivateKey(boolean resolve) {
        return resolvePath(macApiPrivateKey, resolve);
    }

    public void setMacApiPrivateKey(String macApiPrivateKey) {
        firePropertyChange(MAC_API_PRIVATE_KEY, this.macApiPrivateKey, macApiPrivateKey);
        this.macApiPrivateKey = macApiPrivateKey;
    }

    /**
     * Name patterns of further Mach-O binaries to be signed, also inside JAR files.
     */
    public List<String> getMacAdditionalBinaries(boolean resolve) {
        return resolvePaths(macAdditionalBinaries, resolve);
    }

    public void setMacAdditionalBinaries(List<String> macAdditionalBinaries) {
        firePropertyChange(MAC_ADDITIONAL_BINARIES, this.macAdditionalBinaries, macAdditionalBinaries);
        this.macAdditionalBinaries = macAdditionalBinaries;
    }

    /**
     * Name patterns of the JAR files that are scanned for binaries; "*" scans all.
     */
    public List<String> getMacSearchedJars() {
        // The same list object that readFromElement passes to readList, so a caller holding it
        // works on the list that the next read uses.
        return macSearchedJars;
    }

    public void setMacSearchedJars(List<String> macSearchedJars) {
        firePropertyChange(MAC_SEARCHED_JARS, this.macSearchedJars, macSearchedJars);
        this.macSearchedJars = macSearchedJars;
    }

    /**
     * Directories (external bundles, frameworks) left out of the scan for additional binaries.
     */
    public List<String> getMacExcludedDirs() {
        return macExcludedDirs;
    }

    public void setMacExcludedDirs(List<String> macExcludedDirs) {
        firePropertyChange(MAC_EXCLUDED_DIRS, this.macExcludedDirs, macExcludedDirs);
        this.macExcludedDirs = macExcludedDirs;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // A listener added here also hears changes to the five nested configs.
        // removePropertyChangeListener detaches it from the same five, so a new nested config
        // needs a line in both methods.
        super.addPropertyChangeListener(listener);
        windowsSigner.addPropertyChangeListener(listener);
        windowsKeystore.addPropertyChangeListener(listener);
        macSigner.addPropertyChangeListener(listener);
        windowsDigestSigner.addPropertyChangeListener(listener);
        macDigestSigner.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        windowsSigner.removePropertyChangeListener(listener);
        windowsKeystore.removePropertyChangeListener(listener);
        macSigner.removePropertyChangeListener(listener);
        windowsDigestSigner.removePropertyChangeListener(listener);
        macDigestSigner.removePropertyChangeListener(listener);
    }

    /**
     * Rebases the stored key and certificate files when the project moves to another directory.
     */
    public void relocatePaths(File oldProjectDir, File newProjectDir) {
        // Assigns the fields directly, so no events fire. Only these five single paths are
        // rebased, each through relativizePath with the new directory before the old one; the
        // pattern lists and the nested configs stay as they are.
        windowsPkcs12File = ProjectConfig.relativizePath(windowsPkcs12File, newProjectDir, oldProjectDir);
        windowsExecutable = ProjectConfig.relativizePath(windowsExecutable, newProjectDir, oldProjectDir);
        windowsCertDir = ProjectConfig.relativizePath(windowsCertDir, newProjectDir, oldProjectDir);
        macPkcs12File = ProjectConfig.relativizePath(macPkcs12File, newProjectDir, oldProjectDir);
        macApiPrivateKey = ProjectConfig.relativizePath(macApiPrivateKey, newProjectDir, oldProjectDir);
    }

    @Override
    public void writeSummary(PrintWriter out, MainFrame mainFrame) {
        // Rows are label/value pairs written as one table. Example: Windows enabled with source
        // PKCS12 and macOS disabled gives four rows, namely the Windows flag, the key source, the
        // keystore file and then the macOS flag.
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Sign Windows executables", HtmlReport.checkBoxHtml(windowsEnabled)});
        if (windowsEnabled) {
            rows.add(new String[]{"Windows key source", String.valueOf(windowsKeySource)});
            if (windowsKeySource == KeySourceType.PKCS12) {
                // The path is user text placed in HTML, so it is escaped; the key source row is
                // the String.valueOf of the enum.
                rows.add(new String[]{"Windows PKCS #12 keystore file", StringEscaper.escapeHtml(windowsPkcs12File)});
            }
        }
        rows.add(new String[]{"Sign macOS binaries", HtmlReport.checkBoxHtml(macEnabled)});
        if (macEnabled) {
            rows.add(new String[]{"macOS key source", String.valueOf(macKeySource)});
            if (macKeySource == KeySourceType.PKCS12) {
                rows.add(new String[]{"macOS PKCS #12 keystore file", StringEscaper.escapeHtml(macPkcs12File)});
            }
            // Notarization is listed whatever the macOS key source is, but only while macOS
            // signing is on.
            rows.add(new String[]{"Notarize macOS media files", HtmlReport.checkBoxHtml(macNotarize)});
        }
        HtmlReport.writeTable(out, rows);
    }

    public void saveToElement(Element parent) {
        // Every setting is written whatever the enable flags and key sources are, so the settings
        // of a disabled platform or an unselected key source are still saved.
        Element element = new Element(CODE_SIGNING);
        writeBoolean(element, WINDOWS_ENABLED, windowsEnabled, false);
        writeEnum(element, WINDOWS_KEY_SOURCE, windowsKeySource, KeySourceType.PKCS12);
        writePathAttribute(element, WINDOWS_PKCS12_FILE, windowsPkcs12File, "");
        writePathAttribute(element, WINDOWS_EXECUTABLE, windowsExecutable, "");
        writePathAttribute(element, WINDOWS_CERT_DIR, windowsCertDir, "");
        writeList(element, WINDOWS_ADDITIONAL_BINARIES, windowsAdditionalBinaries);
        // The nested configs write into this same element, so the prefixes set in the constructor
        // have to keep their names from clashing with the attributes above.
        windowsSigner.writeToXml(element);
        windowsKeystore.writeTo(element);
        writeBoolean(element, MAC_ENABLED, macEnabled, false);
        writeEnum(element, MAC_KEY_SOURCE, macKeySource, KeySourceType.PKCS12);
        writePathAttribute(element, MAC_PKCS12_FILE, macPkcs12File, "");
        writeBoolean(element, MAC_NOTARIZE, macNotarize, false);
        writeString(element, MAC_API_ISSUER, macApiIssuer, "");
        writeString(element, MAC_API_KEY, macApiKey, "");
        writePathAttribute(element, MAC_API_PRIVATE_KEY, macApiPrivateKey, "");
        writeList(element, MAC_ADDITIONAL_BINARIES, macAdditionalBinaries);
        writeList(element, MAC_SEARCHED_JARS, macSearchedJars);
        writeList(element, MAC_EXCLUDED_DIRS, macExcludedDirs);
        macSigner.writeToXml(element);
        windowsDigestSigner.writeToXml(element);
        macDigestSigner.writeToXml(element);
        // The element is attached to the parent only after every setting has been written into it.
        addChild(element, parent);
    }

    /**
     * A missing "codeSigning" element leaves every setting unchanged.
     */
    public void readFromElement(Element parent) {
        Element element = parent.getChild(CODE_SIGNING);
        if (element == null) {
            return;
        }
        // Each scalar read is given the current field value and its result replaces the field. The
        // three lists are instead handed to readList as objects and are not reassigned, so a list
        // obtained from a getter or stored by a setter beforehand is the one readList works on.
        windowsEnabled = readBoolean(element, WINDOWS_ENABLED, windowsEnabled);
        // The result of readEnum is cast, so the stored value must map to a KeySourceType.
        windowsKeySource = (KeySourceType) readEnum(element, WINDOWS_KEY_SOURCE, windowsKeySource);
        windowsPkcs12File = readPath(element, WINDOWS_PKCS12_FILE, windowsPkcs12File);
        windowsExecutable = readPath(element, WINDOWS_EXECUTABLE, windowsExecutable);
        windowsCertDir = readPath(element, WINDOWS_CERT_DIR, windowsCertDir);
        readList(element, WINDOWS_ADDITIONAL_BINARIES, windowsAdditionalBinaries);
        // The nested configs read from the same codeSigning element they were written to, and
        // their prefixes pick out their own attributes.
        windowsSigner.readFromXml(element);
        windowsKeystore.readFrom(element);
        macEnabled = readBoolean(element, MAC_ENABLED, macEnabled);
        macKeySource = (KeySourceType) readEnum(element, MAC_KEY_SOURCE, macKeySource);
        macPkcs12File = readPath(element, MAC_PKCS12_FILE, macPkcs12File);
        macNotarize = readBoolean(element, MAC_NOTARIZE, macNotarize);
        macApiIssuer = readString(element, MAC_API_ISSUER, macApiIssuer);
        macApiKey = readString(element, MAC_API_KEY, macApiKey);
        macApiPrivateKey = readPath(element, MAC_API_PRIVATE_KEY, macApiPrivateKey);
        readList(element, MAC_ADDITIONAL_BINARIES, macAdditionalBinaries);
        readList(element, MAC_SEARCHED_JARS, macSearchedJars);
        readList(element, MAC_EXCLUDED_DIRS, macExcludedDirs);
        macSigner.readFromXml(element);
        windowsDigestSigner.readFromXml(element);
        macDigestSigner.readFromXml(element);
    }
}
