/*
 * Shows a KeyEntryController as the content of a modal dialog. Closing the window is routed to
 * controller.cancel instead of closing directly. The controller's submit button is the default
 * button for Enter. Focus moves to the key field only on the first activation.
 */
package com.welneria.internal.license;

import com.welneria.internal.gui.BaseDialog;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class KeyEntryDialog extends BaseDialog
{
    private KeyEntryController controller;

    public KeyEntryDialog(KeyEntryController controller, Window parent)
    {
        super(parent);
        this.controller = controller;

        initFrame();
    }

    @Override
    protected int getFrameHeight()
    {
        return -1;
    }

    @Override
    protected int getFrameWidth()
    {
        return -1;
    }

    private void initFrame()
    {
        fillContentPane(controller);

        pack();
        setModal(true);
        setTitle(LicenseMessages.getMessage("enter.license.key.title"));
        setBounds(getFrameBounds());
        // The close button does nothing by itself; windowClosing hands the decision to
        // controller.cancel.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        getRootPane().setDefaultButton(controller.getSubmitButton());

        addWindowListener(new WindowAdapter()
        {
            private boolean activated;

            @Override
            public void windowClosing(WindowEvent e)
            {
                controller.cancel();
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
                // The flag limits adjustFocus to the first activation, so returning to the dialog
                // later keeps the focus where the user left it.
                if (!activated)
                {
                    controller.getKeyField().adjustFocus();
                    activated = true;
                }
            }
        });
    }
}
