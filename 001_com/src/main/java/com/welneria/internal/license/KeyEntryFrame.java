/*
 * Shows a KeyEntryController as the content pane of a non-modal frame, taking settings from the
 * parent frame through BorderUtils when a parent is given. Closing is routed to controller.cancel,
 * and Enter triggers the controller's submit button. Unlike the dialog variant, the key field is
 * refocused on every activation, and on Linux the bounds are applied again at the first
 * activation.
 */
package com.welneria.internal.license;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BorderUtils;
import com.install4j.api.Util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class KeyEntryFrame extends BaseFrame
{
    private KeyEntryController controller;

    public KeyEntryFrame(KeyEntryController controller, BaseFrame parent)
    {
        this.controller = controller;

        initFrame(parent);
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

    private void initFrame(BaseFrame parent)
    {
        // A null parent is allowed; the frame then takes nothing from another window.
        if (parent != null)
        {
            BorderUtils.applyTo(parent, this);
        }

        setContentPane(controller);

        pack();
        setTitle(LicenseMessages.getMessage("enter.license.key.title"));
        setBounds(getFrameBounds(true));
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        getRootPane().setDefaultButton(controller.getSubmitButton());

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                controller.cancel();
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
                // Runs on every activation, not only the first one.
                controller.getKeyField().adjustFocus();
                if (!activated)
                {
                    activated = true;
                    // The frame bounds are computed and applied again once, after the frame is
                    // first activated, only on Linux.
                    if (Util.isLinux())
                    {
                        setBounds(getFrameBounds(true));
                    }
                }
            }

            // One flag per listener instance; it starts false.
            boolean activated = false;
        });
    }
}
