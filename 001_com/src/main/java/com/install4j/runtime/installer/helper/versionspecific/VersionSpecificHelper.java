package com.install4j.runtime.installer.helper.versionspecific;

public class VersionSpecificHelper {
}
