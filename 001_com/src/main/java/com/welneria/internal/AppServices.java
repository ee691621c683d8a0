/*
 * Holds the single application-wide services object. install registers it with ServicesBase and in
 * this class, and routes AlertDispatcher alerts to its showMessage; reset clears both
 * registrations so install can run again. Subclasses supply message and choice dialogs, help, the
 * data directory, the app name, window icons and preference settings. The shared code here
 * recognises the framework's own window classes, records the last owner frame before an alert, and
 * asks the overwrite question as a yes/no choice. Compiler variables from install4j are read with
 * a fallback value.
 */
package com.welneria.internal;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseDialog;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.HelpManager;
import com.welneria.internal.gui.Messages2;
import com.install4j.api.launcher.Variables;
import com.install4j.runtime.util.CustomDialog;
import com.install4j.runtime.wizard.CustomFrame;

import java.awt.Component;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class AppServices extends ServicesBase {
    private static AppServices instance;

    @NotNull
    public static AppServices getInstance() {
        // Returns the object registered by install. Before install, or after reset, no object has
        // been registered.
        return instance;
    }

    public static void reset() {
        // Clears both registrations, so a later install passes the duplicate check below.
        ServicesBase.clearInstance();
        instance = null;
    }

    public static String getVariableOrDefault(String name, String defaultValue) {
        try {
            // An IOException while reading the install4j compiler variable yields defaultValue
            // instead.
            return Variables.getCompilerVariable(name);
        } catch (IOException ignored) {
            return defaultValue;
        }
    }

    @Override
    public boolean isFrameworkWindow(Window window) {
        return window instanceof BaseDialog ||
                window instanceof BaseFrame ||
                window instanceof CustomDialog ||
                window instanceof CustomFrame;
    }

    @Override
    public void beforeAlertOn(Window window) {
        // Only a BaseFrame is recorded as the last owner frame. Alerts over any other window leave
        // the recorded frame unchanged.
        if (window instanceof BaseFrame ef) {
            BaseDialog.setLastOwnerFrame(ef);
        }
    }

    @Override
    public boolean confirmOverwrite(Window parent, File file) {
        // Gives true only when askChoice answers with a constant whose isYes is true, such as YES;
        // a NO answer gives false.
        return askChoice(parent, Messages2.getString("confirm.overwrite.alert"),
                Messages2.getString("confirm.overwrite.message", file),
                Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes();
    }

    public static void install(AppServices instance) {
        ServicesBase.setInstance(instance);
        // hand the instance to the optional delegate, if it is present at runtime
        try {
            // Both class names are formed by removing a prefix. The classes are then loaded by
            // reflection, a delegate is built from ServicesBase.class and the instance, and that
            // delegate is passed to a static setter. Any Throwable on this path is dropped, so
            // install goes on when the classes are absent.
            final String ObfuscatedDelegateClassName = "xyz.com.ejt.internal.ObfuscatedDelegate".replace("xyz.", "");
            final String applicationServicesClassName = "xyz.com.ejt.internal.CommonApplicationServices".replace("xyz.", "");

            Object delegate = Class.forName(ObfuscatedDelegateClassName)
                    .getConstructor(Class.class, Object.class).newInstance(ServicesBase.class, instance);

            Class.forName(applicationServicesClassName).getDeclaredMethod("setObfuscatedDelegate", Class.forName(ObfuscatedDelegateClassName)).invoke(null, delegate);
        } catch (Throwable e) {
            // ignore.
        }
        // install may run only once per reset. A second call without reset throws
        // RuntimeException.
        if (AppServices.instance != null) {
            throw new RuntimeException();
        }
        AppServices.instance = instance;

        // From here on, alerts sent through AlertDispatcher appear as message dialogs over the
        // active frame.
        AlertDispatcher.setSink(new AlertForwarder(instance));
    }

    /**
     * Adapts AlertSink to showMessage. It parents each alert to the active frame and maps the
     * severity to a JOptionPane message type.
     */
    private static class AlertForwarder implements AlertSink {
        private AppServices instance;

        public AlertForwarder(AppServices instance) {
            this.instance = instance;
        }

        @Override
        public void showAlert(@Nls String title, @Nls String message, Severity severity) {
            instance.showMessage(BaseFrame.getActiveFrame(), title, message, toMessageType(severity));
        }

        private int toMessageType(Severity severity) {
            // Each Severity maps to the matching JOptionPane type, for example WARNING to
            // WARNING_MESSAGE. Because this switch expression has no default, it must cover every
            // constant.
            return switch (severity) {
                case INFO -> JOptionPane.INFORMATION_MESSAGE;
                case WARNING -> JOptionPane.WARNING_MESSAGE;
                case ERROR -> JOptionPane.ERROR_MESSAGE;
            };
        }
    }

    /**
     * Implementations ask a two-option question. confirmOverwrite passes Answer.YES and Answer.NO
     * and reads the result through isYes.
     */
    public abstract <E extends Enum<E>> E askChoice(Component parentComponent, @Nls String title, @Nls String message, E optionA, E optionB, int messageType);

    public abstract void showMessage(Component parentComponent, @Nls String title, @Nls String message, int messageType);

    public abstract HelpManager getHelpManager();

    public abstract File getDataDirectory();

    public abstract boolean isSilentMode();

    public abstract String getAppName();

    public abstract List<? extends Image> getWindowImageIcons();

    /** The slash-separated node below which the preferences are stored. */
    public abstract String getPreferenceRootPath();

    /** Whether the user interface is translated; texts are worded differently otherwise. */
    public abstract boolean isLocalized();
}
