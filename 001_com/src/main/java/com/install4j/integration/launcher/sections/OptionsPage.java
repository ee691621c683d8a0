/*
 * Wizard page that gathers invocation options as check boxes plus a free-text argument line, and
 * exposes them through public getters. Two boxes control other widgets. Ticking "pass arguments"
 * enables the argument field and its hint, and ticking "new process" enables the blocking option.
 * updateEnabledState runs once after the controls are created and again on each click of either
 * box. The argument text is split into a list only while its box is ticked.
 */
package com.install4j.integration.launcher.sections;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.StringUtils;
import com.install4j.integration.launcher.JavaCallPage;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class OptionsPage extends InvocationPage {
    private static final String pageName = OptionsPage.class.getName();

    /**
     * Both notify boxes start ticked; the other three start unticked.
     */
    private JCheckBox notifyOnExit, notifyOnShutdown, launchInNewProcess, blockUntilComplete, passArgsCheck;

    private JTextField argsField;

    private HintComponent argsHint;

    public OptionsPage(JavaCallPage wizard) {
        super(wizard, pageName);
        initPage();
    }

    public boolean isLaunchInNewProcess() {
        return launchInNewProcess.isSelected();
    }

    public boolean isBlockUntilComplete() {
        return blockUntilComplete.isSelected();
    }

    public boolean isNotifyOnExit() {
        return notifyOnExit.isSelected();
    }

    public boolean isNotifyOnShutdown() {
        return notifyOnShutdown.isSelected();
    }

    /**
     * Returns null when argument passing is off, rather than a list. The text is trimmed before
     * StringUtils.splitArguments fills the list, so "  -Da=b x " is split as "-Da=b x".
     */
    public List<String> getCommandLineArgs() {
        if (passArgsCheck.isSelected()) {
            ArrayList<String> result = new ArrayList<String>();
            StringUtils.splitArguments(result, argsField.getText().trim());
            return result;
        } else {
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the two boxes that control other widgets need a reaction; everything else falls
        // through to the base page.
        if (e.getSource() == passArgsCheck || e.getSource() == launchInNewProcess) {
            updateEnabledState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected String getSubtitle() {
        return "Configure further options for the invocation";
    }

    @Override
    protected void createControls() {
        super.createControls();

        notifyOnExit = new JCheckBox("Notify me when the custom installer application exits", true);
        notifyOnShutdown = new JCheckBox("Notify me when the custom installer application shuts down my application", true);
        launchInNewProcess = new JCheckBox("Launch the installer application in a new process");
        blockUntilComplete = new JCheckBox("Block until the custom installer application has completed");
        passArgsCheck = new JCheckBox("Pass command line arguments: ");
        argsField = new UndoableTextField();
        argsHint = new HintComponent("Enter one ore more command line arguments separated by spaces. VM parameters can be written as <tt>-Dname=value</tt>");

        // Must run after every field above exists, because it reads and updates them. With the
        // defaults, the argument field, its hint and blockUntilComplete all start disabled.
        updateEnabledState();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Listeners go only on the two boxes that actionPerformed tests for.
        passArgsCheck.addActionListener(this);
        launchInNewProcess.addActionListener(this);
    }

    @Override
    protected JPanel buildPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout("insets 0", "[grow]", "[][][][][][][]"));

        buttonPanel.add(notifyOnExit, "newline");
        buttonPanel.add(notifyOnShutdown, "newline");
        buttonPanel.add(launchInNewProcess, "newline");
        // The inherited indentGap offsets each dependent row under the box that enables it.
        buttonPanel.add(blockUntilComplete, "newline, gapleft " + indentGap);
        buttonPanel.add(passArgsCheck, "newline");
        buttonPanel.add(argsField, "newline, growx, gapleft " + indentGap);
        buttonPanel.add(argsHint, "newline, growx, gapleft " + indentGap);

        return buttonPanel;
    }

    private void updateEnabledState() {
        boolean enabled = passArgsCheck.isSelected();
        argsField.setEnabled(enabled);
        argsHint.setEnabled(enabled);

        // Disabling does not clear the tick, so isBlockUntilComplete still reports the last choice
        // while the box is disabled.
        blockUntilComplete.setEnabled(launchInNewProcess.isSelected());
    }
}
