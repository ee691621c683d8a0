/*
 * Root config of a project file. It reads the XML file, brings older files up to the current
 * format, and can write its state to a file or take it over from another config. For writable
 * files older than getSequenceNumber, readFrom applies one XSL transform, one regex replacements
 * file and the upgradeDocument hook per format step, then takes settings and state from the
 * resulting root. Judging by copyFrom and load, readState fills an element from the config and
 * writeState applies an element to it. A separate counter hands out ids that stay above every id
 * read.
 */
package com.melmedor.config;

import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.expressions.ExpressionResolver;
import com.melmedor.license.ConfigSettings;

import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.transform.JDOMResult;
import org.jdom2.transform.JDOMSource;

public abstract class TransformableConfig extends RootedConfig implements ConfigTracker, ConfigContext {
    private static final String VERSION_KEY = "version";
    private static final String SEQUENCE_NUMBER_KEY = "transformSequenceNumber";
    private static final String TRANSFORMS_DIR_NAME = "transforms";
    private static final String TRANSFORM_FILE_PREFIX = "transform_";
    private static final String XSL_SUFFIX = ".xsl";
    private static final String REPLACEMENTS_SUFFIX = ".replacements";

    private File configFile;
    private boolean readOnly;
    private String version;
    /**
     * sequenceNumber is the format step of the last file read; getSequenceNumber is the step this
     * code writes and upgrades to.
     */
    private int sequenceNumber;
    private ConfigSettings settings;

    private boolean transformed;
    private transient boolean fullSerialization;
    private transient boolean loaded;
    /**
     * sequence is the next candidate id; maxSequence is the highest id read or handed out.
     */
    private int sequence = 1;
    private int maxSequence = 0;

    protected TransformableConfig() {
        // No root is passed, so getRoot returns null unless setRoot is called. Settings come from
        // the overridable createSettings, which runs before subclass fields exist.
        super(null);
        settings = createSettings();
    }

    @Override
    public synchronized void releaseSequence() {
        // Moves the candidate back one, but maxSequence keeps the released id, so the next
        // nextSequence still skips it. After 8 is handed out and released, the next id is 9.
        sequence--;
    }

    @Override
    public synchronized int nextSequence() {
        // never an id already read (updateMaxSequence) or handed out, also while a file is read
        sequence = Math.max(sequence, maxSequence + 1);
        // For example, sequence 3 and maxSequence 7 give 8, leaving sequence 9 and maxSequence 8;
        // the next call gives 9.
        maxSequence = sequence;
        return sequence++;
    }

    @Override
    public synchronized void updateMaxSequence(String sequenceStr) {
        try {
            maxSequence = Math.max(Integer.parseInt(sequenceStr), maxSequence);
        } catch (NumberFormatException ignored) {
        }
    }

    /** True while the config is copied: every bean is then written from its live instance. */
    public boolean isFullSerialization() {
        return fullSerialization;
    }

    /** Called before copied entries take over existing IDs: new IDs continue after the highest. */
    public void prepareIdAssignment() {
        resetSequence();
    }

    public void resetSequence() {
        sequence = maxSequence + 1;
    }

    protected ConfigSettings createSettings() {
        return new ConfigSettings();
    }

    public File getConfigFile() {
        return configFile;
    }

    public String getConfigPath() {
        if (getConfigFile() != null) {
            return getConfigFile().getPath();
        } else {
            return null;
        }
    }

    /** True for a config that was not read from a file (a new project). */
    /** The options a blank exe-maker project made for this config starts from: the defaults. */
    public ProjectOptions getTemplate() {
        return new ProjectOptions();
    }

    public boolean isNewConfig() {
        // Only readFrom sets loaded, so a config filled by copyFrom or load still counts as new.
        return !loaded;
    }

