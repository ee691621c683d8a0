/*
 * Chooser dialog that lists IntelliJ theme .json resources from the custom code and keeps those
 * whose dark flag matches the requested variant. searchClasses supplies a filter that admits
 * non-class entries and delegates to matchesFilter, which parses each candidate and caches a
 * styled label. The list renderer then displays that cached label. runSearch returns the heading
 * text for the chosen variant, and addHint appends a note on obtaining themes.
 */
package com.install4j.ui.views.dialog.laf;

import com.welneria.internal.classtree.ClassFilter;
import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.ListRenderers;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.io.ExcludeMatcher;
import com.install4j.ui.MainFrame;
import com.install4j.customcode.CustomCodeListDialog;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.WeakHashMap;

import javax.swing.JList;
import javax.swing.JPanel;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeChooserDialog extends CustomCodeListDialog {
    private boolean darkTheme;

    /**
     * Labels are held with weak keys, so an entry vanishes once its item is no longer referenced
     * elsewhere. The map is filled during filtering and read by the renderer.
     */
    private WeakHashMap<ClassItem, String> labelsByTheme = new WeakHashMap<>();

    public ThemeChooserDialog(MainFrame installerContext, boolean darkTheme, Window owner) {
        super(owner, installerContext);
        this.darkTheme = darkTheme;
    }

    public ClassItem showIfPending() {
        return showEntries("Select IntelliJ Theme");
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        ListRenderers.install(getList(), new ThemeCellRenderer());
    }

    @Override
    protected String runSearch() {
        return darkTheme ? "Dark themes found in the custom code:" : "Light themes found in the custom code:";
    }

    @Override
    protected ClassFilter searchClasses() {
        return new ClassFilter() {
            @Override
            public boolean isIncluded(ClassItem item) throws IOException {
                return matchesFilter(item);
            }

            @Override
            public boolean isClassesOnly() {
                // False so that entries other than classes, such as .json resources, reach the
                // filter.
                return false;
            }
        };
    }

    // Accepts theme .json files whose "dark" flag matches and remembers a styled label with the theme name
    private boolean matchesFilter(ClassItem item) {
        // A cheap suffix check that runs before any stream is opened or parsed.
        if (!item.getName().endsWith(".json")) {
            return false;
        }
        try {
            try (InputStream in = item.openStream()) {
                String text = ExcludeMatcher.readText(new InputStreamReader(in, StandardCharsets.UTF_8));
                JSONObject jsonObject = new JSONObject(text);
                // getString and getBoolean throw JSONException for a missing or mistyped key, and
                // the catch turns that into exclusion.
                String themeName = jsonObject.getString("name");
                // The label is stored before the dark check, so themes of the other variant are
                // cached too; the theme name follows the resource name in a grey style.
                labelsByTheme.put(item, item.getName() + " " + "{[" + themeName + "]:f:(128,128,128)}");
                return jsonObject.getBoolean("dark") == darkTheme;
            }
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    @Override
    protected void addHint(JPanel rightPanel) {
        super.addHint(rightPanel);
        rightPanel.add(new HintComponent("You can <a href=\"" + LookAndFeelSettingsPanel.themeSearchUrl + "\">download an IntelliJ theme</a> and add the JAR file on the \"Custom Code\" step. " +
                "The contained themes will then show up in this dialog.").build(), "growx");
    }

    private class ThemeCellRenderer extends QuickSearchListCellRenderer {
        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean sel, boolean hasFocus) {
            if (value instanceof ClassItem) {
                // Items the filter never saw fall back to toString. Style ranges are cleared first
                // because the same renderer instance draws every row.
                String style = labelsByTheme.getOrDefault(value, value.toString());
                clearStyleRanges();
                StyledLabelBuilder.setStyledText(this, style);
            } else {
                super.customizeStyledLabel(list, value, index, sel, hasFocus);
            }
        }
    }
}
