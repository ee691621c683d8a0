package com.install4j.gui.frame.dialogs;

import com.welneria.internal.gui.InputDialog;
import com.install4j.dialog.DecoratedTextField;

import java.awt.Window;

/**
 * Asks for a password (or other secret) in a modal input dialog. The settings are chained, and
 * show() blocks until the dialog is closed.
 */
public class PasswordDialog {
    private final Window owner;
    private String message;
    private String errorMessage;
    private String title;
    private boolean passwordMode;
    private InputDialog.InputValidator validator;

    public PasswordDialog(Window owner) {
        this.owner = owner;
    }

    public PasswordDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * A message shown below the field, for example why an earlier password was not accepted; null
     * for none.
     */
    public PasswordDialog setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public PasswordDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Hides the typed characters.
     */
    public PasswordDialog setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
        return this;
    }

    /**
     * Called on OK; returning false keeps the dialog open.
     */
    public PasswordDialog setValidator(InputDialog.InputValidator validator) {
        this.validator = validator;
        return this;
    }

    /**
     * The entered text, or null if the dialog was canceled.
     */
    public String show() {
        return new DecoratedTextField(owner)
                .setMessage(message)
                .setDetail(errorMessage)
                .setTitleText(title)
                .setPassword(passwordMode)
                .setValidator(validator)
                .showDialog();
    }
}
