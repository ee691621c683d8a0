package com.install4j.api.context;

import java.io.Serializable;

/**
 * Code that is run in another installer process (elevated or not).
 */
public interface RemoteCallable extends Serializable {
}
