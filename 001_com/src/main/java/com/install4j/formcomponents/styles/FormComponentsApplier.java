/*
 * Modal preview dialog that shows a screen or style as it would look in the installer, using the
 * project's principal language and design-time variable replacement. The static showPreview
 * methods keep the frame's auto-saving on while the dialog is open. The constructor sets global
 * message and variable state, then builds the context, the style manager and the envelope, and
 * lays out the dialog. Hiding the dialog restores the default messages, clears the variable
 * processor and detaches the form components. Other preview classes reach the shared state through
 * the getters.
 */
package com.install4j.formcomponents.styles;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.ErrorDialog;
import com.welneria.internal.util.StringUtils;
import com.melmedor.config.BundleCache;
import com.melmedor.config.VariableException;
import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.StyleConfig;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.installer.InstallerVariables;
import com.install4j.runtime.installer.frontend.GUIHelper;
import com.install4j.runtime.installer.frontend.Messages;
import com.install4j.ui.MainFrame;
import com.install4j.formcomponents.FormComponentHost;
import com.install4j.editor.application.ScreensAndActionsStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

import org.jetbrains.annotations.NotNull;

public class FormComponentsApplier extends BaseDialog {
    /**
     * Always use this method rather than executing the dialog directly.
     */
    public static void showPreview(List<BeanConfig> configs, ComponentHolder pageDef, StyleContainerConfig pageConfig, FormComponentHost host, MainFrame frame) {
        // The main frame is used as the owner of the dialog.
        showPreview(configs, pageDef, pageConfig, frame, host, frame);
    }

    public static void showPreview(List<BeanConfig> configs, ComponentHolder pageDef, StyleContainerConfig pageConfig, Window owner, FormComponentHost host, MainFrame frame) {
        // Auto-saving stays on while the modal dialog blocks in setVisible. The finally block
        // turns it off even if construction or display throws.
        frame.setAutoSaving(true);
        try {
            FormComponentsApplier dlg = new FormComponentsApplier(configs, pageDef, pageConfig, owner, host, frame);
            // If the envelope could not be built, nothing is shown, because setVisible checks
            // ready.
            dlg.setVisible(true);
        } finally {
            frame.setAutoSaving(false);
        }
    }

    /**
     * Becomes true only after the envelope has been built. While it is false, setVisible(true) is
     * ignored.
     */
    private boolean ready = false;
    private FormComponentInstallerContext installerContext;
    private PreviewStyleManager styleManager;
    private PreviewEnvelope envelope;
    private ComponentHolder pageDef;
    private StyleContainerConfig pageConfig;
    private MainFrame frame;
    private FormComponentHost host;

    private FormComponentsApplier(List<BeanConfig> configs, ComponentHolder pageDef, StyleContainerConfig pageConfig, Window owner, FormComponentHost host, MainFrame frame) {
        super(owner);
        initialize(configs, pageDef, pageConfig, owner, host, frame);
    }


    public MainFrame getFrame() {
        return frame;
    }

    public FormComponentInstallerContext getInstallerContext() {
        return installerContext;
    }

    public PreviewStyleManager getStyleManager() {
        return styleManager;
    }

    public StyleContainerConfig getPageConfig() {
        return pageConfig;
    }

    public FormComponentHost getHost() {
        return host;
    }

    private void initialize(List<BeanConfig> configs, ComponentHolder pageDef, StyleContainerConfig pageConfig, Window owner, FormComponentHost host, MainFrame frame) {
        this.pageDef = pageDef;
        this.pageConfig = pageConfig;
        this.host = host;
        this.frame = frame;

        ProjectConfig project = frame.getProject();
        // Messages switch to the bundle of the principal language, so preview texts appear in that
        // language. The default bundle is restored on the failure path below or when the dialog is
        // hidden.
        Messages.setMessages(project.getApplicationSettings().getLanguageSettings().getPrincipalLanguage().getResourceBundle());
        for (BeanConfig config : configs) {
            config.releaseBeanInstance(false);
        }
        final ProjectConfig2 variables = project.getVariables();
        // The processor resolves variable references against the project's variables. On a
        // VariableException, the exception message is returned in place of the text, so the
        // preview still renders.
        InstallerVariables.setDesignTimeVariableProcessor(variableName -> {
            try {
                return variables.replaceVariables(variableName);
            } catch (VariableException e) {
                return e.getMessage();
            }
        });

        // Context and style manager must exist before the envelope, because the envelope's
        // constructor reads them back through getInstallerContext and getScreen.
        installerContext = new FormComponentInstallerContext(this);
        styleManager = new PreviewStyleManager(this);
        envelope = createEnvelope(configs, owner, frame);
        // On a build failure the global state set above is undone and ready stays false, leaving a
        // dialog that refuses to show.
        if (envelope == null) {
            Messages.setMessages(BundleCache.getInstance().getDefaultMessages());
            InstallerVariables.setDesignTimeVariableProcessor(null);
            return;
        }
        ready = true;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(envelope, BorderLayout.CENTER);

        // Closing through the window button goes through setVisible(false), so the cleanup there
        // runs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        // Pressing Escape anywhere in the focused window hides the dialog through the same path.
        ActionBindings.registerKeyAction(JComponent.WHEN_IN_FOCUSED_WINDOW, envelope, envelope, e -> setVisible(false), KeyEvent.VK_ESCAPE, 0);

        // Width and height come from the overrides below, which follow the project's application
        // frame size when there is one.
        setBounds(getFrameBounds());
        setTitle("Preview");


        setModal(true);
    }

