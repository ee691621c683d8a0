package com.install4j.api.context;

public interface InstallerContext extends com.install4j.api.context.Context {
}
