/*
 * Turns a LocalizedExternalFile into display text with one line per language entry, or a
 * placeholder when there are none; parsing text back is not supported. Each line starts with the
 * language's display name from the bundle cache, or the raw language id when no info is found,
 * followed by the file.
 */
package com.install4j.ui.localized;

import com.melmedor.config.BundleCache;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.LocalizedExternalFile;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import java.util.Map;

public class LocalizedExternalFileConverter implements ObjectConverter {

    @Override
    public String toString(Object o, ConverterContext converterContext) {
        // Casting null gives null, so a null value still reaches the check below and renders as an
        // empty string.
        LocalizedExternalFile lef = (LocalizedExternalFile)o;
        if (lef == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Map<String, ExternalFile> languageIdToExternalFile = lef.getLanguageIdToExternalFile();
        if (languageIdToExternalFile.isEmpty()) {
            sb.append("[No files defined]");
        } else {
            for (Map.Entry<String, ExternalFile> entry : languageIdToExternalFile.entrySet()) {
                String languageId = entry.getKey();
                BundleCache.LanguageInfo languageInfo = BundleCache.getInstance().getLanguageInfo(languageId);
                if (languageInfo == null) {
                    sb.append(languageId);
                } else {
                    sb.append(languageInfo.getDisplayName());
                }
                // For example, an entry with id de whose display name is German yields "German =>
                // " plus the file's toString and a newline; the last line also ends with a
                // newline.
                sb.append(" => ").append(entry.getValue()).append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public Object fromString(String s, ConverterContext converterContext) {
        return null;
    }

    @Override
    public boolean supportFromString(String s, ConverterContext converterContext) {
        return false;
    }
}
