package com.install4j.api.context;

public interface RemoteCallable extends java.io.Serializable {
}
