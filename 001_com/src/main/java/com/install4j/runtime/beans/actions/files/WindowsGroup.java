package com.install4j.runtime.beans.actions.files;

/**
 * The Windows group whose rights are changed.
 */
public enum WindowsGroup {
    EVERYONE, ADMINISTRATORS, USERS, SID_OR_ACCOUNT_NAME
}
