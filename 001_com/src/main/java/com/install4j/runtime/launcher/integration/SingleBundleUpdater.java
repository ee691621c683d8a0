package com.install4j.runtime.launcher.integration;

public class SingleBundleUpdater {
}
