package com.install4j.runtime.installer.helper.console;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The text console: writes to standard output and reads from the system console, or from
 * standard input when there is none.
 */
public class ConsoleImpl implements Console {
    private static final ConsoleImpl INSTANCE = new ConsoleImpl();

    private BufferedReader inputReader;

    public static ConsoleImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void println() {
        System.out.println();
    }

    @Override
    public void println(Object text) {
        System.out.println(text);
    }

    /**
     * Asks without echo where possible. An empty answer gives the default value; the end of the
     * input gives null.
     */
    @Override
    public String askPassword(String message, String defaultValue) throws UserCanceledException {
        String answer;
        java.io.Console console = System.console();
        if (console != null) {
            char[] password = console.readPassword("%s ", message);
            answer = password == null ? null : new String(password);
        } else {
            System.out.print(message + " ");
            System.out.flush();
            if (inputReader == null) {
                inputReader = new BufferedReader(new InputStreamReader(System.in));
            }
            try {
                answer = inputReader.readLine();
            } catch (IOException e) {
                throw new UserCanceledException(e.getMessage());
            }
        }
        if (answer != null && answer.isEmpty() && defaultValue != null) {
            return defaultValue;
        }
        return answer;
    }
}