    public boolean isTransformed() {
        return transformed;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public ConfigSettings getSettings() {
        return settings;
    }

    public void addPropertyChangeListener(PropertyChangeListener changeListener) {
        addChangeListener(changeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener changeListener) {
        removeChangeListener(changeListener);
    }

    public File resolvePath(File inputFile) {
        String baseDirectoryPath = getBaseDirectory();
        if (!new File(baseDirectoryPath).isAbsolute()) {
            // A relative base directory is anchored at the config file's folder. For a read-only
            // config, or one with no file, the input is returned as it is.
            if (isReadOnly() || getConfigFile() == null) {
                return inputFile;
            }
            baseDirectoryPath = new File(getConfigFile().getParent(), baseDirectoryPath).toString();
        }
        // A base directory that is blank at this point leaves the input unchanged.
        if (baseDirectoryPath.trim().isEmpty()) {
            return inputFile;
        }
        return ExcludeMatcher.resolve(inputFile, new File(baseDirectoryPath));
    }

    public void copyFrom(TransformableConfig fromConfig) {
        // Takes over the other config's file, but not its version, read-only flag or loaded state.
        // The finally block clears fullSerialization even when serialization fails.
        this.configFile = fromConfig.configFile;
        Element rootElement = new Element("temp");
        fromConfig.fullSerialization = true;
        try {
            fromConfig.readState(rootElement);
        } finally {
            fromConfig.fullSerialization = false;
        }
        applyLoaded(rootElement);
    }

    public String getVersion() {
        return version;
    }

    public void load(File configFile) throws IOException, JDOMException {
        // Overwrites the given file with a header carrying the default version and current
        // sequence number, followed by the settings and the state. Afterwards the config counts as
        // current-format, writable and untransformed.
        setConfigFile(configFile);
        Element rootElement = createHeader();
        writeSettings(rootElement);
        readState(rootElement);
        writeDocument(new Document(rootElement));

        version = getDefaultVersion();
        readOnly = false;
        transformed = false;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
        readOnly = false;
    }

    protected void writeSettings(Element element) {
        settings.write(element);
    }

    private Element createHeader() {
        Element rootElement = new Element(getRootName());
        setAttribute(rootElement, VERSION_KEY, getDefaultVersion());
        setIntAttribute(rootElement, SEQUENCE_NUMBER_KEY, getSequenceNumber());
        return rootElement;
    }

    protected void readFrom(File configFile, boolean readOnly) throws IOException, JDOMException {
        // The file and read-only flag are stored before the existence checks, so they stay set
        // even when reading then fails.
        this.configFile = configFile;
        this.readOnly = readOnly;
        if (!configFile.exists()) {
            throw new IOException("File does not exist: " + configFile);
        }
        if (!configFile.canRead()) {
            throw new IOException("File cannot be read " + configFile);
        }
        Document document = readDocument();
        Element rootElement = document.getRootElement();

        version = rootElement.getAttributeValue(VERSION_KEY);
        if (version == null) {
            version = getDefaultVersion();
        }

        // A file without the attribute counts as step 0, so every transform from step 1 on is
        // tried.
        sequenceNumber = getIntAttribute(rootElement, SEQUENCE_NUMBER_KEY, 0);
        // Read-only files are taken as they are, with no version check and no transforms.
        if (!readOnly) {
            int latestVersion = getSequenceNumber();
            if (sequenceNumber > latestVersion) {
                throw new IOException("The config file is incompatible with this version.");
            }

            // apply every transform step between the file's sequence number and the current one
            if (sequenceNumber < latestVersion) {
                transformed = true;
                // A file at step 5 with latest 7 runs transform_6.xsl, transform_6.replacements
                // and upgradeDocument(document, 6), then the same for step 7. A step with no file
                // is skipped, and a transformer error becomes an IOException that carries only its
                // message.
                for (int i = sequenceNumber + 1; i <= latestVersion; i++) {
                    try {
                        document = applyTransform(document, transformFileFor(i, XSL_SUFFIX));
                        applyReplacements(document, transformFileFor(i, REPLACEMENTS_SUFFIX));
                        upgradeDocument(document, i);
                    } catch (TransformerException e) {
                        throw new IOException(e.getMessage());
                    }
                }
            }
        }

        Element newRoot = document.getRootElement();
        // loaded is set before the state is applied, so isNewConfig is already false while the
        // subclass takes in the state.
        loaded = true;
        settings.read(newRoot);
        applyLoaded(newRoot);
    }

    private void applyLoaded(Element rootElement) {
        writeState(rootElement);
        resetSequence();
    }

    /**
     * Hook called after each step's transform and replacements, with the step just reached; it
     * does nothing here.
     */
    protected void upgradeDocument(Document rootDocument, int targetVersion) {
    }

    private File transformFileFor(int version, String suffix) {
        // Step 0 has no transform. Otherwise the file is transforms/transform_<step><suffix> under
        // getTransformDir, or null when that file is absent.
        if (version == 0) {
            return null;
        }
        File inputDir = new File(getTransformDir(), TRANSFORMS_DIR_NAME);
        File transformFile = new File(inputDir, TRANSFORM_FILE_PREFIX + version + suffix);
        if (transformFile.exists()) {
            return transformFile;
        }
        return null;
    }

    protected void writeDocument(Document document) throws IOException, JDOMException {
        Format format = Format.getPrettyFormat();
        // Whitespace-only text nodes are dropped, while text with content keeps its leading and
        // trailing spaces, which the pretty format's default trimming would remove.
        format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);

        try (FileOutputStream fos = new FileOutputStream(configFile)) {
            new XMLOutputter(format).output(document, fos);
        }
    }

    protected Document readDocument() throws IOException, JDOMException {
        try (FileInputStream is = new FileInputStream(configFile)) {
            BufferedInputStream bis = new BufferedInputStream(is);
            SAXBuilder sax = new SAXBuilder();
            // external entities are not resolved
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return sax.build(bis);
        }
    }

    public Document applyTransform(final Document input, File transformFile) throws TransformerException, IOException, JDOMException {
        if (transformFile == null) {
            return input;
        }
        final TransformerFactory factory = TransformerFactory.newInstance();
        factory.setFeature("jdk.xml.enableExtensionFunctions", true);
        StreamSource source = new StreamSource(transformFile);
        Transformer transformer = factory.newTransformer(source);
        final JDOMResult result = new JDOMResult();
        // The stylesheet produces a new JDOM document, which replaces the input for the following
        // steps.
        transformer.transform(new JDOMSource(input), result);
        return result.getDocument();
    }

    private void applyReplacements(Document document, File replacementsFile) throws FileNotFoundException {
        if (replacementsFile == null) {
            return;
        }
        LinkedHashMap<Matcher, String> replacements = parseReplacements(replacementsFile);
        replaceInElement(document.getRootElement(), replacements);
    }

    // each line has the form regex=replacement, an escaped \= does not separate
    private LinkedHashMap<Matcher, String> parseReplacements(File replacementsFile) throws FileNotFoundException {
        LinkedHashMap<Matcher, String> replacements = new LinkedHashMap<>();
        try (Scanner scanner = new Scanner(replacementsFile)) {
            // The lazy first group stops at the first = not preceded by a backslash. So a\=b=c
            // gives the regex a\=b, in which \= still matches =, and the replacement c. Lines
            // without such an = are skipped.
            Pattern linePattern = Pattern.compile("(.*?)(?<!\\\\)=(.*)");
            while (scanner.hasNextLine()) {
                if (scanner.findInLine(linePattern) != null) {
                    MatchResult result = scanner.match();
                    String regex = result.group(1);
                    String replacement = result.group(2);
                    // Each line keeps its own Matcher, reused for every text through reset.
                    // Matcher keys compare by identity, so a repeated regex is kept twice, and
                    // insertion order fixes the order in which replacements apply. Replacements
                    // follow Matcher.replaceAll syntax, so $1 refers to a group.
                    replacements.put(Pattern.compile(regex).matcher(""), replacement);
                }
                if (scanner.hasNextLine()) {
                    // findInLine does not leave the current line, so the rest of it is skipped
                    // here before the next pass.
                    scanner.nextLine();
                }
            }
        }
        return replacements;
    }

    private void replaceInElement(Element element, LinkedHashMap<Matcher, String> replacements) {
        // Attributes are rewritten on every element, but text only on elements without child
        // elements; text beside children is left as it is.
        for (Attribute attribute : element.getAttributes()) {
            attribute.setValue(replaceInText(attribute.getValue(), replacements));
        }
        List children = element.getChildren();
        if (!children.isEmpty()) {
            for (Element child : (List<Element>) children) {
                replaceInElement(child, replacements);
            }
        } else {
            element.setText(replaceInText(element.getText(), replacements));
        }
    }

    private String replaceInText(String text, LinkedHashMap<Matcher, String> replacements) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String result = text;
        for (Map.Entry<Matcher, String> entry : replacements.entrySet()) {
            // Replacements chain, each working on the previous result, so a to b followed by b to
            // c turns a into c.
            result = entry.getKey().reset(result).replaceAll(entry.getValue());
        }
        return result;
    }

    public Translator getI18n() {
        // The default translator returns each text unchanged, and translateScript goes through the
        // same translate.
        return text -> text;
    }

    /**
     * Evaluates texts with the variable and message references of this config.
     */
    public ExpressionResolver getExpressionResolver() {
        return new ExpressionResolver(this);
    }

    public ExeProjectContext getProject() {
        return getPathResolver();
    }

    public abstract ExeProjectContext getPathResolver();

    protected abstract String getDefaultVersion();
    protected abstract int getSequenceNumber();
    protected abstract File getTransformDir();

    protected abstract String getBaseDirectory();

    protected abstract String getRootName();

    /**
     * Fills the given element from this config; copyFrom and load use it to serialize.
     */
    protected abstract void readState(Element rootElement);

    /**
     * Applies a root element's content to this config; readFrom and copyFrom call it with the
     * loaded element.
     */
    protected abstract void writeState(Element rootElement);

    public interface Translator {
        String translate(String text);

        default String translateScript(String script) {
            return translate(script);
        }
    }
}
