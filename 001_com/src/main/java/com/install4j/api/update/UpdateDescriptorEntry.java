package com.install4j.api.update;

public interface UpdateDescriptorEntry {
}