    @Override
    @NotNull
    protected Color getTitleBarBackgroundColor() {
        return GUIHelper.CONTENT_BACKGROUND_COLOR;
    }

    private PreviewEnvelope createEnvelope(List<BeanConfig> configs, Window owner, MainFrame frame) {
        try {
            // A page config's style id takes precedence. Without a page config, the style id of
            // the page definition is used.
            return new PreviewEnvelope(configs, this, pageConfig != null ? pageConfig.getStyleId() : pageDef.getStyleId(), frame);
        } catch (Exception e) {
            ErrorDialog errorDialog = new ErrorDialog(owner);
            errorDialog.setHeaderText("There was an error while building the preview dialog:");
            errorDialog.setStackTrace(StringUtils.getStackTrace(e));
            errorDialog.setVisible(true);
        }
        return null;
    }

    public VisualContainerBean getScreen() {
        return pageDef.getVisualContainerBean();
    }

    /**
     * Uses the application bean's frame width. Without an application bean the defaults are 500
     * wide and 390 high.
     */
    protected int getFrameWidth() {
        Application application = getApplication();
        if (application != null) {
            return application.getFrameWidth();
        }
        return 500;
    }

    @Override
    protected int getFrameHeight() {
        Application application = getApplication();
        if (application != null) {
            return application.getFrameHeight();
        }
        return 390;
    }

    @Override
    protected boolean isApplyPlatformStretch() {
        return false;
    }

    @Override
    protected boolean isSizeClientArea() {
        // Whether the size refers to the client area also comes from the application, or else from
        // the inherited answer.
        Application application = getApplication();
        if (application != null) {
            return application.isFrameSizeClientArea();
        }
        return super.isSizeClientArea();
    }

    /**
     * Finds the application row in the model of the screens-and-actions module. A missing row or a
     * row without a property gives null, which the size methods treat as no application.
     */
    private Application getApplication() {
        ScreensAndActionsStep proj = frame.getModule(ScreensAndActionsStep.class);
        PropertyRow applicationRow = (PropertyRow) proj.getModel().findRowOfType(ConfigType.APPLICATION);
        ApplicationConfig config = applicationRow == null ? null : (ApplicationConfig) applicationRow.getProperty();
        if (config != null) {
            return (Application) config.getOrInstantiateBean();
        }
        return null;
    }

    /**
     * Showing is refused until setup has finished. Each show adds a listener that activates the
     * envelope once the window has opened.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (!ready) {
                return;
            }
            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent e) {
                    envelope.activate();
                }
            });
        }
        super.setVisible(visible);

        if (!visible) {
            // Hiding undoes the global changes made in initialize and detaches the form components
            // from the preview's context.
            Messages.setMessages(BundleCache.getInstance().getDefaultMessages());
            InstallerVariables.setDesignTimeVariableProcessor(null);
            clearFormComponents(envelope.getConfigs());
        }
    }

    /**
     * Walks the configs recursively. Disabled configs are skipped, form components get their
     * context and environment set to null, and action items are descended into through their own
     * bean configs.
     */
    private void clearFormComponents(List<BeanConfig> configs) {
        for (BeanConfig config : configs) {
            if (!config.isEnabled()) {
                continue;
            }
            if (config instanceof FormComponentConfig) {
                FormComponentConfig formComponentConfig = (FormComponentConfig) config;
                FormComponent formComponent = formComponentConfig.getOrInstantiateBean();
                if (formComponent != null) {
                    formComponent.setContext(null);
                    formComponent.setFormEnvironment(null);
                }
            } else if (config instanceof ActionItem) {
                ActionItem actionItem = (ActionItem) config;
                clearFormComponents(actionItem.getBeanConfigs());
            }
        }
    }

    public String getWidgetStyleId() {
        // A page that is itself a style config supplies its own widget style id. Otherwise the
        // host supplies the inherited id.
        if (pageDef instanceof StyleConfig) {
            StyleConfig styleConfig = (StyleConfig) pageDef;
            return styleConfig.getWidgetStyleId();
        } else {
            return getHost().getInheritedWidgetStyleId();
        }
    }

}
