/*
 * Renders each merged project in a list as a two-row cell: an icon spanning both rows, a styled
 * line with the configured name and the bracketed project file, and a summary line listing what
 * gets merged. A plain DefaultListCellRenderer is run for every cell only to obtain the
 * selection-dependent background, foreground and border, which are then copied onto this panel and
 * its labels.
 */
package com.install4j.mergedprojects.ui;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.quicksearch.DelegatingQuickSearchRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.install4j.Dialogs;
import com.install4j.config.advanced.MergedProject;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Component;
import java.util.StringJoiner;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import net.miginfocom.swing.MigLayout;

public class MergedProjectCellRenderer extends DelegatingQuickSearchRenderer {

    private static final Icon icon = Dialogs.loadIcon("merged_project.svg");
    private static final Color hintColor = ButtonSizes.HINT_FOREGROUND;

    private DefaultListCellRenderer defaultRenderer;
    private JLabel iconLabel;
    private StyledLabel summaryLabel;

    /**
     * Joins the selected merge flags after the "Merge " prefix, in the fixed order files,
     * launchers, custom installer applications, styles. For example, with files and styles set the
     * result is "Merge files, styles". With no flag set, the joiner's empty value replaces the
     * whole text, including the prefix.
     */
    public static String getMergeDescription(MergedProject mergedProject) {
        StringJoiner mergeDescription = new StringJoiner(", ", "Merge ", "");
        mergeDescription.setEmptyValue("No automatic merging, only selected screens and actions");
        if (mergedProject.getMergeFiles()) {
            mergeDescription.add("files");
        }
        if (mergedProject.getMergeLaunchers()) {
            mergeDescription.add("launchers");
        }
        if (mergedProject.getMergeInstallerApplications()) {
            mergeDescription.add("custom installer applications");
        }
        if (mergedProject.getMergeStyles()) {
            mergeDescription.add("styles");
        }
        return mergeDescription.toString();
    }

    public MergedProjectCellRenderer() {
        defaultRenderer = new DefaultListCellRenderer();
        iconLabel = new JLabel();
        final QuickSearchListCellRenderer mainLabel = BorderUtils.applyBorder(getQuickSearchRenderer());
        mainLabel.setBackground(BorderUtils.getListBackground());
        summaryLabel = new StyledLabel();
        summaryLabel.setBackground(BorderUtils.getListBackground());
        summaryLabel.setBorder(mainLabel.getBorder());
        // The icon label spans both rows of the first column. With "wrap", the main label and the
        // summary label stack in the growing second column.
        setLayout(new MigLayout("fillx, insets 4, wrap", "[]8[grow, fill]", "[]6[]"));
        add(iconLabel, "spany 2");
        add(mainLabel);
        add(summaryLabel);
    }

    @Override
    public Component getListCellRendererComponent(JList jList, Object o, int i, boolean selected, boolean focused) {
        // The panel paints its own background only for selected rows.
        setOpaque(selected);
        // The result is not returned. The call only configures defaultRenderer so its colors and
        // border can be copied below.
        defaultRenderer.getListCellRendererComponent(jList, o, i, selected, focused);
        MergedProject mergedProject = (MergedProject)o;
        boolean enabled = mergedProject.isEnabled();
        QuickSearchListCellRenderer mainLabel = getQuickSearchRenderer();
        mainLabel.setEnabled(enabled);
        summaryLabel.setEnabled(enabled);
        iconLabel.setEnabled(enabled);
        StyledLabelBuilder stylerBuilder = new StyledLabelBuilder();
        stylerBuilder.add(mergedProject.getConfiguredName(false));
        // On a selected row the bracketed file path gets no hint color.
        Color hintColor = selected ? null : MergedProjectCellRenderer.hintColor;
        stylerBuilder.add(" [ ", hintColor);
        stylerBuilder.add(mergedProject.getProjectFile(), hintColor);
        stylerBuilder.add("]", hintColor);
        // The same label is reused for every row, so the previous row's style ranges are cleared
        // before the builder applies the new ones.
        mainLabel.clearStyleRanges();
        stylerBuilder.configure(mainLabel);

        prepareForPaint(jList, i);
        summaryLabel.setText(getMergeDescription(mergedProject));
        iconLabel.setIcon(icon);

        setBackground(defaultRenderer.getBackground());
        Color fg = defaultRenderer.getForeground();
        iconLabel.setForeground(fg);
        mainLabel.setForeground(fg);
        summaryLabel.setForeground(fg);
        setBorder(defaultRenderer.getBorder());
        return this;
    }
}
