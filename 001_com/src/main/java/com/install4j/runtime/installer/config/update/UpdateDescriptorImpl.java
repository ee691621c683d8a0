package com.install4j.runtime.installer.config.update;

public class UpdateDescriptorImpl {
}
