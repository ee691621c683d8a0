package com.install4j.api.context;

public interface UninstallerContext extends com.install4j.api.context.Context {
}
