/*
 * Static helpers that build install4j alerts titled with APP_NAME and return the user's choice.
 * The JOptionPane-style message type picks the alert type, and invokeOnEventThread runs UI work on
 * the AWT event thread.
 */
package com.melmedor;

import com.welneria.internal.gui.IconConverter;
import com.install4j.runtime.alert.Alert;
import com.install4j.runtime.alert.AlertResult;
import com.install4j.runtime.alert.AlertType;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;

import javax.swing.Icon;

public abstract class Dialogs {

    protected final static String IMAGES_FOLDER = "images";

    protected static Image toImage(Icon icon) {
        return IconConverter.toImage(icon);
    }

    /**
     * Shown without the suppression checkbox; only the selected button is returned.
     */
    public static <E extends Enum<E>> E showEnumDialog(Component component, String title, String message, E defaultButton, E cancelButton, int messageType) {
        return showEnumAlert(component, title, message, defaultButton, cancelButton, messageType, false).getSelectedButton();
    }

    public static <E extends Enum<E>> AlertResult<E> showEnumAlert(Component component, String title, String message, E defaultButton, E cancelButton, int messageType, boolean suppressionShown) {
        // The given defaultButton and cancelButton constants become the alert's default and cancel
        // choices.
        return Alert.create(component, ExeApp.APP_NAME, title, message)
                .addEnumButtons(defaultButton)
                .defaultButton(defaultButton)
                .cancelButton(cancelButton)
                .suppressionShown(suppressionShown)
                .alertType(AlertType.fromOptionType(messageType, AlertType.QUESTION))
                .show();
    }

    /**
     * The first option is the default and the last is the cancel button, so the array must not be
     * empty; the selected index is returned.
     */
    public static int showOptionDialog(Component component, String title, String message, String[] options, int messageType) {
        return Alert.create(component, ExeApp.APP_NAME, title, message)
                .addButtons(options)
                .defaultButton(options[0])
                .cancelButton(options[options.length - 1])
                .alertType(AlertType.fromOptionType(messageType, AlertType.QUESTION))
                .show().getSelectedIndex();
    }

    public static void showInfoDialog(Component component, String title, String message, int messageType) {
        // The main message is marked as redundant for plain information alerts.
        showInfoAlert(component, title, true, message, messageType);
    }

    public static void showInfoAlert(Component component, String title, boolean mainMessageRedundant, String message, int messageType) {
        Alert.create(component, ExeApp.APP_NAME, title, message)
                .alertType(AlertType.fromOptionType(messageType, AlertType.INFORMATION))
                .mainMessageRedundant(mainMessageRedundant)
                .show();
    }

    /**
     * Runs at once on the event thread; from any other thread it queues the task and returns
     * without waiting.
     */
    public static void invokeOnEventThread(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeLater(runnable);
        }
    }
}
