/*
 * Keeps the editor's keyboard shortcut schemas and stores the user's own schemas as XML. The
 * constructor registers one read-only schema per available keymap style, built from the editor
 * defaults, converted for macOS where needed and adjusted by the host. It then reads the keymap
 * file named by the host. That file holds only editable schemas, each linked by name to a parent
 * schema, plus the active schema; built-in schemas are stored under their style's config name
 * rather than their schema name. Both save and activate rewrite the whole file.
 */
package com.welneria.codeeditor.actions;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.internal.AppServices;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.util.XmlFiles;
import com.install4j.api.Util;
import com.jidesoft.editor.action.EditorShortcutSchema;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.MouseShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutSchema;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jetbrains.annotations.Nullable;

public class KeymapManager2 extends ShortcutSchemaManager {

    private static final String KEYMAPS = "keymaps";
    private static final String ACTIVE_MAP = "activeMap";
    private static final String KEYMAP = "keymap";
    private static final String ACTION = "action";
    private static final String KEYBOARD_SHORTCUT = "keyboardShortcut";
    private static final String MOUSE_SHORTCUT = "mouseShortcut";
    private static final String KEYSTROKE = "keystroke";
    private static final String FIRST_KEYSTROKE = "firstKeystroke";
    private static final String SECOND_KEYSTROKE = "secondKeystroke";
    private static final String THIRD_KEYSTROKE = "thirdKeystroke";
    private static final String NAME = "name";
    private static final String PARENT = "parent";
    private static final String CONTEXT = "context";
    private static final String ID = "id";

    /**
     * Supplies the keymap file location and applies style-specific changes to each built-in
     * schema.
     */
    private final KeymapManager host;

    /**
     * Built-in schemas must be registered before load, because stored keymaps are dropped unless
     * their parent name resolves to an already registered schema.
     */
    public KeymapManager2(KeymapManager host) {
        this.host = host;
        for (KeymapStyle style : KeymapStyle.values()) {
            if (style.isAvailable()) {
                addBuiltInSchema(style);
            }
        }
        load();
    }

