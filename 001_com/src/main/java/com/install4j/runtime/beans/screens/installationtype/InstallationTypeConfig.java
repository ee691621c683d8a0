package com.install4j.runtime.beans.screens.installationtype;

public class InstallationTypeConfig {
}
