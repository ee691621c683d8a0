/*
 * Builds and runs a single-line text prompt. Setters store settings and return the concrete
 * subtype T, so calls can be chained. Nothing is built in the constructor; setupControls and
 * createCenterPanel read those fields when showDialog builds the dialog. showDialog returns the
 * typed text, or null if the dialog was canceled. An optional InputValidator can refuse OK, which
 * keeps the dialog open and returns focus to the field.
 */
package com.welneria.internal.gui;

import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.TextUtil;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class InputDialog<T extends InputDialog<T>> extends BaseDialog2 {

    public interface InputValidator {
        boolean isValidInputText(String inputText, InputDialog<?> dialog);
    }

    public static final String INPUT_NAME = "input";

    /**
     * For messageWidth and detailWidth, any negative value, UNSET included, selects a plain JLabel
     * in addMessageLabel.
     */
    private static final int UNSET = -1;
    private static final int DEFAULT_WIDTH = -400;

    @Nls
    private String message;
    private int messageWidth = UNSET;
    @Nls
    private String detail;
    private int detailWidth = UNSET;
    @Nls
    private String title;
    private String text = "";
    private InputValidator validator;
    private boolean password;
    private String helpId;
    private Icon icon;

    private JTextField inputField;

    protected InputDialog(Window owner) {
        super(owner);
        initialize();
    }

    /**
     * Runs from the constructor after super(owner) and before a subclass's own field initializers,
     * so overrides can't rely on those fields.
     */
    protected void initialize() {
    }

    public T setMessage(@Nls String message) {
        this.message = message;
        return self();
    }

    public T setMessageWidth(int messageWidth) {
        this.messageWidth = messageWidth;
        return self();
    }

    public T setDetail(@Nls String detail) {
        this.detail = detail;
        return self();
    }

    public T setDetailWidth(int detailWidth) {
        this.detailWidth = detailWidth;
        return self();
    }

    public T setTitleText(@Nls String title) {
        this.title = title;
        return self();
    }

    public T setText(String text) {
        this.text = text;
        return self();
    }

    public T setValidator(InputValidator validator) {
        this.validator = validator;
        return self();
    }

    public T setPassword(boolean password) {
        this.password = password;
        return self();
    }

    public T setHelpId(String helpId) {
        this.helpId = helpId;
        return self();
    }

    public T setIcon(Icon icon) {
        this.icon = icon;
        return self();
    }

    /**
     * The unchecked cast holds when T is the class actually being instantiated, as the
     * self-referencing bound intends.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Calls initDialog only at this point, so setters used beforehand are in place when the dialog
     * is built; dispose runs once setVisible returns.
     */
    public String showDialog() {
        initDialog();
        setVisible(true);
        dispose();
        // A canceled dialog returns null, which keeps it distinct from confirmed empty text "".
        return isCanceled() ? null : getInputText();
    }

    @Override
    protected String getHelpId() {
        return helpId;
    }

    @Nls
    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected int getFrameWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return UNSET;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The password flag selects a JPasswordField; otherwise an UndoableTextField is used. Both
        // start with the stored text.
        if (password) {
            inputField = new JPasswordField(text);
        } else {
            inputField = new UndoableTextField(text);
        }
        inputField.setName(INPUT_NAME);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 5", "[][grow]", "[][][]"));

        // The icon cell spans three rows and later rows use skip, so the message, field and detail
        // all sit in the second, growing column.
        JLabel iconLabel = new JLabel(resolveIcon());
        panel.add(iconLabel, "spany 3, aligny top, gapright 10");
        addMessageLabel(panel, message, messageWidth, "");

        JComponent inputFieldComponent = wrapInputField(inputField);
        panel.add(inputFieldComponent, "newline, skip, growx");

        if (detail != null) {
            // Password prompts show the detail as a multi-line label in the secondary color; other
            // prompts format it like the message, with its own width.
            if (password) {
                MultiLineLabel detailLabel = new MultiLineLabel(detail);
                detailLabel.setForeground(ButtonSizes.SECONDARY_FOREGROUND);
                panel.add(detailLabel, "newline, skip, growx");
            } else {
                addMessageLabel(panel, detail, detailWidth, ", newline, skip");
            }
        }

        return panel;
    }

    /**
     * extraConstraints is appended to the constraints and must start with ", " when not empty. The detail uses
     * ", newline, skip" to start a new row beside the icon.
     */
    private void addMessageLabel(JPanel panel, String message, int messageWidth, @NotNull String extraConstraints) {
        // Example: a message width of 300 gives an HTML HintComponent with escaped text, line
        // breaks as <br>, and "growx, wmax 300"; the detail call appends ", newline, skip".
        if (messageWidth < 0) {
            JLabel messageLabel = new JLabel(message);
            panel.add(messageLabel, "growx" + extraConstraints);
        } else {
            HintComponent messageLabel = new HintComponent(TextUtil.escapeHtml(message).replace("\n", "<br>"));
            panel.add(messageLabel, "growx, wmax " + messageWidth + extraConstraints);
        }
    }

    /**
     * An explicit icon wins; otherwise password prompts get the password icon and all others the
     * input icon.
     */
    private Icon resolveIcon() {
        if (this.icon != null) {
            return this.icon;
        }
        if (password) {
            return Icons.PASSWORD_ICON;
        }
        return Icons.INPUT_ICON;
    }

    /**
     * Hook that lets subclasses surround the field with other controls; the result takes the
     * field's place in the layout.
     */
    protected JComponent wrapInputField(JTextField inputField) {
        return inputField;
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // Focus returns to the input each time the window is activated, not only on first show.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                inputField.requestFocus();
            }
        });
    }

    @Override
    protected void doOk() {
        // A null validator accepts any text. When validation fails, super.doOk isn't called, so
        // the dialog stays open.
        if (validator == null || validator.isValidInputText(getInputText(), this)) {
            super.doOk();
        } else {
            inputField.requestFocus();
        }
    }

    private String getInputText() {
        return inputField.getText();
    }

}