    /**
     * Write failures are reported to the user in an error dialog rather than thrown, so callers
     * such as activate carry on after a failed save.
     */
    public void save() {
        try {
            XmlFiles.write(buildDocument(), getKeymapFile());
        }
        catch (IOException e) {
            AppServices.getInstance().showMessage(BaseFrame.getActiveWindow(), EditorMessages.getString("error.saving.keymap.alert"), EditorMessages.getString("error.saving.keymap.message", new Object[]{e.getMessage()}), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Without a keymap file only the built-in schemas exist; read or parse errors are printed and
     * also leave just the built-ins, and setActiveShortcutSchemaName is not called.
     */
    private void load() {
        File keymapFile = getKeymapFile();
        if (keymapFile.exists()) {
            try {
                applyDocument(XmlFiles.read(keymapFile));
            }
            catch (IOException | JDOMException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips non-editable schemas, which covers the built-ins, and writes one action element per
     * locally defined key. An action whose local shortcuts array is empty becomes an empty
     * element, which applyDocument reads back as an action with no shortcuts.
     */
    private Document buildDocument() {
        Element keymapsElement = new Element(KEYMAPS);
        String activeShortcutSchemaName = getActiveShortcutSchemaName();
        if (activeShortcutSchemaName != null) {
            // The active built-in schema is stored under its style's config name, which
            // applyDocument maps back to the schema name.
            keymapsElement.setAttribute(ACTIVE_MAP, resolveMapName(activeShortcutSchemaName));
        }
        Document document = new Document(keymapsElement);
        for (ShortcutSchema keymap : getShortcutSchemas()) {
            if (!keymap.isEditable()) {
                continue;
            }
            Element keymapElement = new Element(KEYMAP);
            keymapsElement.addContent(keymapElement);
            keymapElement.setAttribute(NAME, keymap.getName());
            if (keymap.getParent() != null) {
                keymapElement.setAttribute(PARENT, keymap.getParent().getName());
            }
            for (String shortcutKey : keymap.getLocalShortcutKeys()) {
                Shortcut[] localShortcuts = keymap.getLocalShortcuts(shortcutKey);
                Element actionElement = new Element(ACTION);
                keymapElement.addContent(actionElement);
                actionElement.setAttribute(ID, shortcutKey);

                for (Shortcut shortcut : localShortcuts) {
                    // Mouse shortcuts get their own element name; every other type is written as a
                    // keyboard shortcut element, but only keyboard and mouse types receive
                    // keystroke attributes.
                    writeShortcut(actionElement, shortcut, shortcut instanceof MouseShortcut ? MOUSE_SHORTCUT : KEYBOARD_SHORTCUT);
                }
            }
        }
        return document;
    }

    /**
     * Translates a built-in schema name to its style's config name; any name that no style claims,
     * such as a user schema name, is returned unchanged.
     */
    private String resolveMapName(String mapName) {
        for (KeymapStyle style : KeymapStyle.values()) {
            if (style.getSchemaName().equals(mapName)) {
                return style.getConfigName();
            }
        }
        return mapName;
    }

    private static void writeShortcut(Element parentElement, Shortcut shortcut, String shortcutType) {
        Element keyboardShortcutElement = new Element(shortcutType);
        parentElement.addContent(keyboardShortcutElement);

        if (shortcut.getName() != null) {
            keyboardShortcutElement.setAttribute(NAME, shortcut.getName());
        }
        if (shortcut.getContext() != null) {
            keyboardShortcutElement.setAttribute(CONTEXT, shortcut.getContext());
        }

        if (shortcut instanceof KeyboardShortcut) {
            KeyboardShortcut keyboardShortcut = (KeyboardShortcut) shortcut;
            KeyStroke[] keyStrokes = keyboardShortcut.getKeyStrokes();

            // Only the first three keystrokes of a chord are stored, matching the three attributes
            // that readShortcut reads back in the same order.
            if (keyStrokes.length > 0) {
                keyboardShortcutElement.setAttribute(FIRST_KEYSTROKE, KeyboardShortcut.getKeyStrokeString(keyStrokes[0]));
            }
            if (keyStrokes.length > 1) {
                keyboardShortcutElement.setAttribute(SECOND_KEYSTROKE, KeyboardShortcut.getKeyStrokeString(keyStrokes[1]));
            }
            if (keyStrokes.length > 2) {
                keyboardShortcutElement.setAttribute(THIRD_KEYSTROKE, KeyboardShortcut.getKeyStrokeString(keyStrokes[2]));
            }
        }
        else if (shortcut instanceof MouseShortcut) {
            // A mouse shortcut is stored as one string in the keystroke attribute and parsed back
            // with MouseShortcut.parse.
            keyboardShortcutElement.setAttribute(KEYSTROKE, MouseShortcut.getMouseShortcutString((MouseShortcut) shortcut));
        }
    }

    /**
     * Parents are looked up among the schemas registered so far. A keymap whose parent is another
     * user keymap therefore loads only if that parent appears earlier in the file. Keymaps with no
     * parent attribute or an unknown parent are skipped together with all their actions.
     */
    private void applyDocument(Document document) {
        Element keymapsElement = document.getRootElement();
        List<Element> keymapsList = keymapsElement.getChildren(KEYMAP);
        for (Element keymapElement : keymapsList) {
            ShortcutSchema keymap = new ShortcutSchema(keymapElement.getAttributeValue(NAME));
            String parentAttribute = keymapElement.getAttributeValue(PARENT);
            if (parentAttribute == null) {
                continue;
            }
            ShortcutSchema parent = getShortcutSchema(parentAttribute);
            if (parent == null) {
                continue;
            }
            keymap.setParent(parent);
            for (Element actionElement : keymapElement.getChildren(ACTION)) {
                String actionKey = actionElement.getAttributeValue(ID);
                List<Element> contentList = actionElement.getChildren();
                // An action element without children comes from an action with no local shortcuts;
                // it is passed to addShortcut with null and then given the empty list below.
                if (contentList.isEmpty()) {
                    keymap.addShortcut(actionKey, null);
                }

                // Elements that readShortcut cannot turn into a shortcut are dropped, so an
                // unknown element name does not stop loading.
                List<Shortcut> shortcutList = new ArrayList<>();
                for (Element shortcutElement : contentList) {
                    Shortcut shortcut = readShortcut(shortcutElement);
                    if (shortcut != null) {
                        shortcutList.add(shortcut);
                    }
                }

                keymap.setShortcuts(actionKey, shortcutList);
            }
            addShortcutSchema(keymap);
        }

        String activeMapName = keymapsElement.getAttributeValue(ACTIVE_MAP);
        // A stored built-in style name is mapped back to the schema name of that style
        KeymapStyle style = KeymapStyle.fromConfigName(activeMapName);
        setActiveShortcutSchemaName(style != null ? style.getSchemaName() : activeMapName);
    }

    /**
     * Returns null for unknown element names and for mouse elements missing the keystroke
     * attribute; keyboard elements always yield a shortcut, even one with no keystrokes.
     */
    @Nullable
    private static Shortcut readShortcut(Element element) {
        Shortcut shortcut;
        switch (element.getName()) {
            case KEYBOARD_SHORTCUT:
                KeyboardShortcut keyboardShortcut = new KeyboardShortcut();
                readKeyStroke(keyboardShortcut, element, FIRST_KEYSTROKE);
                readKeyStroke(keyboardShortcut, element, SECOND_KEYSTROKE);
                readKeyStroke(keyboardShortcut, element, THIRD_KEYSTROKE);
                String keyboardContext = element.getAttributeValue(CONTEXT);
                if (keyboardContext != null) {
                    keyboardShortcut.setContext(keyboardContext);
                }
                shortcut = keyboardShortcut;
                break;
            case MOUSE_SHORTCUT:
                String keystroke = element.getAttributeValue(KEYSTROKE);
                if (keystroke == null) {
                    shortcut = null;
                    break;
                }
                MouseShortcut mouseShortcut = MouseShortcut.parse(keystroke);
                String mouseContext = element.getAttributeValue(CONTEXT);
                if (mouseContext != null) {
                    mouseShortcut.setContext(mouseContext);
                }
                shortcut = mouseShortcut;
                break;
            default:
                shortcut = null;
                break;
        }
        return shortcut;
    }

    /**
     * Missing attributes add nothing, so a two-keystroke chord stores and reloads only the first
     * and second keystrokes.
     */
    private static void readKeyStroke(KeyboardShortcut shortcut, Element element, String name) {
        String attributeValue = element.getAttributeValue(name);
        if (attributeValue != null) {
            KeyStroke keyStroke = KeyboardShortcut.parseKeyStroke(attributeValue);
            shortcut.addKeyStroke(keyStroke);
        }
    }

    private File getKeymapFile() {
        return host.getKeymapFile();
    }

    /**
     * Each built-in schema starts from the editor's default shortcuts; on macOS every keyboard
     * shortcut that has a macOS form is swapped for it. Marking the schema non-editable keeps
     * buildDocument from writing it, and host.applyStyle runs before registration so the style
     * changes are in place once the schema is visible.
     */
    private void addBuiltInSchema(KeymapStyle style) {
        ShortcutSchema schema = new EditorShortcutSchema();
        if (Util.isMacOS()) {
            for (String key : schema.getShortcutKeys()) {
                for (Shortcut shortcut : schema.getShortcuts(key)) {
                    if (shortcut instanceof KeyboardShortcut) {
                        Shortcut converted = ((KeyboardShortcut) shortcut).convertToMacOSX();
                        if (converted != null) {
                            schema.removeShortcut(key, shortcut);
                            schema.addShortcut(key, converted);
                        }
                    }
                }
            }
        }
        schema.setName(style.getSchemaName());
        schema.setEditable(false);
        host.applyStyle(schema, style);
        addShortcutSchema(schema);
    }

    /**
     * Switches to the given built-in style and writes the file at once, so the choice is kept even
     * if nothing else is edited.
     */
    public void activate(KeymapStyle style) {
        setActiveShortcutSchemaName(style.getSchemaName());
        save();
    }
}
