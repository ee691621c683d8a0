package com.install4j.api.context;

import java.io.Serializable;

/**
 * Code that is run in another installer process (elevated or not) and returns its result.
 */
public interface RemoteCallable extends Serializable {
    Serializable execute();
}
