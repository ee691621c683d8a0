package com.install4j.runtime.installer.config.update;

public class UpdateDescriptorEntryImpl implements com.install4j.api.update.UpdateDescriptorEntry {
}
