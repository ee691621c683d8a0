package com.install4j.runtime.beans.actions.files;

public enum WindowsGroup {
    EVERYONE, ADMINISTRATORS, USERS, SID_OR_ACCOUNT_NAME
}
