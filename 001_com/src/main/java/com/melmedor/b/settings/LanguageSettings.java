/*
 * Keeps the principal language, a list of additional languages and two boolean flags, and
 * serializes them together under a "languages" element. The principal language always exists. It
 * starts as "en" with no custom file and is written only when it differs from that default. The
 * flags and the additional languages are written only when ExeApp.getBuildDate().isEmbedded() is
 * true, but read accepts them whenever they are present.
 */
package com.melmedor.b.settings;

import com.melmedor.ExeApp;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class LanguageSettings extends RootedConfig {

    private static final String LANGUAGES_ELEMENT = "languages";

    private static final String PRINCIPAL_LANGUAGE_ELEMENT = "principalLanguage";
    private static final String ADDITIONAL_LANGUAGES_ELEMENT = "additionalLanguages";
    private static final String LANGUAGE_ELEMENT = "language";

    private static final String SKIP_LANGUAGE_SELECTION_ELEMENT = "skipLanguageSelection";
    private static final String LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_ELEMENT = "languageSelectionInPrincipalLanguage";

    /**
     * Both defaults are passed to writeBoolean alongside the current values.
     */
    private static final boolean SKIP_LANGUAGE_SELECTION_DEFAULT = false;
    private static final boolean LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_DEFAULT = false;

    private boolean skipLanguageSelection = SKIP_LANGUAGE_SELECTION_DEFAULT;
    private boolean languageSelectionInPrincipalLanguage = LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_DEFAULT;

    private Language principalLanguage;
    /**
     * Live list handed out by getAdditionalLanguages; read clears and refills this same instance.
     */
    private List<Language> additionalLanguages;

    public LanguageSettings(TransformableConfig config) {
        super(config);

        principalLanguage = createDefaultLanguage();
        additionalLanguages = new ArrayList<>();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        // Only the principal language is wired to the listener, so changes to additional languages
        // reach no listener registered here.
        principalLanguage.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);

        principalLanguage.removePropertyChangeListener(listener);
    }

    public Language getPrincipalLanguage() {
        return principalLanguage;
    }

    public List<Language> getAdditionalLanguages() {
        // Returns the internal list, so changes made by callers alter these settings directly.
        return additionalLanguages;
    }

    /**
     * The principal language followed by the additional languages, in a new list.
     */
    public List<Language> getLanguages() {
        List<Language> languages = new ArrayList<>();
        languages.add(principalLanguage);
        languages.addAll(additionalLanguages);
        return languages;
    }

    public boolean isSkipLanguageSelection() {
        return skipLanguageSelection;
    }

    public void setSkipLanguageSelection(boolean skip) {
        // The change is fired before the field is updated, as in the other setters.
        fire(SKIP_LANGUAGE_SELECTION_ELEMENT, skipLanguageSelection, skip);

        this.skipLanguageSelection = skip;
    }

    public boolean isLanguageSelectionInPrincipalLanguage() {
        return languageSelectionInPrincipalLanguage;
    }

    public void setLanguageSelectionInPrincipalLanguage(boolean languageSelection) {
        fire(LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_ELEMENT, languageSelectionInPrincipalLanguage, languageSelection);

        this.languageSelectionInPrincipalLanguage = languageSelection;
    }

    @Override
    public void write(Element element) {
        Element languagesElem = new Element(LANGUAGES_ELEMENT);

        // Language.equals compares the id and the custom file, so "en" with an empty custom file
        // counts as the default and is omitted.
        if (!principalLanguage.equals(createDefaultLanguage())) {
            Element elem = new Element(PRINCIPAL_LANGUAGE_ELEMENT);
            principalLanguage.write(elem);

            languagesElem.addContent(elem);
        }

        // When this is false, the flags and every additional language are left out of the output.
        if (ExeApp.getBuildDate().isEmbedded()) {
            writeBoolean(languagesElem, SKIP_LANGUAGE_SELECTION_ELEMENT, skipLanguageSelection, SKIP_LANGUAGE_SELECTION_DEFAULT);
            writeBoolean(languagesElem, LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_ELEMENT, languageSelectionInPrincipalLanguage, LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_DEFAULT);

            Element additionalLanguagesElement = new Element(ADDITIONAL_LANGUAGES_ELEMENT);
            // Each language writes into its own "language" element, in list order.
            for (Language language : additionalLanguages) {
                Element elem = new Element(LANGUAGE_ELEMENT);
                language.write(elem);

                additionalLanguagesElement.addContent(elem);
            }

            addChild(additionalLanguagesElement, languagesElem);
        }

        addChild(languagesElem, element);
    }

    @Override
    public void read(Element element) {
        Element languagesElement = element.getChild(LANGUAGES_ELEMENT);
        if (languagesElement == null) {
            // Without the element nothing is reset; the flags, the principal language and the
            // additional list keep their current values.
            return;
        }

        // Current values serve as fallbacks when an entry is absent.
        skipLanguageSelection = readBoolean(languagesElement, SKIP_LANGUAGE_SELECTION_ELEMENT, skipLanguageSelection);
        languageSelectionInPrincipalLanguage = readBoolean(languagesElement, LANGUAGE_SELECTION_IN_PRINCIPAL_LANGUAGE_ELEMENT, languageSelectionInPrincipalLanguage);

        Element principalLangElem = languagesElement.getChild(PRINCIPAL_LANGUAGE_ELEMENT);
        if (principalLangElem != null) {
            // The principal language is read in place and keeps its listeners; if the element is
            // absent, the current principal stays as it is and is not reset to "en".
            principalLanguage.read(principalLangElem);
        }

        // Cleared before reading, so a missing additionalLanguages element leaves the list empty.
        additionalLanguages.clear();

        Element additionalLanguagesElem = languagesElement.getChild(ADDITIONAL_LANGUAGES_ELEMENT);
        if (additionalLanguagesElem != null) {
            List<Element> languageElems = additionalLanguagesElem.getChildren(LANGUAGE_ELEMENT);
            for (Element languageElem : languageElems) {
                // Each new language shares this config's root.
                Language language = new Language(getRoot());
                language.read(languageElem);

                additionalLanguages.add(language);
            }
        }
    }

    private Language createDefaultLanguage() {
        // Returns a new instance on each call; it serves as the initial principal language and as
        // the default compared against in write.
        return new Language(getRoot(), "en");
    }
}
