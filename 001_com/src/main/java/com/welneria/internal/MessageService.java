package com.welneria.internal;

/**
 * Where framework components show messages: the installed AppServices.
 */
public class MessageService {
    public static AppServices getInstance() {
        return AppServices.getInstance();
    }
}
