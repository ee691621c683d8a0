/*
 * Wizard step that edits the ordered list of places where a JRE is searched. createComponents
 * builds the SearchSequencePanel, loadSettings fills it from the entries of the config's JRE
 * search sequence, and saveSettings writes the panel's elements back. The panel therefore has to
 * exist before loadSettings runs. buildContent puts an explanatory label above the panel, and the
 * panel takes the remaining height.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.d.c.searchsequence.SearchSequencePanel;
import com.melmedor.ui.config.DirectoryChooserFactory;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.util.ArrayList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The places where the launcher looks for a JRE, in order.
 */
public class SearchSequencePage extends StepPanel implements DirectoryChooserFactory {
    private static final String PAGE_ID = SearchSequencePage.class.getName();

    private SearchSequencePanel sequencePanel;

    public SearchSequencePage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure search sequence";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The page is both the first and the last argument, the last as the
        // DirectoryChooserFactory it implements. The wizard fills both middle parameters.
        sequencePanel = new SearchSequencePanel(this, getWizard(), getWizard(), this);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        sequencePanel.setElements(getConfig().getJreSettings().getSearchSequence().getEntries());
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // The elements are copied into a new ArrayList, so the stored sequence is a separate list
        // from the one the panel returned.
        getConfig().getJreSettings().setSearchSequence(new ArrayList<>(sequencePanel.getElements()));
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        panel.add(new MultiLineLabel("The launcher searches for a JRE in the order of this list and uses the first one " +
                "that meets the version requirements."), "growx, wrap para");
        panel.add(sequencePanel, "grow");
        return panel;
    }
}
