/*
 * Settings panel holding one language combo box. apply copies the stored language code into the
 * box. confirmLanguageChange later writes the selection back through LanguageSettings, after any
 * confirmation dialog and a notice that the change takes effect later. The languages offered are
 * the caller's set plus AUTO_DETECT, with two more added when their system properties are set.
 */
package com.welneria.internal.gui.locale;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.language.Language;
import com.welneria.internal.language.LanguageOption;
import com.welneria.internal.language.LanguageSettings;

import java.util.EnumSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class LocaleSettingsPanel extends JPanel {
	private OptionComboBox<LanguageOption> languageBox;
	private EnumSet<LanguageOption> languages;

	public LocaleSettingsPanel(EnumSet<LanguageOption> languages) {
		// Copies the set, so adding entries never changes the caller's EnumSet.
		this.languages = EnumSet.copyOf(languages);
		this.languages.add(LanguageOption.AUTO_DETECT);

		if (Boolean.getBoolean("ejt.reverseEnglish")) {
			this.languages.add(LanguageOption.REVERSE_ENGLISH);
		}
		if (Boolean.getBoolean("ejt.german")) {
			this.languages.add(LanguageOption.GERMAN);
		}

		createComboBox();
		layoutComponents();
	}

	private void createComboBox() {
		languageBox = new OptionComboBox<>(languages);
	}

	private void layoutComponents() {
		BorderUtils.setTitledBorder(this,
				Messages2.getString("locale.title"));

		setLayout(new MigLayout("insets 0", "[][grow]"));
		add(new JLabel(Messages2.getString("locale.ui.language.label")));
		add(languageBox, "growx");
	}

	public void apply() {
		languageBox.setSelectedValue(getCurrentLanguage());
	}

	public boolean confirmLanguageChange() {
		LanguageOption selectedLanguage = languageBox.getSelectedValue();
		// Compares enum identity; an unchanged selection returns true with no dialog and no write.
		if (selectedLanguage != getCurrentLanguage()) {
			if (selectedLanguage.requiresConfirmation()) {
				// Confirmation is asked only while the current UI language is English; in any
				// other UI language, a choice that needs confirmation goes straight to the notice.
				if (Language.getCurrent() == Language.ENGLISH) {
					if (!AppServices.getInstance().askChoice(this,
							Messages2.getString("confirm.language.change.alert"),
							Messages2.getString("confirm.language.change.message"),
							DialogOption.PROCEED, DialogOption.CANCEL, 3).isConfirmed()) {
						// Cancelling leaves the stored code unchanged and returns false.
						return false;
					}
				}
			}
			AppServices.getInstance().showMessage(this,
					Messages2.getString("delayed.configuration.change.alert"),
					Messages2.getString("delayed.language.change.message", AppServices.getInstance().getApplicationName()),
					1);

			LanguageSettings.setLanguageCode(languageBox.getSelectedValue().getCode());
		}
		return true;
	}

	private @NotNull LanguageOption getCurrentLanguage() {
		return LanguageOption.fromCode(LanguageSettings.getLanguageCode());
	}
}
