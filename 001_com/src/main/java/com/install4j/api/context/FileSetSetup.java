package com.install4j.api.context;

public interface FileSetSetup {
}
