/*
 * Shows a CommandLinkOptions panel in a modal dialog and returns the CommandLinkButton the user
 * picked, or null after cancel. showDialog builds the dialog and blocks in setVisible until the
 * selection handler or the cancel path hides it. It then disposes the dialog and reads the result
 * field. An optional cancel button and an optional do-not-show-again checkbox share a bottom row
 * below a separator. The checkbox sits in a static weak reference, so callers can read its state
 * through isDoNotShowAgainChecked after the dialog is gone.
 */
package com.welneria.internal.gui.commandlink;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.gui.WindowTarget;
import com.welneria.internal.gui.laf.LafTheme;
import com.welneria.internal.gui.laf.LookAndFeelManager;
import com.welneria.internal.gui.laf.ThemeType;
import com.formdev.flatlaf.extras.FlatInspector;
import com.formdev.flatlaf.extras.FlatUIDefaultsInspector;
import com.install4j.api.Util;
import com.install4j.runtime.util.AlertLafHelper;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandLinkDialog extends BaseDialog {

    /**
     * Component name given to the cancel button, so it can be found by name.
     */
    public static final String cancelName = "cancel";

    /**
     * Weak, so the checkbox can be garbage collected once nothing else holds it.
     * isDoNotShowAgainChecked then reports false.
     */
    private static WeakReference<JCheckBox> doNotShowAgainBox;

    public static boolean isDoNotShowAgainChecked() {
        JCheckBox box = getDoNotShowAgainBox();
        // Reads the box shared by the dialogs. Its state is reset to unchecked each time a dialog
        // adds it.
        return box!=null && box.isSelected();
    }

    private static @Nullable JCheckBox getDoNotShowAgainBox() {
        if (doNotShowAgainBox==null) {
            return null;
        }
        return doNotShowAgainBox.get();
    }

    private static @NotNull JCheckBox createDoNotShowAgainBox() {
        // The existing box is reused while it is still reachable, so all dialogs share one
        // checkbox and one state.
        JCheckBox box = getDoNotShowAgainBox();
        if (box==null) {
            JCheckBox checkBox = (JCheckBox)AlertLafHelper.alertFont(
                    new JCheckBox(" "+Messages2.getString("command.link.dialog.do.not.show.again")));
            doNotShowAgainBox = new WeakReference<>(checkBox);
            return checkBox;
        } else {
            return box;
        }
    }

    public static CommandLinkButton show(CommandLinkOptions options,
                                         Window parent,
                                         @Nls String title,
                                         int width,
                                         boolean addCancel) {
        // Same as showDialog, but without the do-not-show-again checkbox.
        return showDialog(options, parent, title, width, addCancel, false);
    }
    
    public static CommandLinkButton showDialog(CommandLinkOptions options,
                                               Window parent,
                                               @Nls String title,
                                               int width,
                                               boolean addCancel,
                                               boolean addDoNotShowAgain) {
        CommandLinkDialog dialog = new CommandLinkDialog(parent);
        dialog.initialize(title, options, width, addCancel, addDoNotShowAgain);
        // The dialog is modal, so this call returns only after the dialog has been hidden.
        dialog.setVisible(true);
        // Disposing does not touch result, which is read afterwards.
        dialog.dispose();
        return dialog.result;
    }

    /**
     * Width given by the caller. It is reported through getFrameWidth and fixes the width of the
     * options panel.
     */
    private int frameWidth;
    /**
     * Stays null unless the selection handler stores a button. close sets it back to null.
     */
    private CommandLinkButton result;

    private CommandLinkDialog(Window parent) {
        super(parent);
    }

    @Override
    protected int getFrameWidth() {
        return frameWidth;
    }

    @Override
    protected int getFrameHeight() {
        return -1;
    }

    @NotNull
    @Override
    protected Color getTitleBarBackgroundColor() {
        return PanelStyles.getTitleBarBackground();
    }

    private void initialize(@Nls String title, CommandLinkOptions innerPanel, int width, boolean addCancel, boolean addDoNotShowAgain) {
        this.frameWidth = width;
        setTitle(title);

        setModal(true);
        // A non-null button always closes the dialog. A null selection closes it with a null
        // result only when a cancel button exists; otherwise it is ignored.
        innerPanel.setSelectionHandler(b->{
            if (b!=null || addCancel) {
                result = b;
                setVisible(false);
            }
        });

        // Example: with addCancel false and addDoNotShowAgain true, the bottom row still appears,
        // holding only the checkbox.
        boolean addBottomPanel = addCancel || addDoNotShowAgain;

        // Rows are "[]" for the options alone, or "[]unrel[]unrel" to add a bottom row with
        // unrelated gaps above and below it.
        JPanel mainPanel = new JPanel(
                new MigLayout("insets 0, wrap", "[grow]", "[]"+(addBottomPanel ? "unrel[]unrel" : "")))  {
            @Override
            protected void processKeyEvent(KeyEvent e) {
                // Key events that reach the main panel are handed to the options panel, so its
                // keyboard handling works while the main panel has focus.
                innerPanel.dispatchEvent(e);
            }
        };
        // Must be focusable to receive key events at all.
        mainPanel.setFocusable(true);
        
        mainPanel.add(innerPanel, "growx, w "+width);

        if (addBottomPanel) {
            // The separator is applied to the options panel before the bottom controls are added
            // below it.
            AlertLafHelper.applyBottomSeparator(innerPanel);
            if (addDoNotShowAgain) {
                addDoNotShowAgain(mainPanel);
            }
            if (addCancel) {
                addCancelButton(mainPanel);
            }
        }

        setContentPane(mainPanel);
        setBounds(getFrameBounds());
        setBounds(getFrameBounds());
        // On Linux the bounds are computed once more after pending events have been processed.
        if (Util.isLinux()){
            SwingUtilities.invokeLater(()->{
                setBounds(getFrameBounds());
            });
        }
    }

    private void addDoNotShowAgain(JPanel mainPanel) {
        JCheckBox checkBox = createDoNotShowAgainBox();
        // Always starts unchecked, even if the shared box was checked in an earlier dialog.
        checkBox.setSelected(false);

        // split lets the cancel button follow in the same row.
        mainPanel.add(checkBox, "gapleft unrel, align left, split");
    }

    private void addCancelButton(JPanel mainPanel){
        // Closing the window goes through close, so it also yields a null result.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        JButton cancel = (JButton)AlertLafHelper.alertFont(new JButton(Messages2.getString("cancel.action")));
        cancel.setName(cancelName);
        cancel.addActionListener(e->{
            close();
        });

        // gapleft push moves cancel to the right edge, whether or not the checkbox sits to its
        // left.
        mainPanel.add(cancel, "gapleft push, gapright unrel");
    }

    private void close() {
        // Cleared explicitly so that cancel returns null even if a result had been stored.
        result = null;
        setVisible(false);
    }

    public static void main(String[] args) throws Exception {
        // The demos run on the event thread. Each modal dialog blocks there until closed, so the
        // three appear one after another.
        EventQueue.invokeLater(()->{
            LookAndFeelManager.install(new LafTheme(ThemeType.LIGHT), false);
            // Key strokes that open the FlatLaf inspector tools.
            FlatInspector.install("ctrl alt shift X");
            FlatUIDefaultsInspector.install("ctrl alt shift Y");
            showChoiceDemo();
            showOptionDemo();
            showProfilingDemo();
        });
    }

    private static void showChoiceDemo() {
        // The first button is armed, so its border shows from the start. The second shows a hint
        // line.
        CommandLinkOptions commandLinkOptions = new CommandLinkOptions(
                Arrays.asList(
                        new CommandLinkButton(WindowTarget.NEW_WINDOW).withArmed(true),
                        new CommandLinkButton(WindowTarget.THIS_WINDOW)
                                .withDescription("If you select this option, the current snapshot will be closed.")
                )
        );

        CommandLinkOptions choice = commandLinkOptions
                .withTitle("The Current Window Is In Use")
                .withMessage("How do you wish to proceed?");

        // A null result here means the dialog was cancelled.
        CommandLinkButton result = showDialog(choice, null, "Make a choice", 400, true, false);
        System.out.println("selected button : "+result);
    }

    private static void showOptionDemo() {
        CommandLinkOptions commandLinkOptions = new CommandLinkOptions(
                Arrays.asList(
                        new CommandLinkButton("This is option 1")
                                .withDescription("If you want to select option 1, click this button<p>Otherwise just <b>ignore</b> it</p>"),
                        new CommandLinkButton("This is option 2"),
                        new CommandLinkButton("I am option 3").withDescription("If you want to select option 3, click this button").withArmed(true)
                )
        );

        CommandLinkOptions choice = commandLinkOptions
                .withTitle("Option Selection")
                .withMessage("Select one of the below options");

        // Shows the shared checkbox. After the dialog closes, its state can be read with
        // isDoNotShowAgainChecked.
        CommandLinkButton result = showDialog(choice, null, "Make a choice", 400, true, true);
        System.out.println("selected button : "+result);
    }

    private static void showProfilingDemo() {
        // Each button carries an Answer value as data, so the caller can map the chosen button to
        // YES or NO through getData.
        CommandLinkOptions commandLinkOptions = new CommandLinkOptions(
                Arrays.asList(new CommandLinkButton("Apply now")
                    .withDescription("Previously recorded profiling data and heap dumps will be lost." +
                            "<p><small>Depending on the number of instrumented classes, this can take some time. Also, due to issues with the garbage collector, " +
                            "the operation may fail if a large number of classes have to be modified.</small></p>")
                    .withData(Answer.YES).withArmed(true),
                    new CommandLinkButton("Apply later")
                            .withDescription("The new profiling settings will be applied when you start this session the next time.")
                            .withData(Answer.NO)
                )
        );

        CommandLinkOptions choice = commandLinkOptions
                .withTitle("Profiling Settings Have Changed")
                .withMessage("When should the profiling settings be applied?");


        CommandLinkButton result = showDialog(choice, null, "Make a choice", 400, true, true);
        System.out.println("selected button : "+result);
    }
}
