/*
 * Entry panel for adding a single class or resource file to custom code. Validation first requires
 * a non-empty field. For paths ending in .class, it then reads the class with jclasslib and asks
 * the user before accepting a class in the default package or one that cannot be parsed. The
 * ConfigProvider given to the constructor supplies the base config used to resolve the typed path
 * to a file.
 */
package com.install4j.customcode;

import com.welneria.internal.gui.DialogOption;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.PathUtils;
import com.melmedor.ui.variables.editor.FileChooserEntryPanel;
import com.install4j.Dialogs;
import com.install4j.config.beans.CustomCodeConfig;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;
import org.jetbrains.annotations.NotNull;

public class ClassFileEntryType extends FileChooserEntryPanel {

    private static final String[] EXTENSIONS = new String[]{"class"};

    /**
     * Source of the base config whose path resolver and root turn the field text into a file on
     * disk.
     */
    private ConfigProvider configSource;

    public ClassFileEntryType(ConfigProvider configSource) {
        super("File:", "Add a single class file or resource file to a special custom code jar file for the installer. Inner classes will be selected automatically.");
        this.configSource = configSource;
    }

    @Override
    protected String getChooserTitle() {
        return "Choose a .class file";
    }

    @Override
    protected String[] getExtensions() {
        return EXTENSIONS;
    }

    @Override
    protected String getExtensionDescription() {
        return "Java class files";
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        return new CustomCodeConfig.FileEntry(config);
    }

    @Override
    public boolean validateEntry() {
        // The && short-circuits, so the class file checks and their dialogs run only when the
        // field is non-empty.
        return checkFieldNotEmpty(getTextField(), "a class or resource file") && validateClassFile(getTextField().getText());
    }

    private boolean validateClassFile(String value) {
        TransformableConfig baseConfig = configSource.getBaseConfig();
        // The resolved path, not the raw field text, decides whether the class checks run and
        // which file is read.
        String fixed = baseConfig.getPathResolver().resolve(value);
        // The suffix test is case-sensitive, so resource files and a name such as Foo.CLASS are
        // accepted without being read.
        if (!fixed.endsWith(".class")) {
            return true;
        }
        // Only malformed bytecode prompts the user; any other failure, such as a missing or
        // unreadable file, falls to the last catch and accepts the entry.
        try {
            ClassFile reader = ClassFileReader.readFromFile(PathUtils.resolveFile(fixed, baseConfig).getCanonicalFile());
            // jclasslib gives the internal class name with slashes, so a name like com/example/Foo
            // has a package, while a bare Foo is in the default package.
            if (reader.getThisClassName().contains("/")) {
                return true;
            }
            // A yes answer keeps the class; any other answer returns false and blocks the entry.
            if (Dialogs.showEnumDialog(this, "Class is not usable",
                    "The selected class is in the default package and will not be usable from scripts.\n\nDo you want to add it anyway?",
                    DialogOption.CANCEL,
                    DialogOption.CANCEL,
                    3).isYes()) {
                return true;
            }
            return false;
        } catch (InvalidByteCodeException e) {
            if (Dialogs.showEnumDialog(this, "Error loading class",
                    "There was an error loading the selected class. This means that it will not be usable from scripts.\n\nDo you want to add it anyway?",
                    DialogOption.CANCEL,
                    DialogOption.CANCEL,
                    3).isYes()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // ignore
            return true;
        }
    }
}
