package com.install4j.api.launcher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Writes the status line of the launcher's splash screen.
 */
public class SplashScreen {

    public static class ConnectionException extends Exception {
        public ConnectionException(String message) {
            super(message);
        }
    }

    /**
     * Throws ConnectionException if the application was not started with a splash screen or the
     * splash screen is already closed.
     */
    public static void writeMessage(String message) throws ConnectionException {
        java.awt.SplashScreen splashScreen;
        try {
            splashScreen = java.awt.SplashScreen.getSplashScreen();
        } catch (UnsupportedOperationException e) {
            splashScreen = null;
        }
        if (splashScreen == null || !splashScreen.isVisible()) {
            throw new ConnectionException("No splash screen");
        }
        Graphics2D graphics = splashScreen.createGraphics();
        Dimension size = splashScreen.getSize();
        int lineHeight = graphics.getFontMetrics().getHeight();
        graphics.setComposite(java.awt.AlphaComposite.Clear);
        graphics.fillRect(0, size.height - lineHeight - 6, size.width, lineHeight + 6);
        graphics.setPaintMode();
        graphics.setColor(Color.BLACK);
        graphics.drawString(message, 8, size.height - 8);
        graphics.dispose();
        splashScreen.update();
    }
}
